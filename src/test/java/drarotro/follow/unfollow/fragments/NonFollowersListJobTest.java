package drarotro.follow.unfollow.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.AppTestBase;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonFollowersListJobTest extends AppTestBase {

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    @Test
    public void unfollowsTheUserOnTheTappedRow() throws Exception {
        home("demo_user", "demo_pass");
        ActivityNonFollowers screen = open(ActivityNonFollowers.SCREEN_NON_FOLLOWERS);
        RecyclerView list = screen.findViewById(R.id.listUser);
        idleUntil(() -> list.getChildCount() > 0);
        List<String> before = rows(list);
        System.out.println("before " + before);
        drag(list.getChildAt(2), list.getWidth() * 0.9f, 0);
        idleUntil(() -> rows(list).size() == before.size() - 1);
        System.out.println("after swipe " + rows(list));
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        idleUntil(() -> rows(list).size() == before.size() - 2);
        System.out.println("after " + rows(list) + " server " + serverList("demo_user", "demo_pass", true));
    }
}
