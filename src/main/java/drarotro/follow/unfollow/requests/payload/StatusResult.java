package drarotro.follow.unfollow.requests.payload;

/**
 * The status ("ok" or "fail") and message that every answer of the API carries.
 */
public class StatusResult {
    public String status;
    public String message;
}
