package drarotro.follow.unfollow.requests;

/**
 * A page of the users who follow userId.
 */
public class InstagramGetUserFollowersRequest extends InstagramUserListRequest {

    public InstagramGetUserFollowersRequest(long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowersRequest(long userId, String maxId) {
        super(userId, maxId, "followers");
    }
}
