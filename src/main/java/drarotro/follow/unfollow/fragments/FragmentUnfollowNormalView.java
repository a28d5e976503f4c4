/*
 * Shows a list of accounts, built from a shared set of usernames looked up in the application's
 * mapB and filtered against a stored whitelist. The user can unfollow them one at a time, unfollow
 * the first rows in bulk within a quota, or swipe a row onto the whitelist. createListeners starts
 * a background thread that fills mUsers and mUsersSpare, then posts setData to the UI thread.
 * Search and the verified checkbox rebuild mUsers from mUsersSpare. Each unfollow runs in an
 * UnfollowUser task that sends the request off the UI thread and removes the user through
 * removeUnfollowed on the UI thread. The bulk quota is kept in preferences as a numeric string; a
 * stored cooldown end time and a CountDownTimer refill it once the wait has passed.
 */
package drarotro.follow.unfollow.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.CheckNetwork;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.InstagramConstants;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.SwipeControllerActions;
import drarotro.follow.unfollow.UnfollowCommons;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.requests.InstagramUnfollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

/**
 * setRetainInstance keeps this object, with its lists, quota string and maps, across activity
 * re-creation, so onCreateView may run on an instance that already holds users from its previous
 * view.
 */
public class FragmentUnfollowNormalView extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View viewMass;
    private View viewAd;
    private RecyclerView mListView;
    View.OnClickListener onOpenProfileListener;
    private View pBar;
    private Context mContext;
    private ProgressDialog pDialog;
    EditText mText;
    boolean isUnfollowed = false;
    private AdapterList mAdapter;
    /**
     * The list the adapter shows. Search, the verified filter and removals change this same list
     * object in place, so a notifyDataSetChanged on the adapter is enough to redraw it.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    /**
     * Whitelisted users, shared with myList by initWhiteList so that addWhiteList can append here
     * and save the whole WhiteList.
     */
    List<InstagramUserSummary> list;
    private InstagramUserSummary mCurrentUser;
    private CheckBox isVerifiedShow;
    SearchView searchView;
    /**
     * Full filtered list behind mUsers. Search and the verified checkbox copy from it, while
     * whitelisting and unfollowing remove from both lists.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private ArrayList<InstagramUserSummary> mUsersSearch;
    List<Picture> mPictures;
    /**
     * Usernames to show; each is looked up in mapB, which removeUnfollowed also treats as keyed by
     * username.
     */
    Set<String> retained_copy;
    private Thread mThread;
    boolean refreshToggle;
    private SwipeRefreshLayout swipeView;
    Handler handler;
    /**
     * Remaining bulk quota as a decimal string, mirrored in preferences and parsed with
     * Integer.parseInt wherever it is used; "0" means the quota is spent and the cooldown timer
     * applies.
     */
    String remaining_users;
    /**
     * Each row tapped for a single unfollow adds its pk here as a string.
     */
    private ArrayList<String> selected_ids;
    CardView wheel;
    WhiteList myList;
    private MyPreferences mPrefs;
    private Instagram4Android instagram4Android;
    SwipeController swipeController = null;
    TextView tvEmpty;
    TextView tvEmpty1;
    /**
     * Starts empty in onAttach and is replaced by the application's shared maps in
     * createListeners.
     */
    private Map<String, InstagramUserSummary> mapA;
    private Map<String, InstagramUserSummary> mapB;
    private Map<String, InstagramUserSummary> mapC;
    /**
     * Starts true, so bulk tasks send nothing until the bulk button sets it false; actionCancel
     * sets it back to true.
     */
    boolean isCancel = true;
    Long myuserid;
    private Tracker mTracker;
    Button _cancelUnfollowButton;
    Button _unfollowAllButton;
    /**
     * 1800000 ms is 30 minutes; after each bulk unfollow the stored cooldown end becomes now plus
     * this value.
     */
    Long cooldownMillis = 1800000L;
    /**
     * Passed as the second AsyncTask parameter and compared with equals in doInBackground, which
     * selects the bulk branch for 1 and the single branch for anything else.
     */
    Integer MODE_MASS_UNFOLLOW = 1;
    Integer MODE_NORMAL_UNFOLLOW = 0;
    private int unfollowedCount = 0;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    View.OnClickListener onRemoveListener;
    private LinearLayout mAdView;
    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult followingResult;
    String mAuthToken;
    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    private String mQuery;
    private ArrayList<InstagramUserSummary> mUsersSave;

    /**
     * The token is stored in the arguments bundle under "AUTH_TOKEN", which the framework keeps
     * when it re-creates the fragment.
     */
    public static Fragment newInstance(String mAuthToken) {
        Fragment fragment = new FragmentUnfollowNormalView();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", mAuthToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The time is stored in whole seconds before the ad is shown, so the interval checked by
     * adRefresh counts from this moment.
     */
    private void interstitialUtil() {
        //showing interstitial
        String timeNow = String.valueOf(System.currentTimeMillis() / 1000L);
        mPrefs.setLastAdTime(timeNow);
        StartAppAd.showAd(mContext);
    }

    /**
     * The ad SDK's app id starts from the literal and is replaced by the remote "startapp_id"
     * setting whenever AppBrain's settings hold one.
     */
    private void startappInit() {
        AppBrain.init(mContext);
        AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID");
        String startApp_id = "YOUR_STARTAPP_APP_ID";
        if (AppBrain.getSettings().get("startapp_id") != null) {
            startApp_id = AppBrain.getSettings().get("startapp_id");
        }
        StartAppSDK.init(mContext, startApp_id, true);
        StartAppSDK.setUserConsent(mContext,
                "ACCESS_FINE_LOCATION",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
    }

    /**
     * Runs before onCreate and onCreateView, so mContext, mPrefs, the progress dialog, the
     * selected id list and the maps are all ready by the time the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        startappInit();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");
        mPrefs = MyPreferences.getInstance(mContext);
        // With no ad time stored, it is set one interval in the past so an ad is already due.
        // Example: now 10000 s and frequency 300 store 9700, and adRefresh fires once the clock
        // passes 10000.
        if(mPrefs.getLastAdTime().equals("")){
            int adFrequency= InstagramConstants.default_ad_frequency;
            Long currentSeconds=System.currentTimeMillis() / 1000L;
            try{
                // A missing remote value gives parseInt a null and a non-numeric one fails to
                // parse; both throw, and the constant default stays.
                adFrequency=Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
            }catch(Exception e){}
            mPrefs.setLastAdTime(String.valueOf(currentSeconds-adFrequency));
        }
        AppBrain.init(mContext);

        refreshToggle = true;
        selected_ids = new ArrayList<String>();
        mapA = new HashMap<String, InstagramUserSummary>();
        mapB = new HashMap<String, InstagramUserSummary>();
        mapC = new HashMap<String, InstagramUserSummary>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, with its lists and quota, when the activity is re-created; only the
        // view hierarchy is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * An index outside mUsers throws from get before any task is made. The network is checked here
     * as well as in unFollowUser, with a different toast when offline.
     */
    public void unfollowAPI(int position, int type) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            // The task takes the user at position now, and takes them off the lists once the
            // request has gone through.
            new UnfollowUser(mUsers.get(position)).execute(position, type);
        } else {
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    /**
     * Must run on the UI thread because it touches views. A non-empty mUsers gets a new adapter,
     * which picks up the row listeners assigned in onCreateView. An empty list shows the
     * no-followers text, which opens the store rating page when tapped, and hides the
     * bulk-unfollow bar.
     */
    private void setData() {
        MyLog.e("setData");
        pBar.setVisibility(View.GONE);
        if (mUsers != null && mUsers.size() > 0) {
            mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionRateUs();
                }
            });
            viewMass.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the id from the logged-in user held by the application. If reading it throws, the
     * stored id is used instead, and a stored 0 marks the user logged out and opens MainActivity
     * with isLogout set.
     */
    public void getSelf() {
        try {
            myuserid = AnalyticsApplication.getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
            if (myuserid == 0l) {
                Intent refresh = new Intent(getActivity(), MainActivity.class);
                mPrefs.setLoggedOut(true);
                refresh.putExtra("isLogout", true);
                startActivity(refresh);
            }
        }
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Any exception from unfollowAPI is printed and swallowed, so the row stays in place with no
     * message shown.
     */
    private void unFollowUser(int position, int mode) {
        if(CheckNetwork.isInternetAvailable(mContext)==true){
            try {
                unfollowAPI(position, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unfollowers_normal, container, false);
        mAdView = rootView.findViewById(R.id.ad_layout);
        viewMass = rootView.findViewById(R.id.mass_unfollow_layout);
        viewAd = rootView.findViewById(R.id.ad_layout);
        instagram4Android = AnalyticsApplication.getInstagram4Android();
        wheel = rootView.findViewById(R.id.pBar);
        _unfollowAllButton = rootView.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = rootView.findViewById(R.id.btn_cancel);
        tvEmpty = rootView.findViewById(R.id.no_users_test);
        tvEmpty1 = rootView.findViewById(R.id.no_users_test1);
        isVerifiedShow = rootView.findViewById(R.id.isVerifiedShow);
        isVerifiedShow.setVisibility(View.VISIBLE);
        searchView = rootView.findViewById(R.id.searchText);
        searchView.clearFocus();
        hideKeyboard();
        // Submit and change both rebuild mUsers from mUsersSpare, keeping users whose username or
        // full name contains the query, ignoring case. An empty query matches every user and
        // restores the full list. Returning false leaves the SearchView's default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mUsersSpare != null) {
                    mUsersSearch = new ArrayList<InstagramUserSummary>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (mUsersSpare.get(i).username.toLowerCase().contains(query.toLowerCase()) ||
                                mUsersSpare.get(i).full_name.toLowerCase().contains(query.toLowerCase())) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }
                    }
                    if (mUsers == null) {
                        mUsers = new ArrayList<InstagramUserSummary>();
                    }
                    mUsers.clear();
                    for (int i = 0; i < mUsersSearch.size(); i++) {
                        mUsers.add(mUsersSearch.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mUsersSpare != null) {
                    mUsersSearch = new ArrayList<InstagramUserSummary>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (mUsersSpare.get(i).username.toLowerCase().contains(newText.toLowerCase()) ||
                                mUsersSpare.get(i).full_name.toLowerCase().contains(newText.toLowerCase())) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }
                    }
                    if (mUsers == null) {
                        mUsers = new ArrayList<InstagramUserSummary>();
                    }
                    mUsers.clear();
                    for (int i = 0; i < mUsersSearch.size(); i++) {
                        mUsers.add(mUsersSearch.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        getSelf();
        // Loaded before createListeners starts the thread whose addNonFollower calls filter
        // against this whitelist.
        initWhiteList();
        createListeners();
        // setTimerDefault refills the quota when the stored cooldown end has passed, so setTimer
        // only starts a countdown if the quota is still "0" afterwards. Example: quota "0" with an
        // end 10 minutes ahead keeps "0" and starts the timer.
        remaining_users = mPrefs.getRemainingMassUnfollow();
        setTimerDefault(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
        viewMass.setVisibility(View.VISIBLE);
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
        }
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the quota spent, the alert explains the wait and the cancel button stays
                // grey, because there is nothing to cancel.
                if (!remaining_users.equals("0")) {
                    // Every task in the loop is created before any removal can run on the UI
                    // thread. Positions 0 to n-1 therefore capture the first n rows as they were
                    // at the click.
                    isCancel = false;
                    // One task for each of the first rows. The count is capped by both the list
                    // size and the quota. With 120 users and a quota of "50", 50 tasks are queued.
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
                        unFollowUser(i, MODE_MASS_UNFOLLOW);
                    }
                    // Green marks the cancel button as active while the queued tasks run.
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
            }
        });
        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionCancel();
            }
        });
        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLayoutManager);
        // mUsers is created only when missing, so a retained instance keeps its list object and
        // the adapter below wraps that same list.
        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
            mUsersSpare = new ArrayList<InstagramUserSummary>();
        }
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);
        // A right swipe saves the row's user to the whitelist and removes it from mUsers. remove
        // returns that user, which is then removed from mUsersSpare as well. A stale position or
        // any other failure is logged and reported with a toast.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                try {
                    MyLog.e("whitelist position:", String.valueOf(position));
                    addWhiteList(mUsers.get(position));
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.whitelist_action) + mUsers.get(position).full_name);
                    mUsersSpare.remove(mUsers.remove(position));
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                }
            }
        });
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mListView);
        // Hands the list canvas to the SwipeController on every list draw so it can paint the
        // swipe action.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
        // Same view id as wheel, so setData and hideWheel both hide this one progress view.
        pBar = rootView.findViewById(R.id.pBar);
        mAdView.setVisibility(View.GONE);

        // The row index comes from the view tag stored under the R.string.app_name key. A parse or
        // index error is logged and shown as a toast, and a failure of that toast is itself
        // ignored.
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int position = Integer.valueOf(view.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(position);
                    selected_ids.add(String.valueOf(mUsers.get(position).pk));
                    unFollowUser(position, MODE_NORMAL_UNFOLLOW);
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed_try));
                    } catch (Exception e1) {
                    }
                }
            }
        };

        // Uses the same tag key as the remove listener and opens the tapped user's profile by
        // username.
        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.valueOf(view.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());
            }
        };

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Non Followers Page v2 app.follow");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set("UsersPage", "Users Page")
                .build());
        return rootView;
    }

    /**
     * Acts only while a bulk run is active (isCancel false) and the button is not showing the
     * quota-spent warning. Setting isCancel stops queued tasks that have not yet started. The
     * dialog closes on a fixed 1.5 second delay, not when any task ends.
     */
    private void actionCancel() {
        if (!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel) {
            _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;
            final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            pd.setMessage("Cancelling");
            pd.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Compares the stored cooldown end with the current time. Once it has passed, the quota is
     * refilled from the unfollow_mass_number resource in both preferences and remaining_users, and
     * the buttons are restored. Example: an end 1000 ms ago gives remaining -1000 and a reset; an
     * end equal to now gives 0 and no reset. Unlike setTimer, it starts no countdown and does not
     * set the unfollow button's label.
     */
    private void setTimerDefault(Long targetMillis) {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + targetMillis);
        Long remaining = targetMillis - c.getTimeInMillis();
        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);
            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users=getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }

    /**
     * When the end has passed, this does the same reset as setTimerDefault and also sets the label
     * to min(list size, quota). Otherwise it counts down the remaining milliseconds with a tick
     * every second.
     */
    private void setTimer(Long targetMillis) {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + targetMillis);
        Long remaining = targetMillis - c.getTimeInMillis();
        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);
            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users=getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                    Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " +
                    getResources().getString(R.string.unfollow_first_50_suffix));
        } else {
            countDownTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 754000 ms left gives min 12 and sec 34, shown as 12:34; 65000 ms
                    // gives 1 and 5, shown as 01:05. Minutes wrap at 60, so only the minutes past
                    // a whole hour are shown.
                    int sec = ((int) (millisUntilFinished / 1000)) % 60;
                    int min = (int) (millisUntilFinished / (60 * 1000) % 60);
                    if ((sec < 10) && (min < 10)) {
                        _unfollowAllButton.setText(String.format("0%d:0%d", min, sec));
                    } else if (sec < 10) {
                        _unfollowAllButton.setText(String.format("%d:0%d", min, sec));
                    } else if (min < 10) {
                        _unfollowAllButton.setText(String.format("0%d:%d", min, sec));
                    } else {
                        _unfollowAllButton.setText(String.format("%d:%d", min, sec));
                    }
                    // getResources throws while the fragment is not attached; the colour change is
                    // then skipped.
                    try {
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.red));
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFinish() {
                    // Skipped while the fragment is not attached, since getResources would throw.
                    // Otherwise the quota is refilled and both buttons go back to their ready
                    // state.
                    if (isAdded()) {
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                        Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " +
                                        getResources().getString(R.string.unfollow_first_50_suffix));
                            }
                        });
                    }
                }
            }.start();
        }
    }

    // Cancelled with the view; onCreateView starts it again while the quota is still "0".
    private CountDownTimer countDownTimer;

    /**
     * Loads the whitelist stored under the user's full name, or starts an empty one if none is
     * stored.
     */
    private void initWhiteList() {
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<InstagramUserSummary>();
        } else {
            list = myList.getiSummary();
        }
    }

    /**
     * Saves the whole whitelist after every addition, so each swipe is stored at once; a user
     * already present is appended again.
     */
    private void addWhiteList(InstagramUserSummary mInstagramUserSummary) {
        list.add(mInstagramUserSummary);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
    }

    /**
     * Takes mapA, mapB and the username set from the application. A null set marks the user logged
     * out and opens MainActivity instead of loading the list.
     */
    private void createListeners() {
        mapA = AnalyticsApplication.getMapA();
        mapB = AnalyticsApplication.getMapB();
        retained_copy = AnalyticsApplication.getRetained_copy_following();
        if (retained_copy == null) {
            Intent refresh = new Intent(getActivity(), MainActivity.class);
            mPrefs.setLoggedOut(true);
            refresh.putExtra("isLogout", true);
            startActivity(refresh);
        } else {
            // The list is built off the main thread. setData and the button label are posted back
            // to the UI thread because they touch views. A retained instance still holds the
            // users of its last view; they are loaded again.
            removeAllChild();
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }

        // Checked shows only users whose is_verified is false; unchecked restores all users. Both
        // rebuild mUsers from mUsersSpare and ignore any search text, so toggling replaces a
        // searched list with the full filtered one.
        isVerifiedShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUsers != null && mUsersSpare != null) {
                    mUsers.clear();
                    if (isChecked) {
                        for (int i = 0; i < mUsersSpare.size(); i++) {
                            if (!mUsersSpare.get(i).is_verified) {
                                mUsers.add(mUsersSpare.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < mUsersSpare.size(); i++) {
                            mUsers.add(mUsersSpare.get(i));
                        }
                    }
                    if (mUsers.size() > 0) {
                        tvEmpty.setVisibility(View.GONE);
                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows an interstitial only when more than the interval, in whole seconds, has passed since
     * the stored ad time. Example: last 1000 and interval 300 show nothing at 1300 and an ad at
     * 1301.
     */
    private void adRefresh() {
        //for StartApp
        Long currentSeconds = System.currentTimeMillis() / 1000L;
        Long lastAdSeconds = Long.parseLong(mPrefs.getLastAdTime());
        int adFrequency= InstagramConstants.default_ad_frequency;
        try{
            adFrequency=Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
        }catch(Exception e){}
        MyLog.e("temp", String.valueOf(adFrequency));
        if(currentSeconds.compareTo(lastAdSeconds+adFrequency)>0){
            interstitialUtil();
        }
    }

    public void hideKeyboard() {
    }

    private int getPosition(String iId) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (iId.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs on mThread for each username. It creates the lists if they are missing, then appends
     * the user to both unless its pk equals the fixed constant or it is whitelisted. A null
     * summary from mapB throws at the pk read, and the caller logs it.
     */
    public void addNonFollower(InstagramUserSummary mInstagramUserSummary) {
        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
        }
        if (mUsersSpare == null) {
            mUsersSpare = new ArrayList<InstagramUserSummary>();
        }
        if ((mInstagramUserSummary.pk == 3687519097l)||(!isNotWhiteList(mInstagramUserSummary))) {
        } else {
            mUsersSpare.add(mInstagramUserSummary);
            mUsers.add(mInstagramUserSummary);
        }
    }

    /**
     * Linear scan by pk over the loaded whitelist. If the scan throws, for example because list is
     * null, the user counts as not whitelisted and is shown.
     */
    private boolean isNotWhiteList(InstagramUserSummary mInstagramUserSummary) {
        try {
            for (InstagramUserSummary white : list) {
                if (white.pk == mInstagramUserSummary.pk) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Empties both lists in place so the adapter shows no leftover rows before the thread refills
     * them. It expects mUsersSpare to exist whenever mUsers does.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * mThread stays null when createListeners took the logout branch. interrupt then throws, and
     * the catch still dismisses the dialog and calls super, which the framework requires.
     */
    @Override
    public void onDetach() {
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDetach();
        }

    }

    /**
     * The timer is cancelled first so no tick writes to the buttons of the view being torn down. A
     * null mThread is handled as in onDetach.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDestroyView();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDestroyView();
        }

    }

    /**
     * Reached from the empty-list text set up in setData.
     */
    private void actionRateUs() {
        try {
            // The first attempt opens the store app's page for the running package. If that throws,
            // it opens the store's web page for the package name from resources.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(rateIntent);
        }
    }

    @Override
    public void onRefresh() {

        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * Uses the Material alert theme on Lollipop and later and the default theme before it. The OK
     * button only closes the dialog.
     */
    public void giveAlert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_unfollow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * This runs on the task's background thread, so the network login here is allowed. It replaces
     * the shared client in the application state with the newly logged-in one before the retry is
     * sent. Only a retried mass unfollow takes from the mass quota.
     */
    private void tryRelogin(InstagramUserSummary user, int mode) {
        // Log in again with the stored credentials and retry the unfollow
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).
                password(mPrefs.getPassword()).build();
        // The field now holds the newly logged-in client, so tasks that start later in this
        // fragment also send through it.
        instagram4Android.setup();
        try {
            instagram4Android.login();
            mCurrentUser = user;
            AnalyticsApplication.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramUnfollowRequest(user.pk));
            isUnfollowed = true;
            removeUnfollowed(user);
            // Example: quota "12" becomes "11" and is written to preferences. This path does not
            // move the cooldown end or refresh the button label.
            if (mode == MODE_MASS_UNFOLLOW) {
                remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                mPrefs.setRemainingMassUnfollow(remaining_users);
            }
        } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception e1) {
                    }
                    actionCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent refresh = new Intent(mContext, MainActivity.class);
                        startActivity(refresh);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus();
    }

    /**
     * Runs on mThread. Each username in the set is looked up in mapB and passed to addNonFollower,
     * and a failure for one name is logged while the loop moves on to the next. The UI update is
     * posted only after the loop, so the list appears in one step.
     */
    class mRunnableSetData implements Runnable {

        @Override
        public void run() {
            for (String user : retained_copy) {
                try {
                    addNonFollower(mapB.get(user));
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                }
            }
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
                    try {
                        // The label shows min(list size, quota); 30 users with quota "50" shows
                        // 30. If the stored quota does not parse, the raw stored string is shown
                        // instead.
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " +
                                getResources().getString(R.string.unfollow_first_50_suffix));
                    } catch (Exception e) {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                mPrefs.getRemainingMassUnfollow() + " " +
                                getResources().getString(R.string.unfollow_first_50_suffix));
                    }
                }
            });
        }
    }

    /**
     * Takes an unfollowed user off the lists and mapB on the UI thread, where the adapter and the
     * search read them.
     */
    private void removeUnfollowed(final InstagramUserSummary user) {
        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUsers.remove(user);
                mUsersSpare.remove(user);
                // The map is keyed by username, and the updated map is written back to the
                // application state.
                mapB.remove(user.username);
                AnalyticsApplication.setMapB(mapB);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One task per unfollow. execute runs AsyncTasks one after another on the default serial
     * executor, so a bulk run sends its requests in order with a pause before each.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {

        /**
         * Fixed when the task is built, so the task unfollows this user even if rows shift before
         * it runs.
         */
        private final InstagramUserSummary mUser;

        UnfollowUser(InstagramUserSummary user) {
            mUser = user;
        }

        /**
         * onPreExecute runs inside execute on the calling thread, so in a bulk run every task's
         * reset and wheel display happen at the click, before any background work starts.
         */
        @Override
        protected void onPreExecute() {
            isUnfollowed = false;
            showWheel();
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // params[1] is the mode. MODE_MASS_UNFOLLOW takes this branch and any other
                // value is a single unfollow. params[0] is the index in mUsers that mUser was
                // taken from.
                if (MODE_MASS_UNFOLLOW.equals(params[1])) {
                    // The cancel flag and the quota are read when each queued task starts.
                    // Cancelling, or a spent quota, stops the tasks that have not started yet.
                    // Unfollows already sent stay done.
                    if (!isCancel && !remaining_users.equals("0")) {
                        // nextInt(1000) gives 0 to 999, so each bulk unfollow waits 100 to 1099 ms
                        // before it sends.
                        Integer randomNum = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomNum);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Set so that onPostExecute's toast can name this user.
                        mCurrentUser = mUser;
                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                        isUnfollowed = true;
                        removeUnfollowed(mCurrentUser);
                        // Show the empty state once the list is empty
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                                if (mUsers.size() == 0) {
                                    setData();
                                }
                            }
                        });
                        // Lowers the quota by one, for example from "50" to "49", and stores it at
                        // once so the count holds across restarts.
                        remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                        mPrefs.setRemainingMassUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +
                                        Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " +
                                        getResources().getString(R.string.unfollow_first_50_suffix));
                                // Each bulk unfollow moves the cooldown end to 30 minutes after
                                // itself. At "0", the alert appears, and the cancel button shows
                                // the warning text, which also makes actionCancel ignore it. The
                                // countdown then starts from the stored end.
                                mPrefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + cooldownMillis, mPrefs.getUserName());
                                if (remaining_users.equals("0")) {
                                    giveAlert();
                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + cooldownMillis);
                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
                                }
                            }
                        });
                    } else {
                        // Nothing was sent, so onPostExecute shows no toast for this task.
                        isUnfollowed = false;
                    }
                } else {
                    // A single unfollow ignores both the cancel flag and the quota and leaves the
                    // cooldown unchanged.
                    mCurrentUser = mUser;
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                    isUnfollowed = true;
                    removeUnfollowed(mCurrentUser);
                }
            } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
                // These three errors are followed by a login with the stored credentials and one
                // retry for the same user. Any other error just leaves the user in the list.
                isUnfollowed = false;
                tryRelogin(mUser, params[1]);
            } catch (Exception e) {
                isUnfollowed = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the UI thread. On success it toasts the unfollowed user's name and shows the
         * empty state when the list is now empty. The shared wheel is hidden in every case, so in
         * a bulk run the first task to finish hides it while later tasks are still queued.
         */
        @Override
        protected void onPostExecute(String result) {
            mAdapter.notifyDataSetChanged();
            if (isUnfollowed) {
                try {
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.unfollowed_toast) + " " + mCurrentUser.full_name);
                } catch (Exception e) {
                }
                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                if (mUsers.size() == 0) {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                }
            }
            hideWheel();
        }
    }

}
