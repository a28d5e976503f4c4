/*
 * Callback through which a user-list fetch reports completion, the list kind, the client and the
 * users keyed by username.
 */
package drarotro.follow.unfollow.tasks;

import java.util.Map;

import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public interface IGetUserTaskCompleted {
    void onTaskCompleted(Boolean success, TaskConstant action ,Instagram4Android instagram4Android,Map<String, InstagramUserSummary> userMap);
}
