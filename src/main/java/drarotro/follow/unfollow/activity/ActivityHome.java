/*
 * Two GetUsersTask runs, one per list, report into the same callback in either order. Each map
 * waits in a field until both have arrived; then they are published to AnalyticsApplication and
 * the grid counts are built from the set getters. LoginTask reports through the other
 * onTaskCompleted overload, which judges success by whether the returned client became the
 * application's client.
 */
package drarotro.follow.unfollow.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MenuDetails;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.adapter.AdapterGrid;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.tasks.GetUsersTask;
import drarotro.follow.unfollow.tasks.IGetUserTaskCompleted;
import drarotro.follow.unfollow.tasks.ITaskCompleted;
import drarotro.follow.unfollow.tasks.LoginTask;
import drarotro.follow.unfollow.tasks.TaskConstant;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * Logs in where needed ("loginagain", or no client yet), loads who the user follows and who
 * follows them, and shows the grid of screens with their counts. With "back" and the lists loaded
 * it only shows the grid.
 */
public class ActivityHome extends AppCompatActivity implements ITaskCompleted, IGetUserTaskCompleted {

    private MyPreferences mPrefs;
    private TextView progressText;
    private GridView grid;
    /**
     * Each stays null until its own task succeeds; the grid is built only once both are non-null.
     */
    private Map<String, InstagramUserSummary> following, followers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mPrefs = MyPreferences.getInstance(this);
        progressText = findViewById(R.id.progress_text);
        grid = findViewById(R.id.grid);
        // The extra is tested first, so loginagain forces a new login even when a client already
        // exists.
        if (getIntent().getBooleanExtra("loginagain", false) || AnalyticsApplication.getInstagram4Android() == null) {
            new LoginTask("login", "", this, null, mPrefs, getApplicationContext()).execute();
        } else if (getIntent().hasExtra("back") && AnalyticsApplication.getMapA() != null) {
            showGrid();
        } else {
            loadLists(AnalyticsApplication.getInstagram4Android());
        }
    }

    /**
     * LoginTask made the client the application's only if the login went through; otherwise the
     * login form opens.
     */
    @Override
    public void onTaskCompleted(String message, String status, Instagram4Android instagram4Android) {
        if (AnalyticsApplication.getInstagram4Android() == instagram4Android) {
            loadLists(instagram4Android);
        } else {
            MyPreferences.setLoggedOut(true);
            AnalyticsApplication.showShortToast(this, getString(R.string.login_failed));
            startActivity(new Intent(this, MainActivity.class).putExtra("isLogout", true));
            finish();
        }
    }

    private void loadLists(Instagram4Android instagram4Android) {
        // Both tasks start at once and share progressText, and their results can arrive in either
        // order.
        new GetUsersTask(TaskConstant.FOLLOWING_ACTION, "", progressText, this, this,
                instagram4Android, mPrefs, this).execute();
        new GetUsersTask(TaskConstant.FOLLOWERS_ACTION, "", progressText, this, this,
                instagram4Android, mPrefs, this).execute();
    }

    @Override
    public void onTaskCompleted(Boolean success, TaskConstant action, Instagram4Android instagram4Android,
                                Map<String, InstagramUserSummary> userMap) {
        // A failed list leaves its field null, so the grid does not appear; a list that already
        // arrived stays in its field.
        if (!success) {
            AnalyticsApplication.showShortToast(this, getString(R.string.something_failed_try));
            return;
        }
        // The task may have logged in again on the way.
        AnalyticsApplication.setInstagram4Android(instagram4Android);
        // Any action other than FOLLOWING_ACTION is stored as the followers list.
        if (action == TaskConstant.FOLLOWING_ACTION) {
            following = userMap;
        } else {
            followers = userMap;
        }
        // Only the second success to arrive gets past this check: if following arrives first, it
        // is stored and the method waits for followers.
        if (following != null && followers != null) {
            AnalyticsApplication.setMapA(followers);
            AnalyticsApplication.setMapB(following);
            showGrid();
        }
    }

    private void showGrid() {
        // Followed users missing from the followers map: following {a,b,c} and followers {b,d}
        // give {a,c}, a count of 2. The first two entries share this count.
        int nonFollowers = AnalyticsApplication.getRetained_copy_following().size();
        // The whitelist is looked up under the stored full name of the user.
        WhiteList whiteList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        AccountList accounts = mPrefs.getAccList();
        // In the order of ActivityNonFollowers' SCREEN_* values, which a tap hands on.
        ArrayList<MenuDetails> menu = new ArrayList<>();
        menu.add(entry(R.string.non_followers, nonFollowers, R.string.non_followers_desc, R.color.red));
        menu.add(entry(R.string.non_followers_cards, nonFollowers, R.string.non_followers_cards_desc, R.color.red));
        menu.add(entry(R.string.fans, AnalyticsApplication.getRetained_copy_followed().size(), R.string.fans_desc, R.color.green));
        menu.add(entry(R.string.mutual_followers, AnalyticsApplication.getMutual_following().size(), R.string.mutual_followers_desc, R.color.primary));
        // A missing whitelist or account list counts as zero.
        menu.add(entry(R.string.whitelist, whiteList == null ? 0 : whiteList.getiSummary().size(), R.string.whitelist_desc, R.color.dark_grey));
        menu.add(entry(R.string.my_accounts, accounts == null ? 0 : accounts.getMyAccounts().size(), R.string.my_accounts_desc, R.color.dark_grey));
        grid.setAdapter(new AdapterGrid(this, menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Integer stored under the cell's app_name tag becomes the SCREEN extra; the
                // cast expects AdapterGrid to have stored an Integer there.
                startActivity(new Intent(ActivityHome.this, ActivityNonFollowers.class)
                        .putExtra(ActivityNonFollowers.SCREEN, (Integer) view.getTag(R.string.app_name)));
            }
        }));
        // The progress text is hidden only after the grid has its adapter.
        progressText.setVisibility(View.GONE);
    }

    /**
     * All entries share one icon; the count becomes text and the colour resource becomes a
     * drawable.
     */
    private MenuDetails entry(int title, int count, int desc, int color) {
        return new MenuDetails(title, String.valueOf(count), getString(desc),
                new ColorDrawable(getResources().getColor(color)), R.drawable.ic_nonfollowers);
    }
}
