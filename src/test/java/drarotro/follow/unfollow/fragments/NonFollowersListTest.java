/*
 * Robolectric tests of the non-followers list screen for demo_user. They cover unfollowing a
 * tapped row, whitelisting by swipe, mass unfollow limited by a quota and cooldown stored in
 * preferences, cancelling, search and the verified filter, profile and store intents, and a
 * missing network. Results are checked against the server's following set narrowed to the seven
 * non-followers. rows and loadedList are static and package-visible so the whitelist and accounts
 * tests can reuse them.
 */
package drarotro.follow.unfollow.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonFollowersListTest extends AppTestBase {

    /**
     * The seven users demo_user follows who don't follow back, once the app maker and whitelisted
     * users are left out.
     */
    private static final Set<String> NON_FOLLOWERS = Set.of("nora_north", "oliver_oak", "paula_pine", "quinn_quay",
            "rosa_reed", "sam_stone", "tara_tide");

    private MyPreferences prefs;

    @Before
    public void logIn() throws Exception {
        home("demo_user", "demo_pass");
        prefs = MyPreferences.getInstance(context());
    }

    /**
     * Reads only the rows laid out as children. The id picks the field: text1 holds the username
     * and text2 the full name.
     */
    static List<String> rows(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    static RecyclerView loadedList(ActivityNonFollowers screen) {
        RecyclerView list = screen.findViewById(R.id.listUser);
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Taps the mass button twice, then row 2, and waits for the list to be down to rowsLeft;
     * returns the rows as they were.
     */
    static List<String> tapsDuringAMassRun(int screenId, int rowsLeft) {
        // Example with a quota of 1: the first mass tap unfollows row 0, and the second adds
        // nothing because the quota is spent. The tap on row 2 unfollows that user on its own,
        // leaving 7 - 2 = 5 rows.
        ActivityNonFollowers screen = open(screenId);
        RecyclerView list = loadedList(screen);
        List<String> rows = rows(list, R.id.text1);
        screen.findViewById(R.id.btn_unfollow).performClick();
        screen.findViewById(R.id.btn_unfollow).performClick();
        list.getChildAt(2).findViewById(R.id.unfollow).performClick();
        idleUntil(() -> list.getChildCount() == rowsLeft);
        return rows;
    }

    private Set<String> stillFollowed() throws Exception {
        // Intersecting with NON_FOLLOWERS ignores the mutual follows, so the set shrinks only when
        // a non-follower is unfollowed.
        Set<String> followed = new HashSet<>(serverList("demo_user", "demo_pass", true));
        followed.retainAll(NON_FOLLOWERS);
        return followed;
    }

    @Test
    public void unfollowsTheUserOnTheTappedRow() throws Exception {
        RecyclerView list = loadedList(open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS));
        String user = rows(list, R.id.text1).get(1);
        String fullName = rows(list, R.id.text2).get(1);
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        // The tapped row leaves the list, 7 becoming 6. The toast names the user by full name, not
        // by username.
        idleUntil(() -> list.getChildCount() == 6);

        Set<String> left = new HashSet<>(NON_FOLLOWERS);
        left.remove(user);
        assertEquals(left, stillFollowed());
        assertEquals(left, new HashSet<>(rows(list, R.id.text1)));
        assertEquals("Unfollowed " + fullName, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheNonFollowersLessTheAppMakerAndTheWhitelistedUsers() throws Exception {
        RecyclerView list = loadedList(open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS));
        assertEquals(NON_FOLLOWERS, new HashSet<>(rows(list, R.id.text1)));

        String user = rows(list, R.id.text1).get(2);
        // A right drag of 90% of the list's width whitelists the row instead of unfollowing it.
        // The row goes, the whitelist holds the user, and the server set stays whole.
        drag(list.getChildAt(2), list.getWidth() * 0.9f, 0);
        idleUntil(() -> list.getChildCount() == 6);
        assertFalse(rows(list, R.id.text1).contains(user));
        assertEquals(user, prefs.getWhiteList("Demo User").getiSummary().get(0).username);
        assertEquals(NON_FOLLOWERS, stillFollowed());
        ((SearchView) list.getRootView().findViewById(R.id.searchText)).setQuery("_", false);
        assertEquals(6, list.getAdapter().getItemCount());

        Set<String> left = new HashSet<>(NON_FOLLOWERS);
        left.remove(user);
        // A newly opened screen still leaves the user out, so the whitelist is kept in
        // preferences, not only in the screen.
        assertEquals(left, new HashSet<>(rows(loadedList(open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS)), R.id.text1)));
    }

    @Test
    public void massUnfollowTakesTheQuotaThenWarnsAndCountsDown() throws Exception {
        // The quota is stored as a string, with a cooldown ending 600000 ms ahead, so the button
        // offers just 2 users.
        prefs.setRemainingMassUnfollow("2");
        prefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000, "demo_user");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        RecyclerView list = loadedList(screen);
        Button unfollowAll = screen.findViewById(R.id.btn_unfollow);
        Button cancel = screen.findViewById(R.id.btn_cancel);
        idleUntil(() -> unfollowAll.getText().toString().equals("Unfollow 2 users"));

        unfollowAll.performClick();
        // The run uses up the quota, then shows a dialog; only two of the seven rows go, leaving
        // 5.
        idleUntil(() -> prefs.getRemainingMassUnfollow().equals("0") && ShadowAlertDialog.getLatestAlertDialog() != null);
        idleUntil(() -> list.getChildCount() == 5);

        assertEquals(new HashSet<>(rows(list, R.id.text1)), stillFollowed());
        assertEquals(5, stillFollowed().size());
        // Once the quota is spent, the cancel button shows the warning text and the mass button
        // shows a mm:ss countdown.
        assertEquals(screen.getString(R.string.warning_mass_unfollow), cancel.getText().toString());
        assertTrue(unfollowAll.getText().toString().matches("\\d\\d:\\d\\d"));

        // Resetting the shadow makes getLatestAlertDialog return only a dialog raised by the next
        // tap. That tap must show the strict warning and send nothing.
        ShadowAlertDialog.reset();
        unfollowAll.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.warning_strict_mass_unfollow), shadowOf(warning).getMessage().toString());
        idleUntil(() -> true);
        assertEquals(5, stillFollowed().size());
    }

    @Test
    public void aSecondMassTapOrARowTappedDuringAMassRunKeepToTheQuotaAndTheirRows() throws Exception {
        prefs.setRemainingMassUnfollow("1");
        prefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000, "demo_user");
        List<String> rows = tapsDuringAMassRun(ActivityNonFollowers.SCREEN_NON_FOLLOWERS, 5);
        Set<String> left = new HashSet<>(NON_FOLLOWERS);
        left.removeAll(List.of(rows.get(0), rows.get(2)));
        assertEquals(left, stillFollowed());
        assertEquals("0", prefs.getRemainingMassUnfollow());
    }

    @Test
    public void theNonFollowersAreListedOnceAfterTheScreenTurns() throws Exception {
        for (int screen : new int[]{ActivityNonFollowers.SCREEN_NON_FOLLOWERS, ActivityNonFollowers.SCREEN_NON_FOLLOWERS_CARDS}) {
            RecyclerView list = turned(screen).findViewById(R.id.listUser);
            assertEquals(7, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void theQuotaComesBackOnceTheStoredCooldownHasPassed() throws Exception {
        // A spent quota whose cooldown ended 1000 ms ago is refilled to the value of
        // unfollow_mass_number as the screen opens. The button then offers all seven users.
        prefs.setRemainingMassUnfollow("0");
        prefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() - 1000, "demo_user");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        loadedList(screen);
        Button unfollowAll = screen.findViewById(R.id.btn_unfollow);
        idleUntil(() -> unfollowAll.getText().toString().equals("Unfollow 7 users"));
        assertEquals(screen.getString(R.string.unfollow_mass_number), prefs.getRemainingMassUnfollow());
    }

    @Test
    public void cancelStopsTheUnfollowsNotYetStarted() throws Exception {
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        loadedList(screen);
        screen.findViewById(R.id.btn_unfollow).performClick();
        screen.findViewById(R.id.btn_cancel).performClick();
        // Waits three seconds of wall time so that any unfollows still queued would have run.
        // Cancelling right after the tap must leave at least 6 of the 7 followed.
        long end = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(stillFollowed().size() >= 6);
    }

    @Test
    public void searchMatchesUsernameOrFullNameAndVerifiedUsersCanBeHidden() throws Exception {
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        RecyclerView list = loadedList(screen);
        SearchView search = screen.findViewById(R.id.searchText);
        // Search ignores case: "ROSA" matches rosa_reed alone. "A N" has a space, so it can't
        // match a username and finds nora_north through her full name.
        search.setQuery("ROSA", false);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("rosa_reed"), rows(list, R.id.text1));
        search.setQuery("A N", true);
        idleUntil(() -> rows(list, R.id.text1).equals(List.of("nora_north")));

        search.setQuery("", false);
        ((CheckBox) screen.findViewById(R.id.isVerifiedShow)).setChecked(true);
        idleUntil(() -> list.getChildCount() == 6);
        assertFalse(rows(list, R.id.text1).contains("nora_north"));
    }

    @Test
    public void aRowOpensTheProfileAndAnEmptyListTheStorePage() throws Exception {
        // second_user's only non-follower is nora_north, so one unfollow empties the list.
        MyPreferences.setLoggedOut(true);
        home("second_user", "second_pass");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        RecyclerView list = loadedList(screen);
        list.getChildAt(0).performClick();
        assertEquals("http://instagram.com/_u/nora_north", shadowOf(screen).getNextStartedActivity().getDataString());

        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        TextView empty = screen.findViewById(R.id.no_users_test);
        idleUntil(() -> empty.isShown());
        assertEquals(screen.getString(R.string.no_followers_text), empty.getText().toString());
        // With the list empty, the empty text itself is tappable and opens the app's store page.
        empty.performClick();
        assertEquals("market://details?id=drarotro.follow.unfollow", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        RecyclerView list = loadedList(screen);
        // Clearing the active network makes the tap stop at a check_internet toast. The server set
        // and all 7 rows stay.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        idleUntil(() -> true);
        assertEquals(screen.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(NON_FOLLOWERS, stillFollowed());
        assertEquals(7, list.getChildCount());
    }
}
