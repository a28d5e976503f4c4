package drarotro.follow.unfollow.requests;

/**
 * Stops following the user pk.
 */
public class InstagramUnfollowRequest extends InstagramFriendshipRequest {

    public InstagramUnfollowRequest(long pk) {
        super(pk, "destroy");
    }
}
