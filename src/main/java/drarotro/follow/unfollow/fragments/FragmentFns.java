/*
 * Shows a list of users from application-wide state and sends a follow request for one user per
 * row tap, or for a queued batch in a mass run. createListeners starts a worker thread,
 * mRunnableSetData, which looks up each key of retained_copy in mapA and adds the user to mUsers
 * and mUsersSpare. It then binds the adapter on the UI thread through setData. The search box and
 * the private-account checkbox rebuild mUsers from mUsersSpare. Each tap starts an UnfollowUser
 * AsyncTask, which sends an InstagramFollowRequest and takes the user off the lists and mapA. A
 * per-user mass quota, kept as a string in MyPreferences, stops mass runs, and a countdown on the
 * mass button shows when the quota refills.
 */
package drarotro.follow.unfollow.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.UnfollowCommons;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterListFans;
import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import okhttp3.internal.http2.StreamResetException;

/**
 * Also acts as the refresh listener of a SwipeRefreshLayout, through onRefresh.
 */
public class FragmentFns extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Button _cancelUnfollowButton;
    Button _unfollowAllButton;
    /**
     * True whenever no mass run is active. Queued mass tasks read it before sending, so setting it
     * to true stops the rest of a batch.
     */
    boolean isCancel;
    /**
     * Cooldown after the last mass request, in milliseconds: 1000 * 60 * 30 = 1,800,000, which is
     * 30 minutes.
     */
    Long cooldownMillis;
    EditText mText;

    List<Picture> mPictures;
    Handler handler;
    boolean refreshToggle;
    CardView wheel;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private View pBar;
    private Instagram4Android instagram4Android;
    private ProgressDialog pDialog;
    private RecyclerView mListView;
    private AdapterListFans mAdapter;
    private View viewAd;
    private Context mContext;
    /**
     * The rows the adapter shows right now. Search and the private filter clear it and refill it
     * from mUsersSpare.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    /**
     * The full loaded list. It changes only on load, removeAllChild and removeFollowed, and the
     * filters read from it.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private ArrayList<InstagramUserSummary> mUsersSearch;
    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult followingResult;
    private InstagramUserSummary mCurrentUser;
    private LinearLayout mAdView;
    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    private CheckBox isVerifiedShow;
    TextView tvEmpty1;
    private SwipeRefreshLayout swipeView;
    private View viewMass;
    String mAuthToken;
    /**
     * Result flag of the running UnfollowUser task. doInBackground or tryRelogin sets it, and
     * onPostExecute reads it to choose the toast.
     */
    boolean isUnfollowed = false;
    private Map<String, InstagramUserSummary> mapB;
    private int unfollowedCount = 0;
    private Map<String, InstagramUserSummary> mapA;
    private ArrayList<String> selected_ids;
    private Map<String, InstagramUserSummary> mapC;
    private MyPreferences mPrefs;
    private Thread mThread;
    private SearchView searchView;
    /**
     * Keys looked up in mapA by mRunnableSetData; each key adds one user to the list.
     */
    Set<String> retained_copy;
    private String mQuery;

    /**
     * Both modes are boxed Integers, so doInBackground compares them with equals against
     * params[1].
     */
    public FragmentFns() {
        isCancel = true;
        cooldownMillis = (long) 1000 * 60 * 30;
        MODE_MASS_UNFOLLOW = 1;
        MODE_NORMAL_UNFOLLOW = 0;

    }

    /**
     * The token goes into the fragment arguments under "AUTH_TOKEN", so the system keeps it when
     * it recreates the fragment.
     */
    public static Fragment newInstance(String authToken) {
        FragmentFns myFragment = new FragmentFns();
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", authToken);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        startappInit();

        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getResources().getString(R.string.wait));

        mPrefs = MyPreferences.getInstance(context);
        // An empty stored ad time means no ad has been recorded yet. Storing now minus the
        // frequency makes it look as if one was shown exactly one interval ago. For example, now
        // at 1,000,000 s with a frequency of 300 stores 999,700.
        if (mPrefs.getLastAdTime().equals("")) {
            Long l = System.currentTimeMillis() / 1000L;
            int adFrequency = InstagramConstants.default_ad_frequency;
            try {
                // The remote setting replaces the default only when it parses as an int. A missing
                // or bad value leaves the default.
                adFrequency = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
            } catch (Exception e) {
            }
            mPrefs.setLastAdTime(Long.valueOf(l - adFrequency).toString());
        }
        AppBrain.init(mContext);

        refreshToggle = true;
        selected_ids = new ArrayList<>();
        mapA = new HashMap<>();
        mapB = new HashMap<>();
        mapC = new HashMap<>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mUsers and mUsersSpare across configuration changes, which
        // is why onCreateView only creates them when they are null.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Each call starts a new AsyncTask. execute() runs tasks one after another on the default
     * serial executor. The task takes the user at index i now, so rows that earlier tasks take off
     * the list before it runs don't change whom it follows.
     */
    public void unfollowAPI(int i, int mode) throws IOException {

        // The user is read from mUsers before the task is queued, so i must be a valid index at
        // call time, or get throws before anything is sent.
        if (CheckNetwork.isInternetAvailable(mContext))
            new UnfollowUser(mUsers.get(i)).execute(i, mode);
        else
            AnalyticsApplication.showNoInternetToast(mContext);
    }

    /**
     * Runs on the UI thread after loading ends. It builds a fresh adapter with the row listeners,
     * or shows the empty text, which opens the store page when tapped.
     */
    private void setData() {

        pBar.setVisibility(View.GONE);
        if (!(mUsers == null) && mUsers.size() > 0) {
            mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener, onOpenProfileListener);
            mListView.setAdapter(mAdapter);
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
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }

    }

    public void getSelf() {
        try {
            // Any failure reading the logged-in user, including a null user, falls back to the id
            // saved in preferences.
            myuserid = AnalyticsApplication.getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
        }
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Network errors from unfollowAPI are printed and swallowed, so a failed queue shows no
     * message here.
     */
    private void unFollowUser(int i, int mode) {

        if (CheckNetwork.isInternetAvailable(mContext)) {
            try {
                unfollowAPI(i, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

    }

    Long myuserid;
    TextView tvEmpty;
    String remaining_users;
    /**
     * Mode codes passed as the second task parameter: 1 is a mass run with a quota and a delay, 0
     * is a single tap with neither.
     */
    Integer MODE_MASS_UNFOLLOW;
    Integer MODE_NORMAL_UNFOLLOW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);

        mAdView = view.findViewById(R.id.ad_layout);
        viewMass = view.findViewById(R.id.mass_unfollow_layout);
        viewAd = view.findViewById(R.id.ad_layout);


        instagram4Android = AnalyticsApplication.getInstagram4Android();
        wheel = view.findViewById(R.id.pBar);

        isVerifiedShow = view.findViewById(R.id.isVerifiedShow);
        isVerifiedShow.setVisibility(View.VISIBLE);
        isVerifiedShow.setText(getString(R.string.copy_followers_private_checked_hint));

        _unfollowAllButton = view.findViewById(R.id.btn_unfollow);
        // The label parses the stored quota as an int, so the stored value must be numeric here.
        _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + Integer.parseInt(mPrefs.getRemainingFanUnfollow()) + " " + getResources().getString(R.string.follow_first_50_suffix));
        _cancelUnfollowButton = view.findViewById(R.id.btn_cancel);
        // createListeners starts the loading thread here. setData is posted to the UI thread, so
        // it runs only after this method returns and tvEmpty, mListView and pBar are set.
        getSelf();
        createListeners();

        remaining_users = mPrefs.getRemainingFanUnfollow();

        // If the stored cooldown end is already past, this refills the quota before the check
        // below, so remaining_users is not "0" after a finished cooldown.
        setTimerDefault(mPrefs.getRemainingFanUnfollowTime(mPrefs.getUserName()));

        viewMass.setVisibility(View.VISIBLE);
        // A quota still at "0" means the cooldown is running, so the countdown is started again
        // for this view.
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingFanUnfollowTime(mPrefs.getUserName()));
        }

        tvEmpty = view.findViewById(R.id.no_users_test);
        tvEmpty1 = view.findViewById(R.id.no_users_test1);

        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!remaining_users.equals("0")) {
                    isCancel = false;
                    // Queues min(list size, remaining) tasks, one for each of the first rows. For
                    // example, 120 users with remaining "50" queues 50 tasks. A task that runs once
                    // the quota is spent, after a second tap, sends nothing.
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
                        unFollowUser(i, MODE_MASS_UNFOLLOW);
                    }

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

        mListView = view.findViewById(R.id.listUser);
        mListView.setVisibility(View.VISIBLE);
        mListView.setHasFixedSize(true);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearlayoutmanager);
        // On a retained instance the lists survive from the last view and are kept; only a first
        // view creates them.
        if (mUsers == null) {
            mUsers = new ArrayList<>();
            mUsersSpare = new ArrayList<>();
        }

        // setData later replaces this adapter and passes the listeners assigned further down.
        mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);


        pBar = view.findViewById(R.id.pBar);
        mAdView.setVisibility(View.GONE);

        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Each row view carries its position in mUsers as a tag under
                    // R.string.app_name. Any failure here, such as a stale index, gets a
                    // Crashlytics log and a toast.
                    final int i = Integer.valueOf(v.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(i);
                    selected_ids.add(String.valueOf(mUsers.get(i).pk));
                    unFollowUser(i, MODE_NORMAL_UNFOLLOW);

                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                    } catch (Exception e2) {
                    }
                }
            }
        };

        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the follow listener, a bad tag or index here is not caught.
                final int i = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(i);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());

            }
        };

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        // One screen view is sent with the screen name, and a second one carries the extra
        // "UsersPage" field.
        mTracker.setScreenName("Fans Page v2 app.follow");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set("UsersPage", "Users Page")
                .build());
        searchView = view.findViewById(R.id.searchText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("query", query);
                mUsersSearch = new ArrayList<>();

                // Matching ignores case and checks username or full_name. For example, "ann"
                // matches a username "Joanna". An empty query matches every user, which restores
                // the full list.
                for (int i = 0; i < mUsersSpare.size(); i++) {
                    if (mUsersSpare.get(i).username.toLowerCase().contains(query.toLowerCase()) || mUsersSpare.get(i).full_name.toLowerCase().contains(query.toLowerCase())) {
                        mUsersSearch.add(mUsersSpare.get(i));
                    }
                }
                mUsers.clear();
                for (int i = 0; i < mUsersSearch.size(); i++) {
                    mUsers.add(mUsersSearch.get(i));
                }
                mAdapter.notifyDataSetChanged();

                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                mUsersSearch = new ArrayList<>();
                for (int i = 0; i < mUsersSpare.size(); i++) {
                    if (mUsersSpare.get(i).username.toLowerCase().contains(newText.toLowerCase()) || mUsersSpare.get(i).full_name.toLowerCase().contains(newText.toLowerCase())) {
                        mUsersSearch.add(mUsersSpare.get(i));
                    }
                }
                mUsers.clear();
                for (int i = 0; i < mUsersSearch.size(); i++) {
                    mUsers.add(mUsersSearch.get(i));
                }
                mAdapter.notifyDataSetChanged();

                return false;
            }
        });

        MyLog.e("isAdsDisabled", String.valueOf(mPrefs.getIsAdsDisabled()));

        return view;
    }

    /**
     * Acts only during a mass run (isCancel false). It does nothing once the quota ran out,
     * because then the cancel button shows the warning text. The dialog only shows that the run is
     * being cancelled and closes itself after 1,500 ms; tasks that have already sent their request
     * still finish.
     */
    private void actionCancel() {
        if (!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel) {
            _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;

            final ProgressDialog pd = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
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
     * Refills the quota when the stored end time is already past. Unlike setTimer, it never starts
     * a countdown. For example, an end time 5,000 ms in the past gives remaining = -5000, so the
     * quota becomes R.string.unfollow_mass_number.
     */
    private void setTimerDefault(Long mill) {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + mill);
        Long remaining = mill - c.getTimeInMillis();
        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);
            mPrefs.setRemainingFanUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }

    /**
     * mill is the cooldown end as epoch milliseconds. A past end refills the quota and the button
     * label at once. Otherwise the button counts down once a second until the end.
     */
    private void setTimer(Long mill) {
        Calendar c = Calendar.getInstance();
        MyLog.e("current timer:" + c.getTimeInMillis());
        MyLog.e("set  timer:" + mill);
        Long remaining = mill - c.getTimeInMillis();
        MyLog.e("timer:" + remaining);
        if (remaining < 0) {
            MyLog.e("timer if:" + remaining);
            mPrefs.setRemainingFanUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + String.valueOf(Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingFanUnfollow()))) + " " + getResources().getString(R.string.follow_first_50_suffix));
        } else
            countDownTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Both parts wrap at 60, so hours are dropped. For example, 125,000 ms gives 2
                    // minutes and 5 seconds, shown as "02:05", and 1,800,000 ms shows as "30:00".
                    int seconds = (int) ((millisUntilFinished / 1000) % 60);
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
                        // getResources throws once the fragment is detached, so the colour update
                        // is skipped then.
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.red));

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinish() {
                    // Skipped when the fragment is not added, since the block below needs
                    // resources and the views.
                    if (isAdded())
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            public void run() {

                                mPrefs.setRemainingFanUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + String.valueOf(Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingFanUnfollow()))) + " " + getResources().getString(R.string.follow_first_50_suffix));

                            }
                        });

                }
            }.start();
    }

    /**
     * Shown when the mass button is tapped with no quota left, and when a run uses the last of it.
     * The OK button only closes the dialog.
     */
    public void giveAlert() {

        AlertDialog.Builder builder;
        // The Material alert theme exists only from API 21 (LOLLIPOP). Older devices use the
        // default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_follow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    private Tracker mTracker;

    // Cancelled with the view; onCreateView starts it again while the quota is still "0".
    private CountDownTimer countDownTimer;

    /**
     * Must run after isVerifiedShow is found and before mUsers is rebuilt: it replaces the maps
     * with the application-wide ones, clears the old lists and starts the loader thread.
     */
    private void createListeners() {
        mapA = AnalyticsApplication.getMapA();
        mapB = AnalyticsApplication.getMapB();
        retained_copy = AnalyticsApplication.getRetained_copy_followed();
        // A retained instance still holds the users of its last view; they are loaded again.
        removeAllChild();
        mThread = new Thread(new mRunnableSetData());
        mThread.start();

        isVerifiedShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The filter always rebuilds from mUsersSpare. Unchecking therefore restores every
                // user, including any that a search had hidden.
                mUsers.clear();
                if (isChecked) {

                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (!mUsersSpare.get(i).is_private) {
                            mUsers.add(mUsersSpare.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        mUsers.add(mUsersSpare.get(i));
                    }
                }
                if (mUsers.size() > 0)
                    tvEmpty.setVisibility(View.GONE);
                else
                    tvEmpty.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    View.OnClickListener onRemoveListener;

    View.OnClickListener onOpenProfileListener;

    /**
     * Records the time in seconds before showing the ad, so adRefresh waits a full interval for
     * the next one.
     */
    private void interstitialUtil() {
        Long l = System.currentTimeMillis() / 1000L;
        mPrefs.setLastAdTime(l.toString());
        StartAppAd.showAd(mContext);
    }

    private void startappInit() {
        AppBrain.init(mContext);
        AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID");
        String startappID = "YOUR_STARTAPP_APP_ID";
        // The remote "startapp_id" setting, when present, replaces the built-in ID.
        if (AppBrain.getSettings().get("startapp_id") != null) {
            startappID = AppBrain.getSettings().get("startapp_id");
        }
        StartAppSDK.init(mContext, startappID, true);
        StartAppSDK.setUserConsent(mContext,
                "ACCESS_FINE_LOCATION",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
    }

    /**
     * Shows an interstitial only when more than adFrequency seconds have passed since the stored
     * time. For example, last 1000 with a frequency of 300 shows at 1301 but not at 1300.
     */
    private void adRefresh() {
        Long l = System.currentTimeMillis() / 1000L;
        Long last_ad_time = Long.parseLong(mPrefs.getLastAdTime());
        int adFrequency = InstagramConstants.default_ad_frequency;
        try {
            adFrequency = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
        } catch (Exception e) {
        }
        MyLog.e("temp", String.valueOf(adFrequency));
        if (l.compareTo(last_ad_time + adFrequency) > 0) {
            interstitialUtil();
        }
    }

    /**
     * Returns the index of the first user whose pk equals id, or 0 when none does, so 0 can't tell
     * the first row from no match.
     */
    private int getPosition(String id) {
        int pos = 0;
        for (int i = 0; i < mUsers.size(); i++) {
            if (id.equals(mUsers.get(i).pk)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Adds to both lists, creating either one when it is null. mRunnableSetData calls it from its
     * worker thread.
     */
    public void addNonFollower(InstagramUserSummary mUser) {
        if (mUsers == null)
            mUsers = new ArrayList<>();
        if (mUsersSpare == null)
            mUsersSpare = new ArrayList<>();

        mUsersSpare.add(mUser);
        mUsers.add(mUser);
    }

    /**
     * mUsersSpare is cleared only when mUsers exists. The two are created together, so both are
     * present or both are null.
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
        switch (item.getItemId()) {

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the full list from mUsersSpare and clears the selected ids. It hides the mass panel
     * and shows the ad view unless only ads are disabled.
     */
    private void clearSelectionMid() {

        MyLog.e("ClearMid", mUsers.size() + "--");
        mUsers.clear();
        mAdapter.notifyDataSetChanged();
        mUsers.addAll(mUsersSpare);
        mAdapter.notifyDataSetChanged();
        selected_ids.clear();
        viewMass.setVisibility(View.GONE);
        if (mUsers.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    actionRateUs();
                }
            });
        } else {
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        }
        if (!mPrefs.getIsOnlyAdsDisabled()) {
            viewAd.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        try {
            // mThread is null if no view was created. The catch still dismisses the dialog and
            // calls super, which the framework requires.
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();

        } catch (Exception e) {
            dismissProgressDialog();
            super.onDetach();

        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onTick from touching views of a destroyed layout.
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
     * If the first start throws, it opens the store's web page for the package name from
     * resources. A failure there is not caught.
     */
    private void actionRateUs() {
        try {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(marketIntent);
        } catch (Exception e) {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(marketIntent);
        }
    }

    @Override
    public void onRefresh() {
        // refresh action
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    class mRunnableSetData implements Runnable {
        @Override
        public void run() {
            try {

                // Each key of retained_copy is looked up in mapA, and the user found is appended
                // to both lists.
                for (String pos : retained_copy) {
                    MyLog.e("Map A size:" + mapA.size());
                    addNonFollower(mapA.get(pos));
                }
                ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        setData();
                    }
                });
            } catch (Exception e) {
                // On failure it still updates the button label and shows a toast on the UI thread.
                // If that posting throws too, the error only goes to Crashlytics.
                try {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + String.valueOf(Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingFanUnfollow()))) + " " + getResources().getString(R.string.follow_first_50_suffix));
                            AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed_try));
                        }
                    });
                } catch (Exception ee) {
                    Crashlytics.log(ee.getMessage());

                }
            }
        }
    }

    /**
     * Runs on the task's background thread. It builds a new client from the saved username and
     * password, logs in, shares the client app-wide and sends the follow request again. Stream
     * resets, timeouts and JSON mapping errors count as rate limiting and show a toast. Any other
     * failure opens MainActivity.
     */
    private void tryRelogin(final InstagramUserSummary user) {

        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            AnalyticsApplication.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramFollowRequest(user.pk));

            isUnfollowed = true;
            removeFollowed(user);
        } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    } catch (Exception eee) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(mContext, MainActivity.class));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus keeps the search box from taking input focus when the page comes back.
        searchView.clearFocus();
    }

    /**
     * Takes a followed user off the lists and mapA on the UI thread, where the adapter and the
     * search read them.
     */
    private void removeFollowed(final InstagramUserSummary user) {
        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
            public void run() {
                mUsers.remove(user);
                mUsersSpare.remove(user);
                mapA.remove(user.username);
                AnalyticsApplication.setMapA(mapA);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * params[0] is the index into mUsers that mUser was taken from and params[1] the mode.
     * isUnfollowed is a fragment field. onPreExecute resets it, and serial execution keeps one
     * task's result from mixing with the next.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {

        /**
         * Captured when the task is created, so later changes to mUsers don't change whom this
         * task follows.
         */
        private final InstagramUserSummary mUser;

        UnfollowUser(InstagramUserSummary user) {
            mUser = user;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // The success toast names mCurrentUser, which this task's doInBackground set just
            // before its request.
            if (isUnfollowed) {
                mAdapter.notifyDataSetChanged();
                try {
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.followed_toast) + " " + mCurrentUser.full_name);
                } catch (Exception e) {
                }

            } else {
                AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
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

        @Override
        protected String doInBackground(Integer... params) {

            try {
                // Mass mode adds a quota check, a random delay and quota bookkeeping. Normal mode
                // sends at once and leaves the quota untouched.
                if (MODE_MASS_UNFOLLOW.equals(params[1])) {
                    // Checked again in every queued task, so setting isCancel, or a spent quota,
                    // stops the rest of a mass run. Those tasks just report failure.
                    if (!isCancel && !remaining_users.equals("0")) {
                        // random pause of 100 to 1099 ms between mass requests
                        Integer randomNum = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomNum);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mCurrentUser = mUser;
                        instagram4Android.sendRequest(new InstagramFollowRequest(mCurrentUser.pk));

                        isUnfollowed = true;
                        removeFollowed(mCurrentUser);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (mUsers.size() == 0)
                                    setData();
                            }
                        });
                        // The quota goes down by one per success ("50" becomes "49") and is saved
                        // each time, so it survives a restart. The line below also moves the
                        // cooldown end to now plus cooldownMillis on every success, so the wait
                        // counts from the last request.
                        remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                        mPrefs.setRemainingFanUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " " + String.valueOf(Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingFanUnfollow()))) + " " + getResources().getString(R.string.follow_first_50_suffix));
                                Calendar now = Calendar.getInstance();
                                mPrefs.setRemainingFanUnfollowTime(now.getTimeInMillis() + cooldownMillis, mPrefs.getUserName());
                                // The run that spends the last quota shows the alert and starts
                                // the countdown. It also puts the warning text on the cancel
                                // button, which makes actionCancel ignore taps until the quota
                                // refills.
                                if (remaining_users.equals("0")) {

                                    giveAlert();
                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + cooldownMillis);

                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));

                                    setTimer(mPrefs.getRemainingFanUnfollowTime(mPrefs.getUserName()));
                                }
                            }
                        });
                    } else {
                        isUnfollowed = false;
                    }
                } else {
                    // A single tap sends right away, with no delay or quota, and is not stopped by
                    // isCancel.
                    mCurrentUser = mUser;
                    instagram4Android.sendRequest(new InstagramFollowRequest(mCurrentUser.pk));

                    isUnfollowed = true;
                    removeFollowed(mCurrentUser);
                }

            } catch (StreamResetException | SocketTimeoutException | JsonMappingException ee) {
                isUnfollowed = false;
                // These exceptions lead to one relogin and retry. tryRelogin sets isUnfollowed
                // again, so onPostExecute reports the result of the retry.
                tryRelogin(mUser);
            } catch (Exception e) {
                isUnfollowed = false;
                e.printStackTrace();
            }
            // The String result is unused; onPostExecute reads isUnfollowed instead.
            return (null);
        }
    }
}
