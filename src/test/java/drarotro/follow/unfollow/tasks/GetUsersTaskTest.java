/*
 * Robolectric tests of GetUsersTask paging through the following and followers lists of a
 * logged-in client. The task's callback writes its success flag, client and user map into fields.
 * task() clears success first, so each idleUntil waits for that run's own callback. Tests may
 * lower reloginThreshold before execute to make the task log in again partway through the pages.
 */
package drarotro.follow.unfollow.tasks;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeSet;

import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetUsersTaskTest extends AppTestBase {

    private Boolean success;
    private Instagram4Android handedOn;
    private Map<String, InstagramUserSummary> users;

    private GetUsersTask task(TaskConstant action, Instagram4Android client) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        success = null;
        // The callback's second argument goes unused. The client it hands over shows whether the
        // task switched clients.
        return new GetUsersTask(action, "", new TextView(activity), activity, (ok, done, c, map) -> {
            success = ok;
            handedOn = c;
            users = map;
        }, client, MyPreferences.getInstance(context()), context());
    }

    private Instagram4Android loggedIn() {
        // loginNativeAPI builds its client from the credentials and user id put into preferences
        // just before.
        MyPreferences prefs = MyPreferences.getInstance(context());
        prefs.setUserName("demo_user");
        prefs.setPassword("demo_pass");
        prefs.setUserId(1001L);
        return GetUsersTask.loginNativeAPI(prefs);
    }

    @Test
    public void collectsEveryPageOfBothLists() {
        Instagram4Android client = loggedIn();
        task(TaskConstant.FOLLOWING_ACTION, client).execute();
        idleUntil(() -> success != null);
        assertTrue(success);
        // Twelve followed users across every page, including the app maker and the four mutual
        // follows that also appear among the eight followers.
        assertEquals(new TreeSet<>(java.util.List.of("nora_north", "oliver_oak", "paula_pine", "quinn_quay",
                "rosa_reed", "sam_stone", "tara_tide", "app_maker", "mia_maple", "max_moss", "mila_marsh", "milo_moor")), users.keySet());

        task(TaskConstant.FOLLOWERS_ACTION, client).execute();
        idleUntil(() -> success != null);
        assertTrue(success);
        assertEquals(new TreeSet<>(java.util.List.of("mia_maple", "max_moss", "mila_marsh", "milo_moor",
                "fay_field", "finn_ford", "flo_fern", "fred_frost")), users.keySet());
    }

    @Test
    public void logsInAgainPastTheThresholdAndStillCollectsEveryPage() {
        Instagram4Android client = loggedIn();
        GetUsersTask task = task(TaskConstant.FOLLOWING_ACTION, client);
        // With a threshold of 1 the task logs in again partway. It hands on a new client yet still
        // collects all 12 users.
        task.reloginThreshold = 1;
        task.execute();
        idleUntil(() -> success != null);
        assertTrue(success);
        assertNotSame(client, handedOn);
        assertEquals(12, users.size());
    }

    @Test
    public void aLaterPageThatStillFailsAfterLoggingInAgainEndsTheTaskUnsuccessful() {
        Instagram4Android client = loggedIn();
        // The stored password no longer matches, so logging in again fails. The task reports
        // failure but hands on the 3 users gathered before that.
        MyPreferences.getInstance(context()).setPassword("changed_elsewhere");
        GetUsersTask task = task(TaskConstant.FOLLOWING_ACTION, client);
        task.reloginThreshold = 1;
        task.execute();
        idleUntil(() -> success != null);
        assertFalse(success);
        assertEquals(3, users.size());
    }
}
