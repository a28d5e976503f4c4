/*
 * Uses the action create, which gives the path friendships/create/pk/.
 */
package drarotro.follow.unfollow.requests;

/**
 * Follows the user pk.
 */
public class InstagramFollowRequest extends InstagramFriendshipRequest {

    public InstagramFollowRequest(long pk) {
        super(pk, "create");
    }
}
