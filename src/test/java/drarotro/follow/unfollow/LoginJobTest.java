package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drarotro.follow.unfollow.activity.ActivityHome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppTestBase {

    @Test
    public void logsInFromTheLauncherAndShowsTheHomeGrid() throws Exception {
        Activity login = launch().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo_user");
        ((EditText) login.findViewById(R.id.password)).setText("demo_pass");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        GridView grid = home.findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter() != null);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println(((TextView) cell.findViewById(R.id.text1)).getText() + " = " + ((TextView) cell.findViewById(R.id.count)).getText() + " vis " + cell.getVisibility());
        }
    }
}
