/*
 * Robolectric tests of LoginTask with credentials read from preferences. The callback gets the
 * client, and runLoginTask waits for it to be non-null. A good login stores the client and user in
 * the application, the user id and full name in preferences, and an entry in the saved accounts.
 * The second test checks how the account list keeps at most two entries unless ads are disabled.
 */
package drarotro.follow.unfollow.tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest extends AppTestBase {

    private MyPreferences prefs;
    private Instagram4Android handedOn;

    @Before
    public void prefs() {
        prefs = MyPreferences.getInstance(context());
    }

    private void runLoginTask(String username, String password) {
        prefs.setUserName(username);
        prefs.setPassword(password);
        handedOn = null;
        // The callback ignores the message and status and keeps only the client handed over.
        new LoginTask("login", "", (message, status, client) -> handedOn = client, null, prefs, context()).execute();
        idleUntil(() -> handedOn != null);
    }

    private List<String> savedAccounts() {
        List<String> names = new ArrayList<>();
        for (MyAccount account : prefs.getAccList().getMyAccounts()) {
            // Joining the username with the user id lets one equality check cover both, as in
            // "demo_user:1001".
            names.add(account.getMyUserName() + ":" + account.getUserId());
        }
        return names;
    }

    @Test
    public void aGoodPasswordLogsInAndAWrongOneDoesNot() {
        // A wrong password leaves the application without a client and saves no account list.
        runLoginTask("demo_user", "wrong");
        assertNull(AnalyticsApplication.getInstagram4Android());
        assertNull(prefs.getAccList());

        runLoginTask("demo_user", "demo_pass");
        assertSame(handedOn, AnalyticsApplication.getInstagram4Android());
        assertEquals("demo_user", AnalyticsApplication.getLogged_in_user().username);
        assertEquals(1001L, (long) prefs.getUserId());
        assertEquals("Demo User", prefs.getUserFullName());
        assertEquals(List.of("demo_user:1001"), savedAccounts());
    }

    @Test
    public void syncAccountFillsAMissingUserIdAndKeepsTwoAccountsUnlessAdsAreDisabled() {
        // A saved account with no user id: logging in as demo_user fills in 1001 instead of adding
        // a second entry.
        MyAccount old = new MyAccount();
        old.setMyUserName("demo_user");
        AccountList saved = new AccountList();
        saved.setMyAccounts(new ArrayList<>(List.of(old)));
        prefs.setAccList(saved);

        runLoginTask("demo_user", "demo_pass");
        assertEquals(List.of("demo_user:1001"), savedAccounts());
        runLoginTask("second_user", "second_pass");
        assertEquals(List.of("demo_user:1001", "second_user:1002"), savedAccounts());

        // A third account drops the oldest, demo_user, keeping [second_user, nora_north].
        runLoginTask("nora_north", "nora_pass");
        assertEquals(List.of("second_user:1002", "nora_north:2001"), savedAccounts());

        // With ads disabled the limit is lifted, so demo_user is added back as a third entry at
        // the end.
        prefs.setIsAdsDisabled(true);
        runLoginTask("demo_user", "demo_pass");
        assertEquals(List.of("second_user:1002", "nora_north:2001", "demo_user:1001"), savedAccounts());
    }
}
