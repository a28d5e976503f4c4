/*
 * Callback for a finished task, passing two strings and a client.
 */
package drarotro.follow.unfollow.tasks;

import drarotro.follow.unfollow.Instagram4Android;

public interface ITaskCompleted {
    void onTaskCompleted(String message, String status, Instagram4Android instagram4Android);
}
