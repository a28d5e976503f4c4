/*
 * Builds one friendship call for one user. The URL carries the action and the user id, the body
 * posts the same id as user_id, and the answer is mapped onto StatusResult.
 */
package drarotro.follow.unfollow.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import drarotro.follow.unfollow.requests.payload.StatusResult;

/**
 * Changes whether the logged-in user follows the user pk.
 */
abstract class InstagramFriendshipRequest extends InstagramRequest<StatusResult> {

    private final long pk;
    private final String action;

    InstagramFriendshipRequest(long pk, String action) {
        this.pk = pk;
        this.action = action;
    }

    @Override
    public String getUrl() {
        // For example, pk 42 with action create gives friendships/create/42/, which is appended to
        // the API base URL.
        return "friendships/" + action + "/" + pk + "/";
    }

    @Override
    public Map<String, String> getPayload() {
        // A non-null payload makes Instagram4Android.sendRequest send the call as a POST form.
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("user_id", String.valueOf(pk));
        return payload;
    }

    @Override
    public Class<StatusResult> getResultType() {
        return StatusResult.class;
    }
}
