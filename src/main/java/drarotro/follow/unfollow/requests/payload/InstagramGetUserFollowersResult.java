package drarotro.follow.unfollow.requests.payload;

import java.util.List;

/**
 * One page of a following or followers list. big_list says that more pages follow, and
 * next_max_id asks for the next one.
 */
public class InstagramGetUserFollowersResult extends StatusResult {
    public List<InstagramUserSummary> users;
    public boolean big_list;
    public String next_max_id;
}
