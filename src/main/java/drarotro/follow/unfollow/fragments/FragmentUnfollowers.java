/*
 * Shows a list and a swipeable card stack of users taken from application-wide data, and lets the
 * user unfollow them one at a time, in a quota-limited mass run, or move them to a saved
 * whitelist. onAttach sets up preferences, ad SDKs and maps. onCreateView wires the views and
 * restores the mass quota and cooldown, and createListeners starts a worker thread that fills
 * mUsers and mUsersSpare and then posts setData, setup and reload to the UI thread. mUsers is the
 * one list that the row adapter, the cards and every position-based action index into, while
 * mUsersSpare holds the unfiltered set that search and the verified filter copy from. Each
 * unfollow is an UnfollowUser AsyncTask that reports through the shared isUnfollowed and
 * mCurrentUser fields and falls back to tryRelogin on network or parsing failures.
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
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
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
import drarotro.follow.unfollow.cardview.TouristSpot;
import drarotro.follow.unfollow.cardview.TouristSpotCardAdapter;
import drarotro.follow.unfollow.requests.InstagramUnfollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

/**
 * Retained fragment that needs an ActivityNonFollowers host: several callbacks cast mContext to it
 * to reach runOnUiThread and the application tracker, and any other host throws ClassCastException
 * there.
 */
public class FragmentUnfollowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    /**
     * The list that the row adapter and the card stack show. Filters clear and refill this same
     * object rather than replace it, so the adapter keeps seeing it. Positions from rows, cards
     * and the mass loop are all indexes into it.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    /**
     * Unfiltered copy of every loaded user. Search and the verified filter rebuild mUsers from it,
     * and removeUnfollowed drops users from it so they do not come back on the next filter.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private ArrayList<InstagramUserSummary> mUsersSearch;
    private ArrayList<InstagramUserSummary> mUsersSave;
    /**
     * createListeners replaces mapA and mapB with the application's maps. mapB is read with the
     * keys of retained_copy, and its entries are removed by username after an unfollow.
     */
    private Map<String, InstagramUserSummary> mapA;
    private Map<String, InstagramUserSummary> mapC;
    private Map<String, InstagramUserSummary> mapB;

    private AdapterList mAdapter;
    private LinearLayout mAdView;
    private CheckBox isVerifiedShow;
    private ProgressBar progressBar;
    CardView wheel;

    private SwipeRefreshLayout swipeView;
    Handler handler;

    private InstagramUserSummary mCurrentUser;
    private View pBar;
    private boolean isFollowedByDataDone, isFollowingDataDone;
    private TextView tvEmpty, tvEmpty1;

    private Tracker mTracker;
    private Thread mThread;
    private MyPreferences mPrefs;
    private Instagram4Android instagram4Android;
    /**
     * Written by doInBackground and tryRelogin and read in onPostExecute. Because all tasks share
     * this one field, it holds whatever the task that wrote last left there.
     */
    boolean isUnfollowed = false;
    private RecyclerView mListView;
    private View viewMass;
    private View viewAd;
    View mainView;
    SearchView searchView;
    private TouristSpotCardAdapter adapter;
    Button _unfollowAllButton, _cancelUnfollowButton;
    boolean refreshToggle;
    String mAuthToken;
    private String mQuery;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;

    SwipeController swipeController = null;
    /**
     * Remaining mass-unfollow quota as a decimal string, mirrored in preferences. "0" means spent,
     * which blocks the unfollow-all button and starts the cooldown. Each successful mass unfollow
     * lowers it by one, e.g. "50" to "49".
     */
    String remaining_users;
    /**
     * True while no mass run is active. The unfollow-all button sets it false before queuing
     * tasks, and actionCancel sets it back so queued tasks skip their request.
     */
    boolean isCancel = true;
    /**
     * 1,800,000 ms is 30 minutes (1,800,000 / 60,000). Each mass unfollow sets the cooldown end to
     * the current time plus this value.
     */
    Long cooldownMillis = 1800000L;
    WhiteList myList;
    /**
     * Whitelisted users; this is the same list object that myList holds. isNotWhiteList searches
     * it, and addWhiteList appends to it and saves myList.
     */
    List<InstagramUserSummary> list;
    /**
     * Holds, as strings, the pks of users removed with a row's button; the shown code only ever
     * appends to it.
     */
    private ArrayList<String> selected_ids;

    /**
     * Passed as the second AsyncTask parameter, which doInBackground compares against
     * MODE_MASS_UNFOLLOW.
     */
    Integer MODE_MASS_UNFOLLOW = 1;
    Integer MODE_NORMAL_UNFOLLOW = 0;

    private int unfollowedCount = 0;
    private ProgressDialog pDialog;

    EditText mText;
    private CardStackView cardStackView;
    InstagramGetUserFollowersResult followingResult, followersResult;
    Set<String> retained_copy;
    List<Picture> mPictures;

    View.OnClickListener onOpenProfileListener;
    View.OnClickListener onRemoveListener;

    /**
     * Creates the fragment with the token stored in its arguments under the key AUTH_TOKEN.
     */
    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentUnfollowers();
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", authToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Records the current time in whole seconds as the last ad time, then shows an interstitial
     * ad. For example, 5,000,123 ms is stored as "5000".
     */
    private void interstitialUtil() {
        String lastAdDate = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        mPrefs.setLastAdTime(lastAdDate);
        StartAppAd.showAd(mContext);

    }

    /**
     * Sets up both ad SDKs. The ad id comes from AppBrain's remote settings when that key exists
     * and otherwise from a fixed literal. Consent is recorded with the current time, and the
     * splash ad is turned off.
     */
    private void startappInit() {

        AppBrain.init(mContext);
        AppBrain.addTestDevice("TEST_DEVICE_ID");


        String startapp_id;

        if (AppBrain.getSettings().get("startapp_id") != null) {
            startapp_id = AppBrain.getSettings().get("startapp_id");
        } else startapp_id = "STARTAPP_APP_ID";
        StartAppSDK.init(mContext, startapp_id, true);
        StartAppSDK.setUserConsent(mContext,
                "ACCESS_FINE_LOCATION",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();

    }

    /**
     * Runs before onCreateView, so the fields set here, above all the preferences, already exist
     * when the view is built. mapA and mapB get fresh maps here, but createListeners later swaps
     * in the application's maps; mapC keeps the one made here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        startappInit();

        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getResources().getString(R.string.wait));

        mPrefs = MyPreferences.getInstance(mContext);
        // With no stored ad time, the value stored is now minus the ad interval; for example, now
        // 10,000 s and an interval of 600 s store "9400". A missing or non-numeric remote setting
        // makes parseInt throw, and the empty catch keeps the default interval.
        if (mPrefs.getLastAdTime().equals("")) {
            Long timeNow = System.currentTimeMillis() / 1000;
            int ad_frequency_default = InstagramConstants.default_ad_frequency;
            try {

                ad_frequency_default = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));

            } catch (Exception e) {
            }


            mPrefs.setLastAdTime(Long.valueOf(timeNow - ad_frequency_default).toString());
        }
        AppBrain.init(mContext);
        refreshToggle = true;

        selected_ids = new ArrayList<String>();

        mapA = new HashMap<>();
        mapB = new HashMap<>();
        mapC = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and fields such as mUsers and the quota, across configuration
        // changes. The view is still torn down and rebuilt, and createListeners handles that by
        // clearing and reloading the lists.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * The task takes the user at position now, whatever mUsers holds by the time it runs.
     */
    public void unfollowAPI(int position, int mode) throws IOException {
        // mUsers.get(position) runs here on the calling thread, so an out-of-range position throws
        // IndexOutOfBoundsException to the caller before any task exists.
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new UnfollowUser(mUsers.get(position)).execute(position, mode);
        } else {
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    /**
     * Runs on the UI thread. A non-empty mUsers gets a new adapter wired to the remove and
     * open-profile listeners, replacing the one made in onCreateView. An empty one hides the mass
     * panel and shows a message that opens the store rating page when tapped.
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
                public void onClick(View v) {
                    actionRateUs();
                }
            });
            viewMass.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }
    }

    Long myuserid;

    /**
     * Takes the user id from the logged-in user held by the application. If that throws, the id
     * saved in preferences is used instead; 0 there means no saved session, so the app is marked
     * logged out and MainActivity is started with isLogout. This method still returns normally
     * afterwards.
     */
    public void getSelf() {
        try {
            myuserid = AnalyticsApplication.getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
            if (myuserid == 0) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                mPrefs.setLoggedOut(true);
                i.putExtra("isLogout", true);
                startActivity(i);
            }
        }
    }

    /**
     * wheel and pBar are looked up from the same view id, so this method and setData's hiding of
     * pBar act on one view.
     */
    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Entry point for row buttons and the mass loop. When offline it shows a toast here. Otherwise
     * any exception from unfollowAPI, including one from a bad position, is printed and dropped,
     * so one failure does not stop the rest of the mass loop.
     */
    private void unFollowUser(int position, int mode) {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            try {
                unfollowAPI(position, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order matters: getSelf and initWhiteList run before createListeners, because the worker
     * it starts filters users through the whitelist. The worker posts its UI work with
     * runOnUiThread from another thread, so that work is queued and runs only after this method
     * returns, when mListView, pBar and the listeners below already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unfollowers, container, false);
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


        mainView = rootView;
        searchView.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Rebuilds mUsers from mUsersSpare on each submit, matching the lower-cased
                // username or full name against the lower-cased query. mUsers is refilled in
                // place so the adapter built from it sees the change. Submit also rebuilds the
                // card stack.
                if (mUsersSpare != null) {
                    mUsersSearch = new ArrayList<InstagramUserSummary>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {

                        if ((mUsersSpare.get(i)).username.toLowerCase().contains(query.toLowerCase()) || (mUsersSpare.get(i)).full_name.toLowerCase().contains(query.toLowerCase())) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }

                    }
                    if (mUsers == null) {
                        mUsers = new ArrayList<>();
                    }
                    mUsers.clear();
                    for (int i = 0; i < mUsersSearch.size(); i++) {
                        mUsers.add(mUsersSearch.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                reload();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Applies the same filter as on submit, but on every keystroke. An empty query
                // matches every user because contains("") is true. Only the list is refreshed
                // here, not the cards.
                if (mUsersSpare != null) {
                    mUsersSearch = new ArrayList<InstagramUserSummary>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {

                        if ((mUsersSpare.get(i)).username.toLowerCase().contains(newText.toLowerCase()) || (mUsersSpare.get(i)).full_name.toLowerCase().contains(newText.toLowerCase())) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }

                    }
                    if (mUsers == null) {
                        mUsers = new ArrayList<>();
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
        initWhiteList();
        createListeners();

        // Restores the quota, then setTimerDefault resets it if the saved cooldown end has passed.
        // For example, an end of 1,000 ms and a current time of 2,000 ms give -1,000, so the quota
        // goes back to the resource number. setTimer starts the countdown only if the quota is
        // still "0" after that.
        remaining_users = mPrefs.getRemainingMassUnfollow();
        setTimerDefault(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
        }
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!remaining_users.equals("0")) {
                    isCancel = false;
                    // Queues min(list size, remaining quota) tasks, one for each of the first
                    // positions. For example, 12 listed users and a quota of "50" queue 12 tasks.
                    // AsyncTask.execute runs them one after another on the default serial
                    // executor, so they never overlap.
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
                        unFollowUser(i, MODE_MASS_UNFOLLOW);
                    }
                    // Green marks the cancel button as active while the mass run is queued.
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }


            }
        });

        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCancel();
            }
        });
        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);

        if (mUsers == null) {
            mUsers = new ArrayList<>();
            mUsersSpare = new ArrayList<>();
        }


        // This adapter receives onRemoveListener and onOpenProfileListener while they are still
        // null, because they are assigned further down. setData later builds a new adapter with
        // the assigned listeners.
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);

        mListView.setAdapter(mAdapter);

        // A right swipe on a row whitelists that user. The user stays in mUsers and is only left
        // out when the users are next loaded, since addNonFollower skips whitelisted users.
        swipeController = new SwipeController(new SwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {
                try {
                    MyLog.e("whitelist position:", String.valueOf(position));
                    addWhiteList(mUsers.get(position));
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                }

            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mListView);

        // Lets swipeController paint on the list canvas on every draw pass of the RecyclerView.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        pBar = rootView.findViewById(R.id.pBar);

        mAdView.setVisibility(View.GONE);


        // Reads the row index from the view tag kept under the key R.string.app_name. A missing
        // tag or stale index throws into the catch, which logs it and shows a toast. The inner try
        // guards getResources in case the fragment is no longer attached.
        onRemoveListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    int index = Integer.valueOf(view.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(index);

                    selected_ids.add(String.valueOf(mUsers.get(index).pk));

                    unFollowUser(index, MODE_NORMAL_UNFOLLOW);


                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                    } catch (Exception e1) {
                    }
                }
            }
        };

        // Uses the same index lookup as onRemoveListener, but without a catch, and opens the
        // tapped user's profile.
        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(index);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());
            }
        };


        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Swipe Non Followers Page v2 app.follow");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("UsersPage", "Users Page").build());
        return rootView;
    }

    /**
     * Does nothing unless a mass run is active and the cancel button is not showing the
     * quota-spent warning. It only flips isCancel, so the dialog closes after a fixed 1,500 ms
     * whether or not a task is still running.
     */
    private void actionCancel() {
        if (!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel) {
            _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;
            final ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pd.setMessage(getResources().getString(R.string.cancelling));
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
     * Resets the quota and button styles when the saved cooldown end lies in the past; unlike
     * setTimer, it sets no label and starts no countdown. A target exactly equal to now gives 0,
     * which is not below 0, so nothing changes.
     */
    private void setTimerDefault(Long targetMillis) {

        Calendar cal = Calendar.getInstance();
        MyLog.e("current timer:" + cal.getTimeInMillis());
        MyLog.e("set  timer:" + targetMillis);
        Long remaining = targetMillis - cal.getTimeInMillis();

        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);

            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));

        }
    }

    /**
     * If the cooldown end has passed, resets the quota at once, as setTimerDefault does, and also
     * sets the label. Otherwise it counts down to the end once per second, showing minutes and
     * seconds on the unfollow-all button.
     */
    private void setTimer(Long targetMillis) {
        Calendar cal = Calendar.getInstance();
        MyLog.e("current timer:" + cal.getTimeInMillis());
        MyLog.e("set  timer:" + targetMillis);
        final Long remaining = targetMillis - cal.getTimeInMillis();

        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);

            mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
        } else {
            countDownTimer = new CountDownTimer(remaining, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: 125,000 ms left is 125 seconds, so minutes 2 and seconds 5, shown
                    // as "02:05". Minutes are taken modulo 60, so 3,725,000 ms (62 min 5 s) also
                    // shows "02:05". The four branches only pad each part to two digits.
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    if (seconds < 10 && minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:0%d", minutes, seconds));
                    } else if (seconds < 10) {
                        _unfollowAllButton.setText(String.format("%d:0%d", minutes, seconds));
                    } else if (minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:%d", minutes, seconds));
                    } else {
                        _unfollowAllButton.setText(String.format("%d:%d", minutes, seconds));
                    }
                    try {
                        // The catch covers getResources throwing once the fragment is detached
                        // while the timer is still ticking.
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.red));

                    } catch (Exception e) {

                    }

                }

                public void onFinish() {
                    // getResources needs an attached fragment, so the reset is skipped if the
                    // timer ends after detaching. The quota then stays "0" until setTimerDefault
                    // sees the passed end on the next view.
                    if (isAdded()) {
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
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
     * Loads the whitelist saved under the user's full name. If none is saved, a new empty
     * WhiteList and list are created, so a first-time user still gets a non-null list.
     */
    private void initWhiteList() {
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<InstagramUserSummary>();
        } else
            list = myList.getiSummary();

    }

    /**
     * Appends without checking for duplicates, then saves the whole whitelist again under the
     * full-name key. Whitelisting does not remove the user from mUsers or the cards.
     */
    private void addWhiteList(InstagramUserSummary ums) {
        list.add(ums);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.whitelist_action) + ums.full_name);
    }


    /**
     * Loads the users and hooks up the verified filter. A null retained set from the application
     * is treated as a lost session: the app is marked logged out, MainActivity is started, and no
     * worker thread is started here.
     */
    private void createListeners() {
        mapA = AnalyticsApplication.getMapA();
        mapB = AnalyticsApplication.getMapB();
        retained_copy = AnalyticsApplication.getRetained_copy_following();
        if (retained_copy == null) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            mPrefs.setLoggedOut(true);
            i.putExtra("isLogout", true);
            startActivity(i);
        } else {
            // A retained instance still holds the users of its last view; they are loaded again.
            removeAllChild();
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }

        isVerifiedShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUsers != null) {
                    mUsers.clear();
                }
                // Checked shows only unverified accounts; unchecked restores the full set from
                // mUsersSpare. mUsers is cleared and refilled rather than reassigned because it is
                // the list object passed to the adapter. The cards are rebuilt from it, as after a
                // search, so that a card's index still finds its user.
                if (isChecked) {

                    if ((mUsersSpare != null) && (mUsers != null)) {
                        for (int i = 0; i < mUsersSpare.size(); i++) {
                            if (!(mUsersSpare.get(i).is_verified)) {
                                mUsers.add(mUsersSpare.get(i));
                            }
                        }
                    }
                } else {

                    if ((mUsersSpare != null) && (mUsers != null)) {
                        for (int i = 0; i < mUsersSpare.size(); i++) {
                            mUsers.add(mUsersSpare.get(i));
                        }
                    }
                }

                if (mUsers != null) {
                    if (mUsers.size() > 0) {
                        tvEmpty.setVisibility(View.GONE);
                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }
                mAdapter.notifyDataSetChanged();
                reload();
            }
        });

    }

    /**
     * Runs on a worker thread. Each key of retained_copy is looked up in mapB. A key with no entry
     * makes addNonFollower throw on the null summary; that is logged and skips only that user.
     * setData, the card stack and the button label are then posted to the UI thread, since views
     * may only be touched there.
     */
    class mRunnableSetData implements Runnable {

        @Override
        public void run() {

            // addNonFollower appends to mUsers and mUsersSpare from this worker thread; the
            // adapters are rebuilt only afterwards, by the posted runnable.
            Iterator<String> iterator = retained_copy.iterator();
            while (iterator.hasNext()) {
                String current = iterator.next();
                try {
                    addNonFollower(mapB.get(current));
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                }
            }
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();


                    setup(mainView);
                    reload();

                    try {

                        // The label shows min(listed users, quota); for example, 12 users and a
                        // quota of "50" give 12. If the saved quota is not a number, parseInt
                        // throws and the catch shows the raw saved value instead.
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    } catch (Exception e) {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + mPrefs.getRemainingMassUnfollow() + " " + getResources().getString(R.string.unfollow_first_50_suffix));

                    }
                }
            });
        }
    }

    private int getPosition(String pk) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (pk.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Puts the user into both mUsers and mUsersSpare as the same object, except for whitelisted
     * users and the one fixed pk compared below. A null user throws NullPointerException on
     * user.pk, which the caller catches.
     */
    public void addNonFollower(InstagramUserSummary user) {
        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }
        if (mUsersSpare == null) {
            mUsersSpare = new ArrayList<>();
        }
        if ((user.pk != 3687519097L) && (isNotWhiteList(user))) {
            mUsersSpare.add(user);
            mUsers.add(user);

        }
    }

    /**
     * Scans the whitelist linearly by pk. Any exception, such as list being null, counts as not
     * whitelisted, so the user is shown.
     */
    private boolean isNotWhiteList(InstagramUserSummary user) {
        try {
            for (InstagramUserSummary ums : list) {
                if (ums.pk == user.pk) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Clears both lists in place, keeping the objects the adapter holds, so users from the
     * previous view are not added twice when the worker loads them again.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes an unfollowed user off mUsersSpare and mapB on the UI thread, where the search reads
     * them. mUsers keeps the user, since each card finds its user there by index.
     */
    private void removeUnfollowed(final InstagramUserSummary user) {
        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUsersSpare.remove(user);
                mapB.remove(user.username);
                AnalyticsApplication.setMapB(mapB);
            }
        });
    }

    /**
     * Each task unfollows one user, mUser. The isUnfollowed field carries the result from
     * doInBackground to onPostExecute.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {

        private final InstagramUserSummary mUser;

        /**
         * The user is fixed when the task is created, so later refills of mUsers by search or
         * filter do not change who this task unfollows, even if the position passed to execute no
         * longer points at this user.
         */
        UnfollowUser(InstagramUserSummary user) {
            mUser = user;
        }


        /**
         * Runs on the UI thread after each task. The toast names mCurrentUser, which other tasks
         * also write, so in a mass run it names whichever user was set last. Because this is
         * already the UI thread, runOnUiThread runs setData at once, which shows the empty
         * message.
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


        @Override
        protected void onPreExecute() {
            isUnfollowed = false;
            showWheel();

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


        /**
         * Runs off the UI thread, so any UI work from here goes through runOnUiThread. params[0]
         * is the position in mUsers that mUser was taken from and params[1] is the mode: 1 for
         * mass and 0 for a single unfollow. A stream reset, socket timeout or JSON mapping failure
         * hands the same user to tryRelogin for one retry with a fresh session. Any other
         * exception just leaves isUnfollowed false.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Integer.equals compares values, so params[1], boxed from the int mode, matches
                // MODE_MASS_UNFOLLOW whenever it is 1.
                if (MODE_MASS_UNFOLLOW.equals(params[1])) {
                    // isCancel and the quota are read when each queued task starts. Pressing
                    // cancel, or a spent quota, therefore skips every mass task that has not
                    // begun, while a task already past this check still completes.
                    if (!isCancel && !remaining_users.equals("0")) {

                        // nextInt(1000) gives 0 to 999, so each mass unfollow waits 100 to 1,099
                        // ms before its request; a draw of 437, for example, becomes a 537 ms
                        // pause.
                        Integer randomNum = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomNum);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mCurrentUser = mUser;
                        // If sendRequest throws, the lines below are skipped, so neither the flag,
                        // the lists nor the quota change for this user.
                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                        isUnfollowed = true;
                        removeUnfollowed(mCurrentUser);
                        MyLog.e("Size:" + String.valueOf(mUsers.size()));
                        if (mUsers.size() == 0) {
                            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();
                                }
                            });
                        }
                        // The quota is lowered on the worker thread and saved, e.g. "50" becomes
                        // "49". The UI runnable below reads it back from preferences for the
                        // label.
                        remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                        mPrefs.setRemainingMassUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                                // Every mass unfollow moves the cooldown end to now plus 30
                                // minutes, so the cooldown counts from the last unfollow of the
                                // run. When the quota reaches "0", the warning text on the cancel
                                // button also makes actionCancel ignore presses until the timer
                                // resets it.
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
                        isUnfollowed = false;
                    }


                } else {
                    mCurrentUser = mUser;
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                    isUnfollowed = true;
                    removeUnfollowed(mCurrentUser);

                }
            } catch (StreamResetException | SocketTimeoutException | JsonMappingException s) {
                isUnfollowed = false;
                tryRelogin(mUser, params[1]);

            } catch (Exception e) {
                isUnfollowed = false;
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uses the Material alert theme from API 21 on and the default dialog theme below that. The OK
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

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * mThread is null if no worker was ever started, and then interrupt throws
     * NullPointerException. The catch repeats the cleanup, so super.onDetach, which the framework
     * requires, is still called.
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
     * Cancels the countdown first, so its ticks stop writing to the old button once the view is
     * gone. The rest follows the same pattern as onDetach.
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
     * Reached by tapping the empty-list message that setData shows.
     */
    private void actionRateUs() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Falls back to the store's web page for the package name from resources if this
            // intent fails.
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(intent);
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
     * Called from doInBackground, so the login and the retried request run on the worker thread
     * and every UI reaction is posted with runOnUiThread. The new client replaces the app-wide one
     * only after login succeeds. A second stream reset, timeout or mapping failure shows the
     * too-many-actions toast and calls actionCancel, which stops the rest of a mass run. Any other
     * failure opens MainActivity. Only a retried mass unfollow lowers the mass quota.
     */
    private void tryRelogin(InstagramUserSummary user, int mode) {
        // Builds the new client from the username and password saved in preferences, and calls
        // setup before login. Since instagram4Android is a field, this fragment's later tasks use
        // the new client even if the login below fails.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            mCurrentUser = user;
            AnalyticsApplication.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramUnfollowRequest(user.pk));
            isUnfollowed = true;
            removeUnfollowed(user);
            // mode is unboxed from params[1]. The quota change here does not touch the button
            // label or the cooldown time, which only the main mass path in doInBackground updates.
            if (mode == MODE_MASS_UNFOLLOW) {
                remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                mPrefs.setRemainingMassUnfollow(remaining_users);
            }
        } catch (StreamResetException s) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {
                    }
                    actionCancel();

                }

            });

        } catch (SocketTimeoutException so) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {
                    }
                    actionCancel();

                }

            });

        } catch (JsonMappingException j) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {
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
                        Intent i = new Intent(mContext, MainActivity.class);
                        startActivity(i);


                    } catch (Exception e) {
                    }

                }

            });

        }
    }


    /**
     * Drops focus from the search field each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus();

    }


    /**
     * Builds one card from the first user in mUsers; an empty mUsers throws
     * IndexOutOfBoundsException.
     */
    private TouristSpot createTouristSpot() {
        return new TouristSpot(mUsers.get(0).full_name, mUsers.get(0).username,
                mUsers.get(0).profile_pic_url);
    }

    /**
     * Makes one card per user, in mUsers order, so card i shows mUsers[i]. Card positions past the
     * end are mapped back by the modulo in onCardSwiped.
     */
    private List<TouristSpot> createTouristSpots() {
        List<TouristSpot> spots = new ArrayList<>();
        for (InstagramUserSummary mUser : mUsers) {
            spots.add(new TouristSpot(mUser.full_name, mUser.username,
                    mUser.profile_pic_url));
        }
        return spots;
    }

    private TouristSpotCardAdapter createTouristSpotCardAdapter() {
        TouristSpotCardAdapter adapter = new TouristSpotCardAdapter(mContext);
        adapter.addAll(createTouristSpots());
        return adapter;
    }


    /**
     * Must run before reload, which uses the cardStackView and progressBar found here; the
     * worker's posted runnable calls them in that order.
     */
    private void setup(View rootView) {
        progressBar = rootView.findViewById(R.id.activity_main_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        cardStackView = rootView.findViewById(R.id.activity_main_card_stack_view);
        cardStackView.setVisibility(View.VISIBLE);
        cardStackView.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardDragging(float percentX, float percentY) {
                Log.d("CardStackView", "onCardDragging");
            }

            // getTopIndex() has already moved past the swiped card, so the swiped card is topIndex
            // - 1. When exactly five cards remain, for example top index 15 of 20, another copy of
            // every user is appended, so a card shows the user at its index modulo mUsers.size().
            // Left unfollows, Top whitelists, and Right does nothing further.
            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                Log.d("CardStackView", "topIndex: " + cardStackView.getTopIndex());
                if (cardStackView.getTopIndex() == adapter.getCount() - 5) {
                    Log.d("CardStackView", "Paginate: " + cardStackView.getTopIndex());
                    paginate();
                }
                if (direction.toString().equals("Left")) {
                    swipeLeft((cardStackView.getTopIndex() - 1) % mUsers.size());
                } else if (direction.toString().equals("Right")) {
                    swipeRight();
                } else if (direction.toString().equals("Top")) {
                    swipeTop((cardStackView.getTopIndex() - 1) % mUsers.size());
                }
            }

            @Override
            public void onCardReversed() {
                Log.d("CardStackView", "onCardReversed");
            }

            @Override
            public void onCardMovedToOrigin() {
                Log.d("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardClicked(int index) {
                // After pagination the cards repeat the users, so the index is folded back; for
                // example, index 23 with 20 users opens user 3.
                index = index % mUsers.size();
                Log.d("CardStackView", "onCardClicked: " + index + mUsers.get(index).full_name);
                // also visit insta
                mCurrentUser = mUsers.get(index);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());

            }
        });
    }

    /**
     * Whitelists the user of the swiped card. The user stays in mUsers, so the index mapping for
     * later cards does not change.
     */
    private void swipeTop(int index) {

        addWhiteList(mUsers.get(index));
    }

    /**
     * Hides the stack behind the progress bar, then swaps in a new card adapter built from the
     * current mUsers. When called from the UI thread, runOnUiThread runs the block at once, so the
     * progress bar shows only until this method returns.
     */
    private void reload() {
        cardStackView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = createTouristSpotCardAdapter();
                cardStackView.setAdapter(adapter);
                cardStackView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the cards from the top index to the end; for example, 20 cards with top index 15 give
     * the last 5.
     */
    private LinkedList<TouristSpot> extractRemainingTouristSpots() {
        LinkedList<TouristSpot> spots = new LinkedList<>();
        for (int i = cardStackView.getTopIndex(); i < adapter.getCount(); i++) {
            spots.add(adapter.getItem(i));
        }
        return spots;
    }

    /**
     * Rebuilds the adapter from the cards not yet swiped, with a card for the first user in mUsers
     * placed before them.
     */
    private void addFirst() {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        spots.addFirst(createTouristSpot());
        adapter.clear();
        adapter.addAll(spots);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as addFirst, except that the new card goes after the remaining ones.
     */
    private void addLast() {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        spots.addLast(createTouristSpot());
        adapter.clear();
        adapter.addAll(spots);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the current top card by rebuilding the adapter from the rest; nothing happens when no
     * cards remain.
     */
    private void removeFirst() {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        if (spots.isEmpty()) {
            return;
        }
        spots.removeFirst();
        adapter.clear();
        adapter.addAll(spots);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the last remaining card the same way; nothing happens when none remain.
     */
    private void removeLast() {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        if (spots.isEmpty()) {
            return;
        }
        spots.removeLast();
        adapter.clear();
        adapter.addAll(spots);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends another full set of cards, one per user, after the existing ones.
     * setPaginationReserved is called on the view before the adapter grows.
     */
    private void paginate() {
        cardStackView.setPaginationReserved();
        adapter.addAll(createTouristSpots());
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a normal single unfollow for a position that onCardSwiped has already folded by the
     * modulo. If no cards remain from the top index on, nothing is sent.
     */
    @SuppressWarnings("unused")
    public void swipeLeft(int index) {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        if (spots.isEmpty()) {
            return;
        }

        try {
            unfollowAPI(index, MODE_NORMAL_UNFOLLOW);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only checks for remaining cards; a right swipe changes no data.
     */
    @SuppressWarnings("unused")
    public void swipeRight() {
        LinkedList<TouristSpot> spots = extractRemainingTouristSpots();
        if (spots.isEmpty()) {
            return;
        }
    }

    private void reverse() {
        cardStackView.reverse();
    }


    public void hideKeyboard() {
    }

}
