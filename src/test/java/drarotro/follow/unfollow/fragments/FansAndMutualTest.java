/*
 * Tests two ActivityNonFollowers screens, both for demo_user: fans, the followers the account does
 * not follow back, whom it follows; and mutual, the accounts following both ways, whom it
 * unfollows. Each test first logs in through the home screen so both lists are loaded. It then
 * opens a screen and compares what it shows with what serverList reads back from the server. The
 * tests also cover the per-account quotas and cooldowns kept in MyPreferences, search and the
 * checkbox filter, and dragging a row off the list. They further cover recreation after a rotation
 * and accounts with no fans or no mutual followers.
 */
package drarotro.follow.unfollow.fragments;

import android.os.Looper;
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
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.util.MyPreferences;

import static drarotro.follow.unfollow.fragments.NonFollowersListTest.loadedList;
import static drarotro.follow.unfollow.fragments.NonFollowersListTest.rows;
import static drarotro.follow.unfollow.fragments.NonFollowersListTest.tapsDuringAMassRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansAndMutualTest extends AppTestBase {

    /**
     * Expected rows for demo_user; the same sets that the home screen retains after login.
     */
    private static final Set<String> FANS = Set.of("fay_field", "finn_ford", "flo_fern", "fred_frost");
    private static final Set<String> MUTUAL = Set.of("mia_maple", "max_moss", "mila_marsh", "milo_moor");

    private MyPreferences prefs;

    @Before
    public void logIn() throws Exception {
        // home returns only once both lists have loaded, so every screen opened later starts from
        // them.
        home("demo_user", "demo_pass");
        prefs = MyPreferences.getInstance(context());
    }

    /**
     * Reads demo_user's following list from the server with a client of its own, as a set so that
     * order does not matter.
     */
    private Set<String> following() throws Exception {
        return new HashSet<>(serverList("demo_user", "demo_pass", true));
    }

    @Test
    public void followsTheFanOnTheTappedRow() throws Exception {
        RecyclerView list = loadedList(open(ActivityNonFollowers.SCREEN_FANS));
        assertEquals(FANS, new HashSet<>(rows(list, R.id.text1)));
        Set<String> before = following();
        // The name is read before the tap because the row leaves the list once its user is
        // followed.
        String fan = rows(list, R.id.text1).get(1);
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        // Success shows as the list dropping from four rows to three.
        idleUntil(() -> list.getChildCount() == 3);

        before.add(fan);
        assertEquals(before, following());
        assertTrue(!rows(list, R.id.text1).contains(fan));
        ((SearchView) list.getRootView().findViewById(R.id.searchText)).setQuery("f", false);
        idleUntil(() -> list.getChildCount() == 3);
        assertTrue(!rows(list, R.id.text1).contains(fan));
    }

    /**
     * A second tap on the mass button, and a row tapped while the run is queued: the run keeps to
     * the quota, and the row's own user is the one acted on.
     */
    @Test
    public void aSecondMassTapOrARowTappedDuringAMassRunKeepToTheQuotaAndTheirRows() throws Exception {
        // Both quotas are set to one with a cooldown ending 600000 ms, ten minutes, ahead, so each
        // mass run may act on just one user.
        long later = Calendar.getInstance().getTimeInMillis() + 600000;
        prefs.setRemainingFanUnfollow("1");
        prefs.setRemainingFanUnfollowTime(later, "demo_user");
        prefs.setRemainingMutualMassUnfollow("1");
        prefs.setRemainingMutualMassUnfollowTime(later, "demo_user");
        Set<String> expected = following();
        // Only the users at positions 0 and 2 of each returned list are expected to change on the
        // server.
        List<String> fans = tapsDuringAMassRun(ActivityNonFollowers.SCREEN_FANS, 2);
        expected.addAll(List.of(fans.get(0), fans.get(2)));
        List<String> mutual = tapsDuringAMassRun(ActivityNonFollowers.SCREEN_MUTUAL, 2);
        // Mutual users are unfollowed, so they leave the expected following set instead of joining
        // it.
        expected.removeAll(List.of(mutual.get(0), mutual.get(2)));

        assertEquals(expected, following());
        // Both quotas end at zero although the mass button was tapped twice.
        assertEquals("0", prefs.getRemainingFanUnfollow());
        assertEquals("0", prefs.getRemainingMutualMassUnfollow());
    }

    @Test
    public void fansAndMutualFollowersAreListedOnceAfterTheScreenTurns() throws Exception {
        // turned recreates the activity after loading; four rows each means the reload did not add
        // a second copy of the list.
        RecyclerView fans = turned(ActivityNonFollowers.SCREEN_FANS).findViewById(R.id.listUser);
        assertEquals(4, fans.getAdapter().getItemCount());
        RecyclerView mutual = turned(ActivityNonFollowers.SCREEN_MUTUAL).findViewById(R.id.listUser);
        assertEquals(4, mutual.getAdapter().getItemCount());
    }

    @Test
    public void withoutFansSearchAndTheFilterFindNobody() throws Exception {
        // Logging out lets home log in as another account; mia_maple has no fans, so the screen
        // shows its empty text.
        MyPreferences.setLoggedOut(true);
        home("mia_maple", "mia_pass");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_FANS);
        TextView empty = screen.findViewById(R.id.no_users_test);
        idleUntil(empty::isShown);
        ((SearchView) screen.findViewById(R.id.searchText)).setQuery("m", false);
        ((CheckBox) screen.findViewById(R.id.isVerifiedShow)).setChecked(true);
        // Neither the search nor the checkbox may bring rows into an empty list.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.listUser)).getAdapter().getItemCount());
    }

    @Test
    public void massFollowTakesTheFanQuotaAndThePrivateFilterHidesPrivateAccounts() throws Exception {
        // A quota of two, with a cooldown ten minutes ahead, caps the mass follow at two of the
        // four fans.
        prefs.setRemainingFanUnfollow("2");
        prefs.setRemainingFanUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000, "demo_user");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_FANS);
        RecyclerView list = loadedList(screen);
        CheckBox hidePrivate = screen.findViewById(R.id.isVerifiedShow);
        // On this screen the isVerifiedShow checkbox carries the private-account hint, and
        // checking it leaves two of the four fans.
        assertEquals(screen.getString(R.string.copy_followers_private_checked_hint), hidePrivate.getText().toString());
        hidePrivate.setChecked(true);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(Set.of("fay_field", "flo_fern"), new HashSet<>(rows(list, R.id.text1)));
        hidePrivate.setChecked(false);
        idleUntil(() -> list.getChildCount() == 4);

        Set<String> before = following();
        Button followAll = screen.findViewById(R.id.btn_unfollow);
        followAll.performClick();
        // The run counts as done once the quota reads 0 and an alert dialog has appeared; the list
        // then drops to two rows.
        idleUntil(() -> prefs.getRemainingFanUnfollow().equals("0") && ShadowAlertDialog.getLatestAlertDialog() != null);
        idleUntil(() -> list.getChildCount() == 2);

        // The difference from the earlier server list is what the mass run followed: exactly two
        // users, all of them fans.
        Set<String> followedNow = following();
        followedNow.removeAll(before);
        assertEquals(2, followedNow.size());
        assertTrue(FANS.containsAll(followedNow));
        assertEquals(screen.getString(R.string.warning_strict_mass_follow),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once the quota is spent, the button shows two digits, a colon and two digits instead of
        // its label.
        assertTrue(followAll.getText().toString().matches("\\d\\d:\\d\\d"));
        // The general mass-unfollow quota stays at 50, so following fans does not draw on it.
        assertEquals("50", prefs.getRemainingMassUnfollow());
    }

    @Test
    public void unfollowsTheMutualFollowerOnTheTappedRow() throws Exception {
        RecyclerView list = loadedList(open(ActivityNonFollowers.SCREEN_MUTUAL));
        assertEquals(MUTUAL, new HashSet<>(rows(list, R.id.text1)));
        Set<String> before = following();
        // Row 2 is taken by position; after the unfollow the list holds three rows.
        String mutual = rows(list, R.id.text1).get(2);
        list.getChildAt(2).findViewById(R.id.unfollow).performClick();
        idleUntil(() -> list.getChildCount() == 3);

        before.remove(mutual);
        assertEquals(before, following());

        String whitelisted = rows(list, R.id.text1).get(0);
        // Drags the first row to the right across 90% of the list's width, as a swipe, which takes
        // it off the list too and leaves two rows.
        drag(list.getChildAt(0), list.getWidth() * 0.9f, 0);
        idleUntil(() -> list.getChildCount() == 2);
        ((SearchView) list.getRootView().findViewById(R.id.searchText)).setQuery("_", false);
        // Every mutual name contains _, so this query would bring back either removed user if the
        // screen still held them; the adapter is checked at once, the laid-out rows after waiting.
        assertEquals(2, list.getAdapter().getItemCount());
        idleUntil(() -> list.getChildCount() == 2);
        assertTrue(!rows(list, R.id.text1).contains(mutual) && !rows(list, R.id.text1).contains(whitelisted));
    }

    @Test
    public void massUnfollowOfMutualFollowersHasItsOwnQuotaAndCooldown() throws Exception {
        prefs.setRemainingMutualMassUnfollow("2");
        prefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 600000, "demo_user");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_MUTUAL);
        RecyclerView list = loadedList(screen);
        Button unfollowAll = screen.findViewById(R.id.btn_unfollow);
        // The label shows the quota of two before the run starts.
        idleUntil(() -> unfollowAll.getText().toString().equals("Unfollow 2 users"));
        // Taken before the click to give a lower bound for the cooldown end that the run stores.
        long cooldownStart = Calendar.getInstance().getTimeInMillis();
        unfollowAll.performClick();
        idleUntil(() -> prefs.getRemainingMutualMassUnfollow().equals("0") && list.getChildCount() == 2);

        Set<String> stillMutual = following();
        stillMutual.retainAll(MUTUAL);
        assertEquals(new HashSet<>(rows(list, R.id.text1)), stillMutual);
        assertEquals(2, stillMutual.size());
        // The stored cooldown end must be at least 1800000 ms, thirty minutes, after the click,
        // replacing the ten-minute value set above.
        assertTrue(prefs.getRemainingMutualMassUnfollowTime("demo_user") >= cooldownStart + 1800000);
        // The run leaves the general mass-unfollow quota at 50.
        assertEquals("50", prefs.getRemainingMassUnfollow());
    }

    /**
     * The main thread is held where it logs the cooldown check, just before it puts the quota
     * back, so that the loading thread is done by then; the label must still show the new quota.
     */
    @Test
    public void theMutualQuotaComesBackOnceTheStoredCooldownHasPassed() throws Exception {
        // A spent quota whose cooldown ended a second ago is to be restored when the screen loads.
        prefs.setRemainingMutualMassUnfollow("0");
        prefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() - 1000, "demo_user");
        // Robolectric sends log lines to ShadowLog.stream; this printer discards them all and only
        // adds the pause on the main thread.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only main-thread lines pause, so the loading thread is never slowed.
                if (line.contains("current timer") && Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        try {
            ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_MUTUAL);
            loadedList(screen);
            Button unfollowAll = screen.findViewById(R.id.btn_unfollow);
            // With the quota restored, the label counts all four listed mutual followers.
            idleUntil(() -> unfollowAll.getText().toString().equals("Unfollow 4 users"));
        } finally {
            // Resetting the stream keeps the pausing printer out of later tests.
            ShadowLog.stream = null;
        }
    }

    @Test
    public void withoutMutualFollowersTheScreenSaysSo() throws Exception {
        MyPreferences.setLoggedOut(true);
        // nora_north has no mutual followers, so the screen must show its message for that case.
        home("nora_north", "nora_pass");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_MUTUAL);
        TextView empty = screen.findViewById(R.id.no_users_test);
        idleUntil(empty::isShown);
        assertEquals(screen.getString(R.string.no_mutual_followers_text), empty.getText().toString());
    }
}
