package drarotro.follow.unfollow.requests.payload;

/**
 * A user as the API lists them. Also stored with Gson inside the whitelist.
 */
public class InstagramUserSummary {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
    public boolean is_verified;
    public boolean is_private;
}
