package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowingRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

import standin.billing.Billing;
import standin.instagram.InstagramServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in Instagram server for each test, points the client at it and clears what the
 * app keeps in memory between runs.
 */
public abstract class AppTestBase {

    protected InstagramServer server;

    @Before
    public void startServer() throws Exception {
        server = InstagramServer.start(0);
        System.setProperty("instagram.api.url", server.url());
        AnalyticsApplication.setInstagram4Android(null);
        AnalyticsApplication.setLogged_in_user(null);
        AnalyticsApplication.setMapA(null);
        AnalyticsApplication.setMapB(null);
        Billing.answerPaidForTests(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, as background tasks
     * finish.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the activity that the manifest names as the launcher.
     */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Types the username and password into the login form and logs in.
     */
    protected static void submitLogin(Activity form, String username, String password) {
        ((EditText) form.findViewById(R.id.username)).setText(username);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Logs in with the form; returns the activity that the login started next.
     */
    protected static Intent logIn(Activity form, String username, String password) {
        submitLogin(form, username, password);
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    protected static Intent logIn(String username, String password) throws Exception {
        return logIn(launch().get(), username, password);
    }

    /**
     * Starts the home screen with the intent; returns it once both lists have loaded.
     */
    protected static ActivityHome home(Intent intent) {
        assertEquals(ActivityHome.class.getName(), intent.getComponent().getClassName());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, intent).setup().get();
        GridView grid = home.findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter() != null);
        return home;
    }

    /**
     * The home screen of the account, logged in from the launcher.
     */
    protected static ActivityHome home(String username, String password) throws Exception {
        return home(logIn(username, password));
    }

    /**
     * Opens one of ActivityNonFollowers' screens as the home grid does.
     */
    protected static ActivityNonFollowers open(int screen) {
        Intent intent = new Intent(context(), ActivityNonFollowers.class).putExtra(ActivityNonFollowers.SCREEN, screen);
        ActivityNonFollowers activity = Robolectric.buildActivity(ActivityNonFollowers.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens one of ActivityNonFollowers' screens, lets it load, and turns it as a rotation does;
     * returns the new activity once its list has loaded again.
     */
    protected static ActivityNonFollowers turned(int screen) {
        Intent intent = new Intent(context(), ActivityNonFollowers.class).putExtra(ActivityNonFollowers.SCREEN, screen);
        ActivityController<ActivityNonFollowers> controller = Robolectric.buildActivity(ActivityNonFollowers.class, intent).setup();
        idleUntil(() -> controller.get().findViewById(R.id.pBar).getVisibility() == View.GONE);
        ActivityNonFollowers activity = controller.recreate().get();
        idleUntil(() -> activity.findViewById(R.id.pBar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The usernames that the server lists, through a client of its own.
     */
    protected static List<String> serverList(String username, String password, boolean following) throws Exception {
        Instagram4Android client = Instagram4Android.builder().username(username).password(password).build();
        client.setup();
        long pk = client.login().getLogged_in_user().pk;
        List<String> names = new ArrayList<>();
        String maxId = null;
        do {
            InstagramGetUserFollowersResult page = client.sendRequest(following
                    ? new InstagramGetUserFollowingRequest(pk, maxId) : new InstagramGetUserFollowersRequest(pk, maxId));
            for (InstagramUserSummary user : page.users) {
                names.add(user.username);
            }
            maxId = page.big_list ? page.next_max_id : null;
        } while (maxId != null);
        return names;
    }

    /**
     * Drags the view's middle by (dx, dy) with touch events sent to its parent, as a finger
     * would, then lets go.
     */
    protected static void drag(View view, float dx, float dy) {
        ViewGroup parent = (ViewGroup) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
