/*
 * Drives login through the UI under Robolectric. It covers logging in from the launcher, with the
 * home grid's counts, the stored preferences and the sets AnalyticsApplication retains, and a
 * wrong password. It also covers a saved login skipping the form until logout, and each visible
 * grid entry opening its fragment in ActivityNonFollowers. The AppTestBase helpers run the main
 * looper until background loading and login have finished.
 */
package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.fragments.FragmentAccountList;
import drarotro.follow.unfollow.fragments.FragmentUnfollowNormalView;
import drarotro.follow.unfollow.fragments.FragmentUnfollowers;
import drarotro.follow.unfollow.fragments.FragmentWhiteList;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Reads the text of the view with the given id inside the grid child at position; the child
     * must already be laid out, which is why callers first wait for six children.
     */
    private static String cell(GridView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void logsInFromTheLauncherAndShowsTheHomeGrid() throws Exception {
        ActivityHome home = home("demo_user", "demo_pass");
        GridView grid = home.findViewById(R.id.grid);
        // The adapter is set before the cells are laid out, so the test waits for all six children
        // before reading any of them.
        idleUntil(() -> grid.getChildCount() == 6);

        assertEquals("Non-followers", cell(grid, 0, R.id.text1));
        assertEquals("8", cell(grid, 0, R.id.count));
        assertEquals("8", cell(grid, 1, R.id.count));
        // Cells 2 and 3 exist but are hidden, so only four of the six entries are shown.
        assertEquals(View.GONE, grid.getChildAt(2).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(3).getVisibility());
        assertEquals("0", cell(grid, 4, R.id.count));
        assertEquals("1", cell(grid, 5, R.id.count));
        assertEquals("8 following scanned", ((TextView) home.findViewById(R.id.progress_text)).getText().toString());

        MyPreferences prefs = MyPreferences.getInstance(home);
        assertEquals(1001L, (long) prefs.getUserId());
        assertEquals("Demo User", prefs.getUserFullName());
        // The profile image is expected on the same server as the API, with the api/v1/ part of
        // the URL replaced by the picture path for pk 1001.
        assertEquals(server.url().replace("api/v1/", "pic/1001.jpg"), prefs.getUserProfileImg());
        assertEquals("demo_user", prefs.getAccList().getMyAccounts().get(0).getMyUserName());

        // The eight followed accounts match the count of 8 in cell 0 and the scanned text, and the
        // four-name sets below are what the fans and mutual screens later list.
        assertEquals(Set.of("nora_north", "oliver_oak", "paula_pine", "quinn_quay", "rosa_reed", "sam_stone",
                "tara_tide", "app_maker"),
                AnalyticsApplication.getRetained_copy_following());
        assertEquals(Set.of("fay_field", "finn_ford", "flo_fern", "fred_frost"),
                AnalyticsApplication.getRetained_copy_followed());
        assertEquals(Set.of("mia_maple", "max_moss", "mila_marsh", "milo_moor"),
                AnalyticsApplication.getMutual_following());
    }

    @Test
    public void aWrongPasswordSaysSoAndKeepsTheForm() throws Exception {
        Activity login = launch().get();
        submitLogin(login, "demo_user", "not_it");
        // The login button is enabled again once the failed attempt returns, which marks the
        // background login as done.
        idleUntil(() -> login.findViewById(R.id.btn_login).isEnabled());

        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A refused login leaves no client in AnalyticsApplication.
        assertNull(AnalyticsApplication.getInstagram4Android());
    }

    @Test
    public void aSavedUserGoesStraightHomeUntilLoggedOut() throws Exception {
        // The first login stores the user, so launching again finishes the form at once and starts
        // ActivityHome instead.
        Intent next = logIn("demo_user", "demo_pass");
        Activity again = launch().get();
        assertTrue(again.isFinishing());
        assertEquals(ActivityHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        home(next);
        // Only with the logged-out flag set and isLogout passed does MainActivity stay open and
        // show the form.
        MyPreferences.setLoggedOut(true);
        Intent logout = new Intent(context(), MainActivity.class).putExtra("isLogout", true);
        Activity form = Robolectric.buildActivity(MainActivity.class, logout).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.btn_login));
    }

    @Test
    public void eachShownEntryOpensItsScreen() throws Exception {
        ActivityHome home = home("demo_user", "demo_pass");
        GridView grid = home.findViewById(R.id.grid);
        idleUntil(() -> grid.getChildCount() == 6);
        // Matched by index to shown: grid cells 0, 1, 4 and 5 open these four fragments in turn,
        // and the hidden cells 2 and 3 are skipped.
        List<Class<?>> screens = List.of(FragmentUnfollowNormalView.class, FragmentUnfollowers.class,
                FragmentWhiteList.class, FragmentAccountList.class);
        int[] shown = {0, 1, 4, 5};
        for (int i = 0; i < shown.length; i++) {
            grid.getChildAt(shown[i]).performClick();
            // Robolectric records the started intent without starting the activity, so the test
            // builds ActivityNonFollowers from that intent itself.
            Intent intent = shadowOf(home).getNextStartedActivity();
            ActivityNonFollowers screen = Robolectric.buildActivity(ActivityNonFollowers.class, intent).setup().get();
            // The screen hosts its fragment directly in android.R.id.content.
            Fragment fragment = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(screens.get(i), fragment.getClass());
        }
    }
}
