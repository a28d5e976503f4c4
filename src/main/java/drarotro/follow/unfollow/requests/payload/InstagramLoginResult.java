package drarotro.follow.unfollow.requests.payload;

/**
 * The answer to a login; a failed login has no logged-in user.
 */
public class InstagramLoginResult extends StatusResult {
    private InstagramUserSummary logged_in_user;

    public InstagramUserSummary getLogged_in_user() {
        return logged_in_user;
    }
}
