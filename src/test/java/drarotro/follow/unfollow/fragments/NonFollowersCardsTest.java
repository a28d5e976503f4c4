/*
 * Robolectric tests of the swipeable card view of the non-followers screen. openCards logs in,
 * opens the card screen, waits for a card and stores the screen and stack in fields. topCard,
 * swipe and listOrder read those fields, so each test calls openCards before them. Swipes are
 * drags measured as shares of the stack's size, and each test checks the result against the
 * server's following list, the whitelist in preferences or the intent that was started.
 */
package drarotro.follow.unfollow.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonFollowersCardsTest extends AppTestBase {

    /**
     * On a phone with a long list the loading thread is still running when the screen has been
     * laid out; it may then touch no view.
     */
    @Test
    public void loadingTouchesTheViewsOnTheMainThreadOnly() throws Exception {
        // The user lookup map is swapped for a copy whose get waits up to 5 seconds on the latch.
        // Loading that reads the map therefore stalls until the main looper has run 50 ms of
        // layout. A card must still appear once the latch is released.
        home("demo_user", "demo_pass");
        CountDownLatch laidOut = new CountDownLatch(1);
        // The HashMap copy constructor takes over the current entries, so lookups still find the
        // same users once the wait ends.
        AnalyticsApplication.setMapB(new HashMap<String, InstagramUserSummary>(AnalyticsApplication.getMapB()) {
            @Override
            public InstagramUserSummary get(Object username) {
                try {
                    laidOut.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.get(username);
            }
        });
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS_CARDS);
        // Advancing the main looper's clock lets layout finish while the loading thread is still
        // blocked inside get.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        laidOut.countDown();
        CardStackView stack = screen.findViewById(R.id.activity_main_card_stack_view);
        idleUntil(() -> stack.getChildCount() == 1);
    }

    /**
     * Set only by openCards (screen is also set by openCardsWithoutCards); the helpers below read
     * them and fail if no screen has been opened.
     */
    private ActivityNonFollowers screen;
    private CardStackView stack;

    private void openCards(String username, String password) throws Exception {
        home(username, password);
        screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS_CARDS);
        stack = screen.findViewById(R.id.activity_main_card_stack_view);
        // The wait ends once the stack has laid out exactly one card view.
        idleUntil(() -> stack.getChildCount() == 1);
    }

    private String topCard() {
        // The card's text view with this id holds the username, which the tests compare with list
        // and server names.
        return ((TextView) stack.getChildAt(0).findViewById(R.id.item_tourist_spot_card_city)).getText().toString();
    }

    /**
     * Swipes the top card by a share of the stack's size; returns whose card it was.
     */
    private String swipe(float dx, float dy) {
        // The name is read before the drag because the card leaves the top once it is swiped.
        String user = topCard();
        // dx and dy are fractions of the stack's size. For example, 0.8f on a stack 1000 px wide
        // drags 800 px to the right, -0.8f drags 800 px left, and dy -0.8f drags upward.
        drag(stack.getChildAt(0), dx * stack.getWidth(), dy * stack.getHeight());
        // An always-true condition turns this into a single idle pass rather than a wait for some
        // state.
        idleUntil(() -> true);
        return user;
    }

    /**
     * The usernames of the (hidden) list that the cards are made from, in its order.
     */
    private List<String> listOrder() {
        RecyclerView list = screen.findViewById(R.id.listUser);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new view holder is bound for each position, so every item is read even though the
            // list is hidden and lays out no rows. Reading its children would return nothing.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    private Set<String> following() throws Exception {
        return new HashSet<>(serverList("demo_user", "demo_pass", true));
    }

    /**
     * Unfollows are sent in the background, so this polls for up to 5000 ms until the following
     * set differs. Either way it returns a fresh fetch, so a timeout surfaces as a failed equality
     * with the unchanged set.
     */
    private Set<String> followingOnceChangedFrom(Set<String> before) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (following().equals(before) && System.currentTimeMillis() < end) {
            idleUntil(() -> true);
        }
        return following();
    }

    @Test
    public void aLeftSwipeUnfollowsTheUserOnTheCard() throws Exception {
        openCards("demo_user", "demo_pass");
        Set<String> before = following();
        // A right swipe skips the first card; the left swipe then unfollows the second. Only that
        // second user may leave the server's following set.
        String skipped = swipe(0.8f, 0);
        String unfollowed = swipe(-0.8f, 0);

        Set<String> expected = new HashSet<>(before);
        expected.remove(unfollowed);
        assertEquals(expected, followingOnceChangedFrom(before));
        assertTrue(expected.contains(skipped));
    }

    @Test
    public void rightSkipsUpWhitelistsAndATapOpensTheProfile() throws Exception {
        openCards("demo_user", "demo_pass");
        Set<String> before = following();
        List<String> order = listOrder();
        // Cards come in list order: a right swipe takes order[0], leaving order[1] on top.
        assertEquals(order.get(0), swipe(0.8f, 0));
        assertEquals(order.get(1), topCard());
        // An upward swipe whitelists the top user under the logged-in account's full name, "Demo
        // User".
        String whitelisted = swipe(0, -0.8f);
        assertEquals(whitelisted, MyPreferences.getInstance(screen).getWhiteList("Demo User").getiSummary().get(0).username);
        // A drag of zero distance counts as a tap and opens the profile of the card now on top,
        // order[2].
        drag(stack.getChildAt(0), 0, 0);
        assertEquals("http://instagram.com/_u/" + order.get(2), shadowOf(screen).getNextStartedActivity().getDataString());
        idleUntil(() -> true);
        // Skipping, whitelisting and tapping change nothing on the server, and the card screen
        // keeps the search field hidden.
        assertEquals(before, following());
        assertEquals(View.GONE, screen.findViewById(R.id.searchText).getVisibility());
    }

    @Test
    public void fiveCardsBeforeTheEndAnotherRoundComesAndSwipingGoesOn() throws Exception {
        openCards("demo_user", "demo_pass");
        List<String> order = listOrder();
        assertEquals(Set.of("nora_north", "oliver_oak", "paula_pine", "quinn_quay", "rosa_reed", "sam_stone",
                "tara_tide"), new HashSet<>(order));
        List<String> cards = new ArrayList<>();
        // Swiping right through all seven cards yields exactly the list order. After that the
        // stack starts again from order[0], so the next swipes act on order[0], order[1] and
        // order[2].
        for (int i = 0; i < order.size(); i++) {
            cards.add(swipe(0.8f, 0));
        }
        assertEquals(order, cards);

        Set<String> before = following();
        assertEquals(order.get(0), swipe(-0.8f, 0));
        Set<String> expected = new HashSet<>(before);
        expected.remove(order.get(0));
        assertEquals(expected, followingOnceChangedFrom(before));
        assertEquals(order.get(1), swipe(0, -0.8f));
        drag(stack.getChildAt(0), 0, 0);
        assertEquals("http://instagram.com/_u/" + order.get(2), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void hidingVerifiedUsersTakesTheirCardsAwayAndNoUsersShowTheEmptyText() throws Exception {
        openCards("demo_user", "demo_pass");
        ((CheckBox) screen.findViewById(R.id.isVerifiedShow)).setChecked(true);
        idleUntil(() -> stack.getChildCount() == 1);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            cards.add(swipe(0.8f, 0));
        }
        assertEquals(Set.of("oliver_oak", "paula_pine", "quinn_quay", "rosa_reed", "sam_stone", "tara_tide"),
                new HashSet<>(cards));

        // Logging out lets home sign in as mia_maple, whose card screen must show the empty text.
        MyPreferences.setLoggedOut(true);
        openCardsWithoutCards("mia_maple", "mia_pass");
    }

    private void openCardsWithoutCards(String username, String password) throws Exception {
        home(username, password);
        screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS_CARDS);
        TextView empty = screen.findViewById(R.id.no_users_test);
        // With nothing to show, no card ever appears, so this waits for the empty text instead of
        // a card.
        idleUntil(empty::isShown);
        assertEquals(screen.getString(R.string.no_followers_text), empty.getText().toString());
        assertEquals(0, ((CardStackView) screen.findViewById(R.id.activity_main_card_stack_view)).getChildCount());
    }
}
