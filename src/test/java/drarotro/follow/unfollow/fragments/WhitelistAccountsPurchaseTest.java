/*
 * Robolectric tests of the whitelist screen, the saved-accounts screen and the purchase that a
 * third account needs, all starting from demo_user's login. Users reach the whitelist by the
 * list's right-swipe, reusing the static helpers from NonFollowersListTest. Accounts are added by
 * logging in through the form that add_account starts, and are read back from the account list
 * kept in preferences. Purchases go through BuyActivity, whose billing answer decides whether ads
 * are disabled, and that flag governs whether add_account opens the login form or the purchase
 * screen.
 */
package drarotro.follow.unfollow.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.BuyActivity;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.util.MyPreferences;
import standin.billing.Billing;

import static drarotro.follow.unfollow.fragments.NonFollowersListTest.loadedList;
import static drarotro.follow.unfollow.fragments.NonFollowersListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhitelistAccountsPurchaseTest extends AppTestBase {

    private MyPreferences prefs;

    @Before
    public void logIn() throws Exception {
        home("demo_user", "demo_pass");
        prefs = MyPreferences.getInstance(context());
    }

    /**
     * Usernames of the saved accounts, in the order preferences hold them.
     */
    private List<String> savedAccounts() {
        List<String> names = new ArrayList<>();
        for (MyAccount account : prefs.getAccList().getMyAccounts()) {
            names.add(account.getMyUserName());
        }
        return names;
    }

    /**
     * Whitelists the user on the first row of the non-followers list with a right swipe.
     */
    private String whitelistFirstNonFollower() {
        // Each call opens a new list screen, so two calls whitelist the first row of each run:
        // first one user, then whoever moved up to row 0.
        RecyclerView list = loadedList(open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS));
        String user = rows(list, R.id.text1).get(0);
        drag(list.getChildAt(0), list.getWidth() * 0.9f, 0);
        // Waits for the user to leave the rows rather than for a row count, so the helper works
        // however many rows remain.
        idleUntil(() -> !rows(list, R.id.text1).contains(user));
        return user;
    }

    /**
     * Logs in as another account from the accounts screen's add account.
     */
    private void addAccount(String username, String password) throws Exception {
        ActivityNonFollowers accounts = open(ActivityNonFollowers.SCREEN_ACCOUNTS);
        accounts.findViewById(R.id.add_account).performClick();
        // add_account starts the login form with isLogout set. The test builds that activity from
        // the intent and logs in through it.
        Intent form = shadowOf(accounts).getNextStartedActivity();
        assertTrue(form.getBooleanExtra("isLogout", false));
        home(logIn(Robolectric.buildActivity(MainActivity.class, form).setup().get(), username, password));
    }

    @Test
    public void aRemovedUserLeavesTheWhitelistAndComesBackToTheList() throws Exception {
        String user = whitelistFirstNonFollower();
        ActivityNonFollowers whitelist = open(ActivityNonFollowers.SCREEN_WHITELIST);
        RecyclerView list = loadedList(whitelist);
        assertEquals(List.of(user), rows(list, R.id.text1));

        // This row button removes the user from the whitelist, empties it and sends the app back
        // home with the "back" extra. The non-followers list then lists the user again.
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        assertTrue(prefs.getWhiteList("Demo User").getiSummary().isEmpty());
        Intent home = shadowOf(whitelist).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("back", home.getStringExtra("back"));
        assertTrue(rows(loadedList(open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS)), R.id.text1).contains(user));
    }

    @Test
    public void theWhitelistIsSearchedByUsernameOrFullNameAndOpensProfiles() throws Exception {
        String first = whitelistFirstNonFollower();
        String second = whitelistFirstNonFollower();
        ActivityNonFollowers whitelist = open(ActivityNonFollowers.SCREEN_WHITELIST);
        RecyclerView list = loadedList(whitelist);
        assertEquals(Set.of(first, second), new HashSet<>(rows(list, R.id.text1)));
        SearchView search = whitelist.findViewById(R.id.searchText);
        String byFullName = rows(list, R.id.text1).get(1);
        // Searching the second row's full name in upper case leaves only that row. The first four
        // letters of the first username then leave only that user.
        search.setQuery(rows(list, R.id.text2).get(1).toUpperCase(), false);
        idleUntil(() -> rows(list, R.id.text1).equals(List.of(byFullName)));
        search.setQuery(first.substring(0, 4), false);
        idleUntil(() -> rows(list, R.id.text1).equals(List.of(first)));
        list.getChildAt(0).performClick();
        assertEquals("http://instagram.com/_u/" + first, shadowOf(whitelist).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingASavedAccountSwitchesToIt() throws Exception {
        addAccount("second_user", "second_pass");
        ActivityNonFollowers accounts = open(ActivityNonFollowers.SCREEN_ACCOUNTS);
        RecyclerView list = loadedList(accounts);
        assertEquals(List.of("demo_user", "second_user"), rows(list, R.id.text1));

        // Tapping a saved account starts an activity flagged loginagain. Building ActivityHome
        // from it logs back in as demo_user and fills six tiles. The first tile's count matches
        // the size of the retained following copy.
        list.getChildAt(0).performClick();
        Intent again = shadowOf(accounts).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("loginagain", false));
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, again).setup().get();
        GridView grid = home.findViewById(R.id.grid);
        idleUntil(() -> grid.getChildCount() == 6);
        assertEquals("demo_user", AnalyticsApplication.getLogged_in_user().username);
        assertEquals("8", ((TextView) grid.getChildAt(0).findViewById(R.id.count)).getText().toString());
        assertEquals(8, AnalyticsApplication.getRetained_copy_following().size());
    }

    @Test
    public void removingAnAccountAsksFirstAndTheLastOneLeadsToTheLoginForm() throws Exception {
        addAccount("second_user", "second_pass");
        ActivityNonFollowers accounts = open(ActivityNonFollowers.SCREEN_ACCOUNTS);
        RecyclerView list = loadedList(accounts);

        // Remove first asks in a dialog. Cancel closes it and keeps both accounts; OK removes one
        // and starts no activity.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("demo_user", "second_user"), savedAccounts());

        list.getChildAt(1).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("demo_user"), savedAccounts());
        assertEquals(null, shadowOf(accounts).getNextStartedActivity());

        // Removing the last account leaves the list empty and opens the login form with isLogout
        // set.
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        assertTrue(savedAccounts().isEmpty());
        Intent form = shadowOf(accounts).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("isLogout", false));
    }

    @Test
    public void aThirdAccountNeedsThePurchaseWhichTheStoreLeavesUnpaid() throws Exception {
        addAccount("second_user", "second_pass");
        ActivityNonFollowers accounts = open(ActivityNonFollowers.SCREEN_ACCOUNTS);
        // With two saved accounts and ads not disabled, add_account leads to BuyActivity instead
        // of the login form.
        accounts.findViewById(R.id.add_account).performClick();
        Intent purchase = shadowOf(accounts).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), purchase.getComponent().getClassName());

        Activity buy = Robolectric.buildActivity(BuyActivity.class, purchase).setup().get();
        // The billing answer is unpaid at first, so the status reads buy_not_paid, ads stay
        // enabled and add_account still leads to the purchase.
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals(buy.getString(R.string.buy_not_paid), ((TextView) buy.findViewById(R.id.buy_status)).getText().toString());
        assertFalse(prefs.getIsAdsDisabled());
        accounts.findViewById(R.id.add_account).performClick();
        assertEquals(BuyActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());

        // Once billing answers paid, the purchase disables ads, and add_account opens the login
        // form again.
        Billing.answerPaidForTests(true);
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals(buy.getString(R.string.buy_done), ((TextView) buy.findViewById(R.id.buy_status)).getText().toString());
        assertTrue(prefs.getIsAdsDisabled());
        accounts.findViewById(R.id.add_account).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
    }
}
