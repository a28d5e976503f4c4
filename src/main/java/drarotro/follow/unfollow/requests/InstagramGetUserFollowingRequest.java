package drarotro.follow.unfollow.requests;

/**
 * A page of the users whom userId follows.
 */
public class InstagramGetUserFollowingRequest extends InstagramUserListRequest {

    public InstagramGetUserFollowingRequest(long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowingRequest(long userId, String maxId) {
        super(userId, maxId, "following");
    }
}
