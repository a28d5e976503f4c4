package drarotro.follow.unfollow.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.util.InstagramGenericUtil;

/**
 * One page of a user's following or followers list; a null max id asks for the first page, and
 * the answer's next_max_id for the page after it.
 */
abstract class InstagramUserListRequest extends InstagramRequest<InstagramGetUserFollowersResult> {

    private final long userId;
    private final String maxId;
    private final String list;

    InstagramUserListRequest(long userId, String maxId, String list) {
        this.userId = userId;
        this.maxId = maxId;
        this.list = list;
    }

    @Override
    public String getUrl() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("rank_token", InstagramGenericUtil.generateUuid(true));
        if (maxId != null) {
            params.put("max_id", maxId);
        }
        return "friendships/" + userId + "/" + list + "/?" + InstagramGenericUtil.generateQueryParams(params);
    }

    @Override
    public Class<InstagramGetUserFollowersResult> getResultType() {
        return InstagramGetUserFollowersResult.class;
    }
}
