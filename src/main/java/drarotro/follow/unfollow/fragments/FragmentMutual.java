/*
 * Shows a list of users built from shared application data, and lets the user unfollow them one at
 * a time, unfollow them in bulk, whitelist them or search them. createListeners reads a set of
 * keys and the map mapB from the application, and a background thread (mRunnableSetData) looks up
 * each key, adds the matching users through addNonFollower, then posts setData to the UI thread.
 * mUsers is the list the adapter shows and mUsersSpare is the full list the search filters from,
 * so every removal has to reach both. Each unfollow runs as an UnfollowUser AsyncTask. A bulk run
 * is limited by a quota kept as a string in remaining_users and mirrored in MyPreferences. When
 * the quota reaches "0", a cooldown deadline stored in the preferences is counted down on the bulk
 * button by setTimer.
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
 * Lists mutual followers and lets the user unfollow them.
 */
public class FragmentMutual extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    InstagramGetUserFollowersResult followersResult, followingResult;
    private MyPreferences mPrefs;
    /**
     * Keys of mapB, read from the application in createListeners; null sends the user to the login
     * screen, otherwise the loader thread looks each key up in mapB.
     */
    Set<String> retained_copy;
    private String mQuery;
    String mAuthToken;
    private LinearLayout mAdView;
    private boolean isFollowingDataDone, isFollowedByDataDone;
    /**
     * Background loader started by createListeners; onDetach and onDestroyView interrupt it.
     */
    private Thread mThread;
    private InstagramUserSummary mCurrentUser;
    /**
     * One field shared by every UnfollowUser task: doInBackground and tryRelogin write it on the
     * background thread, and onPostExecute reads it on the UI thread to decide on the toast.
     */
    boolean isUnfollowed = false;
    private AdapterList mAdapter;
    private RecyclerView mListView;
    private View pBar;
    private SwipeRefreshLayout swipeView;
    Handler handler;
    boolean refreshToggle;
    private Context mContext;
    private Tracker mTracker;
    private ArrayList<String> selected_ids;
    private Instagram4Android instagram4Android;
    /**
     * Holds the matches of the latest search before they are copied into mUsers.
     */
    private ArrayList<InstagramUserSummary> mUsersSearch;
    /**
     * Full unfiltered list; search rebuilds mUsers from it, so users removed by unfollow or
     * whitelist must be removed here as well.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    /**
     * Whitelist stored in preferences under the user's full name; list is the list held by it, so
     * addWhiteList can append and save the whole object.
     */
    WhiteList myList;
    List<InstagramUserSummary> list;
    SwipeController swipeController = null;
    /**
     * True while no bulk run is active; the bulk button sets it false and actionCancel sets it
     * true, and each queued bulk task reads it when it starts.
     */
    boolean isCancel = true;
    /**
     * Cooldown after the last bulk unfollow: 1,800,000 ms = 30 minutes.
     */
    Long cooldownMillis = 1800000L;
    /**
     * Passed to UnfollowUser as params[1]; compared by value with equals or by unboxing.
     */
    Integer MODE_MASS_UNFOLLOW = 1;
    Integer MODE_NORMAL_UNFOLLOW = 0;
    Button _unfollowAllButton, _cancelUnfollowButton;
    EditText mText;
    List<Picture> mPictures;
    /**
     * List the adapter displays; tap and swipe positions index into it, and search replaces its
     * contents in place so the adapter keeps the same list object.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    private Map<String, InstagramUserSummary> mapA;
    /**
     * onAttach creates these maps, but createListeners replaces mapA and mapB with the
     * application's maps; mapB is keyed by username.
     */
    private Map<String, InstagramUserSummary> mapB, mapC;
    private ProgressDialog pDialog;
    private View viewMass, viewAd;
    TextView tvEmpty, tvEmpty1;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView, searchView;
    Long myuserid;
    CardView wheel;
    /**
     * Remaining bulk quota as a decimal string; "0" means spent and starts the cooldown, and each
     * change is written back to preferences.
     */
    String remaining_users;
    View.OnClickListener onOpenProfileListener;
    View.OnClickListener onRemoveListener;
    private int unfollowedCount = 0;

    // Create a new instance with the given auth token
    public static Fragment newInstance(String auth_token) {
        Fragment f = new FragmentMutual();

        // Supply the auth token as an argument.
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", auth_token);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        // The activity context is kept for dialogs, toasts and runOnUiThread calls; the ad SDK and
        // preferences are set up before any view exists.
        super.onAttach(context);
        mContext = context;
        startappInit();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getResources().getString(R.string.wait));
        mPrefs = MyPreferences.getInstance(mContext);
        // With no stored ad time, it seeds one adFrequency seconds in the past so the first
        // adRefresh check passes at once: now 10000, frequency 300 stores 9700, and at 10001 the
        // test 10001 > 9700 + 300 holds.
        if (mPrefs.getLastAdTime().equals("")) {
            int adFrequency = InstagramConstants.default_ad_frequency;
            // A missing or non-numeric remote setting makes parseInt throw, leaving the default
            // frequency.
            try {
                adFrequency = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
            } catch (Exception e) {
            }
            mPrefs.setLastAdTime(Long.valueOf((System.currentTimeMillis() / 1000L) - adFrequency).toString());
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
        // A retained instance keeps its fields, including mUsers and remaining_users, across
        // configuration changes, while onCreateView builds new views each time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Checks the network again at the moment of the call. Without a connection, no task is queued.
     * The task takes the user at position now, so rows taken off the list before it runs don't
     * change whom it unfollows.
     */
    public void unfollowAPI(int position, int mode) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new UnfollowUser(mUsers.get(position)).execute(position, mode);
        } else {
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    /**
     * Must run on the UI thread. It builds a new adapter over mUsers with the current listeners;
     * an empty or null list hides the bulk bar and shows a text that opens the store rating page
     * when tapped.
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
            tvEmpty.setText(getResources().getString(R.string.no_mutual_followers_text));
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

    /**
     * Any exception from the application's logged-in user, such as a null user, falls back to the
     * stored id; a stored id of 0 means no session, so it opens the main screen with the logout
     * flag set.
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
     * wheel and pBar are both found by R.id.pBar, so this toggles the same view setData hides.
     */
    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Network is checked here and again in unfollowAPI; exceptions thrown while queueing are only
     * printed.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: getSelf and initWhiteList run before createListeners starts the loader
        // thread, because addNonFollower filters against the whitelist list.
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
        getSelf();
        initWhiteList();
        createListeners();
        // The quota is read before setTimerDefault, which may reset it to the full number from
        // resources if the stored deadline has already passed.
        remaining_users = mPrefs.getRemainingMutualMassUnfollow();
        setTimerDefault(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
        viewMass.setVisibility(View.VISIBLE);
        // A "0" that is still here after setTimerDefault means the deadline lies ahead, so
        // setTimer starts the on-button countdown.
        if (remaining_users.equals("0")) {
            setTimer(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
        }
        // Grey marks the cancel button as inactive; a bulk click turns it green.
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spent quota only shows the warning dialog and queues no task.
                if (!remaining_users.equals("0")) {
                    isCancel = false;
                    // Each pass queues one task for the user on row i. AsyncTask.execute runs tasks
                    // one at a time. The number of tasks is fixed at click time: min(list size,
                    // remaining quota), e.g. min(120, 50) = 50.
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
        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearLayoutManager);
        // A retained instance keeps its old lists, and the loader thread may already have created
        // them through addNonFollower.
        if (mUsers == null) {
            mUsers = new ArrayList<>();
            mUsersSpare = new ArrayList<>();
        }
        // The row listeners are assigned further down, so this adapter may hold stale or null
        // ones; setData, which the loader thread posts and which runs after onCreateView returns,
        // rebuilds the adapter with the current listeners.
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);
        // Swiping right whitelists the row: the user is saved to preferences, then the user object
        // returned by mUsers.remove is also removed from mUsersSpare; a stale position throws, and
        // that exception is logged with a failure toast.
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
        // Draws the swipe controller on every list redraw, so its swipe visuals appear.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
        pBar = rootView.findViewById(R.id.pBar);
        mAdView.setVisibility(View.GONE);
        // The row position is read from the clicked view's tag under key R.string.app_name and
        // parsed from its string form; failures are logged and shown as a toast.
        onRemoveListener = new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Integer pos = Integer.valueOf(view.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(pos);
                    selected_ids.add(String.valueOf(mUsers.get(pos).pk));
                    unFollowUser(pos, MODE_NORMAL_UNFOLLOW);
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.something_failed));
                    } catch (Exception e1) {
                    }
                }
            }
        };
        onOpenProfileListener = new View.OnClickListener() {
            public void onClick(View view) {
                Integer pos = Integer.valueOf(view.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(pos);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());
            }
        };
        // Casts the context to ActivityNonFollowers, so any other host activity would throw
        // ClassCastException here.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("mutual Followers Page v2 app.follow");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("UsersPage", "Users Page").build());
        searchView = rootView.findViewById(R.id.searchText);
        // Submit and change run the same filter: a case-insensitive substring match on username or
        // full name over mUsersSpare, copied into mUsers; "ann" matches "Joanna", and an empty
        // query matches everyone, restoring the full list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (mUsersSpare != null) {
                    String query = s.toLowerCase();
                    mUsersSearch = new ArrayList<>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (mUsersSpare.get(i).username.toLowerCase().contains(query) || mUsersSpare.get(i).full_name.toLowerCase().contains(query)) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }
                    }
                    if (mUsers == null)
                        mUsers = new ArrayList<>();
                    mUsers.clear();
                    for (int i = 0; i < mUsersSearch.size(); i++) {
                        mUsers.add(mUsersSearch.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the SearchView to perform its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mUsersSpare != null) {
                    String query = s.toLowerCase();
                    mUsersSearch = new ArrayList<>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (mUsersSpare.get(i).username.toLowerCase().contains(query) || mUsersSpare.get(i).full_name.toLowerCase().contains(query)) {
                            mUsersSearch.add(mUsersSpare.get(i));
                        }
                    }
                    if (mUsers == null)
                        mUsers = new ArrayList<>();
                    mUsers.clear();
                    for (int i = 0; i < mUsersSearch.size(); i++) {
                        mUsers.add(mUsersSearch.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Does nothing while the cancel button shows the spent-quota warning, or when no bulk run is
     * active; otherwise it sets isCancel so queued tasks skip, and shows a dialog for 1.5 s
     * without waiting for a request already under way.
     */
    private void actionCancel() {
        if (!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow))) {
            if (!isCancel) {
                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                isCancel = true;
                ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                pd.setMessage(getResources().getString(R.string.cancelling));
                pd.show();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }, 1500);
            }
        }
    }

    /**
     * Acts only once the stored deadline has passed: e.g. a deadline 1000 ms ago gives timer
     * -1000, and the quota is reset and saved. The bulk button label is left for the loader thread
     * to set.
     */
    private void setTimerDefault(Long millis) {
        Calendar cal = Calendar.getInstance();
        MyLog.e("current timer:" + cal.getTimeInMillis());
        MyLog.e("set  timer:" + millis);
        Long timer = millis - cal.getTimeInMillis();
        MyLog.e("timer:" + timer);
        if (timer < 0) {
            MyLog.e("timer if:" + timer);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }

    /**
     * A deadline already passed resets the quota and labels the button with min(list size, quota);
     * otherwise a one-second countdown shows mm:ss.
     */
    private void setTimer(Long millis) {
        Calendar cal = Calendar.getInstance();
        MyLog.e("current timer:" + cal.getTimeInMillis());
        MyLog.e("set  timer:" + millis);
        Long timer = millis - cal.getTimeInMillis();
        MyLog.e("timer:" + timer);
        if (timer < 0) {
            MyLog.e("timer if:" + timer);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
        } else {
            countDownTimer = new CountDownTimer(timer, 1000) {
                public void onTick(long millisUntilFinished) {
                    // 754,000 ms left gives minutes 12 and seconds 34, shown as "12:34"; 65,000 ms
                    // gives "01:05", the zero padding being chosen by the branches below.
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    if (seconds < 10 && minutes < 10)
                        _unfollowAllButton.setText(String.format("0%d:0%d", minutes, seconds));
                    else if (seconds < 10)
                        _unfollowAllButton.setText(String.format("%d:0%d", minutes, seconds));
                    else if (minutes < 10)
                        _unfollowAllButton.setText(String.format("0%d:%d", minutes, seconds));
                    else
                        _unfollowAllButton.setText(String.format("%d:%d", minutes, seconds));
                    try {
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.red));
                    } catch (Exception e) {
                    }
                }

                public void onFinish() {
                    // Skips the reset if the fragment has been detached, since getResources needs
                    // an attached fragment.
                    if (isAdded()) {
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = getResources().getString(R.string.unfollow_mass_number);
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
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
     * With no saved whitelist, list is a new empty list that is not yet stored in myList;
     * addWhiteList stores it on the first add.
     */
    private void initWhiteList() {
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<>();
        } else {
            list = myList.getiSummary();
        }
    }

    /**
     * Saves the whole whitelist on every add.
     */
    private void addWhiteList(InstagramUserSummary item) {
        list.add(item);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
    }

    private void createListeners() {
        // Replaces the maps created in onAttach with the application's, so removals made through
        // mapB are visible to them.
        mapA = AnalyticsApplication.getMapA();
        mapB = AnalyticsApplication.getMapB();
        retained_copy = AnalyticsApplication.getMutual_following();
        if (retained_copy == null) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            mPrefs.setLoggedOut(true);
            i.putExtra("isLogout", true);
            startActivity(i);
        } else {
            // A retained instance still holds the users of its last view; they are loaded again.
            removeAllChild();
            // The lookups run off the UI thread; the results reach the screen through the
            // runOnUiThread call at the end of mRunnableSetData.
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }
    }

    private void interstitialUtil() {
        // The show time is stored in seconds before the ad is shown, which restarts the interval
        // adRefresh checks.
        String lastAdTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        mPrefs.setLastAdTime(lastAdTime);
        StartAppAd.showAd(mContext);
    }

    /**
     * Runs on every attach. The app id comes from the remote settings when present, otherwise from
     * a fixed string.
     */
    private void startappInit() {
        AppBrain.init(mContext);
        AppBrain.addTestDevice("TEST_DEVICE_ID");
        String s = null;
        if (AppBrain.getSettings().get("startapp_id") != null) {
            s = AppBrain.getSettings().get("startapp_id");
        } else {
            s = "YOUR_STARTAPP_APP_ID";
        }
        StartAppSDK.init(mContext, s, true);
        StartAppSDK.setUserConsent(mContext,
                "ACCESS_FINE_LOCATION",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
    }


    /**
     * Shows an interstitial ad once the configured interval since the last ad has passed.
     */
    private void adRefresh() {
        Long currentTimeMillis = System.currentTimeMillis() / 1000;
        Long lastAdTime = Long.parseLong(mPrefs.getLastAdTime());
        int adFrequency = InstagramConstants.default_ad_frequency;
        try {
            adFrequency = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
        } catch (Exception e) {
        }
        MyLog.e("temp", String.valueOf(adFrequency));
        // Times are in seconds. An ad shows only once more than adFrequency seconds have passed
        // since the stored time, e.g. last 700, adFrequency 300 -> shows after 1000.
        if (currentTimeMillis.compareTo(lastAdTime + adFrequency) > 0) {
            interstitialUtil();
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
     * Adds a user to the list unless it is the excluded account or whitelisted.
     */
    public void addNonFollower(InstagramUserSummary iSummary) {
        // The loader thread can get here before onCreateView creates the lists, so it creates them
        // itself.
        if (mUsers == null) mUsers = new ArrayList<>();
        if (mUsersSpare == null) mUsersSpare = new ArrayList<>();
        // One fixed pk is never listed.
        if (iSummary.pk == 3687519097L) {
            //do nothing
        } else {
            if (isNotWhiteList(iSummary)) {
                mUsersSpare.add(iSummary);
                mUsers.add(iSummary);
            }
        }
    }

    /**
     * A linear scan by pk; any exception, such as list not yet set, counts as not whitelisted.
     */
    private boolean isNotWhiteList(InstagramUserSummary nUser) {
        try {
            for (InstagramUserSummary user : list) {
                if (user.pk == nUser.pk) return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Both lists are created together, so mUsersSpare is only cleared when mUsers exists.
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
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * A null mThread throws inside the try; the catch still dismisses the dialog and calls super,
     * which the Fragment lifecycle requires on every path.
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

    @Override
    public void onDestroyView() {
        // Stops the countdown so it no longer updates buttons from the destroyed view;
        // onCreateView starts a new one if needed.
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

    private void actionRateUs() {
        // If the store app's link cannot be opened, it opens the store's web page for the package
        // name from resources.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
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
     * Takes an unfollowed user off the lists and mapB on the UI thread, where the adapter and the
     * search read them.
     */
    private void removeUnfollowed(final InstagramUserSummary user) {
        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUsers.remove(user);
                mUsersSpare.remove(user);
                mapB.remove(user.username);
                AnalyticsApplication.setMapB(mapB);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * params[0] is the list position that mUser was taken from, params[1] the mode: 1 for mass
     * unfollow, 0 for a single unfollow.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {

        /**
         * Fixed when the task is created, so it unfollows the user who was on that row at click
         * time.
         */
        private final InstagramUserSummary mUser;

        UnfollowUser(InstagramUserSummary user) {
            mUser = user;
        }

        @Override
        protected void onPreExecute() {
            // execute calls this on the UI thread at once, so in a bulk run every task's
            // onPreExecute runs during the click loop, before any request is sent.
            isUnfollowed = false;
            showWheel();
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // params[1] is boxed, so equals compares values.
                if (MODE_MASS_UNFOLLOW.equals(params[1])) {
                    // isCancel and the quota are read when each queued task starts, not when it is
                    // queued. Cancelling, or a spent quota, therefore skips every task that has not
                    // begun; those tasks report isUnfollowed = false.
                    if (!isCancel && !remaining_users.equals("0")) {
                        // nextInt(1000) gives 0 to 999; adding 100 gives a 100 to 1099 ms pause
                        // before each bulk request.
                        Integer min = 100;
                        Integer max = 1000;
                        Integer randomNum = new Random().nextInt(max);
                        randomNum = randomNum + min;
                        try {
                            Thread.sleep(randomNum);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The user was taken from the list when the task was queued.
                        mCurrentUser = mUser;
                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                        isUnfollowed = true;
                        // The user is removed from the lists and from mapB, which is keyed by
                        // username. The updated map is pushed back to the application so other
                        // screens see the change.
                        removeUnfollowed(mCurrentUser);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                                if (mUsers.size() == 0) {
                                    setData();
                                }
                            }
                        });
                        // Decremented on the background thread and saved: "50" becomes "49".
                        remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                        mPrefs.setRemainingMutualMassUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                                // The cooldown deadline moves to now + cooldownMillis after every
                                // successful mass unfollow. The waiting period therefore counts
                                // from the last unfollow, not the first.
                                mPrefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + cooldownMillis, mPrefs.getUserName());
                                // When the last unit of quota is used, the warning appears, the
                                // changed cancel label makes actionCancel ignore clicks, and
                                // setTimer counts down to the deadline saved just above.
                                if (remaining_users.equals("0")) {
                                    giveAlert();
                                    MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + cooldownMillis);
                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
                                }
                            }
                        });
                    } else {
                        isUnfollowed = false;
                    }
                } else {
                    // A single unfollow ignores isCancel and the quota.
                    mCurrentUser = mUser;
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mCurrentUser.pk));
                    isUnfollowed = true;
                    removeUnfollowed(mCurrentUser);
                }
            } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
                isUnfollowed = false;
                tryRelogin(mUser, params[1]);
            } catch (Exception e) {
                isUnfollowed = false;
                e.printStackTrace();
            }
            // The result is never used; onPostExecute relies on isUnfollowed.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread. It refreshes the adapter after a removal, and
            // also when the attempt failed.
            mAdapter.notifyDataSetChanged();
            // The toast names mCurrentUser, the field each task and tryRelogin overwrite.
            if (isUnfollowed) {
                try {
                    AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.unfollowed_toast) + " " + mCurrentUser.full_name);
                } catch (Exception e) {
                }
                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                // An emptied list gets setData, which shows the empty-state text.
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

    /**
     * Uses the Material alert theme on API 21 and above; the OK button only closes the dialog.
     */
    public void giveAlert() {
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(mContext);
        }
        dialog.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage(getResources().getString(R.string.warning_strict_mass_unfollow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds a new client from the stored username and password and publishes it app-wide, so
     * later requests use the new session. If the login works, it unfollows the user and, in mass
     * mode only, lowers the mass quota.
     */
    private void tryRelogin(InstagramUserSummary user, int mode) {
        // Called from doInBackground, so this login runs off the UI thread. It replaces the
        // fragment's client field as well as the application's.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            mCurrentUser = user;
            AnalyticsApplication.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramUnfollowRequest(user.pk));
            isUnfollowed = true;
            removeUnfollowed(user);
            // The quota is lowered only for bulk runs, matching the decrement in doInBackground.
            if (mode == MODE_MASS_UNFOLLOW) {
                remaining_users = String.valueOf(Integer.parseInt(remaining_users) - 1);
                mPrefs.setRemainingMutualMassUnfollow(remaining_users);
            }
        } catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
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

    /* Clears the search focus when resuming this fragment*/
    @Override
    public void onResume() {
        super.onResume();
        // searchView is the one found in onCreateView.
        searchView.clearFocus();
    }

    /**
     * Keys missing from mapB yield null, so addNonFollower throws; that key is skipped and the
     * message logged.
     */
    class mRunnableSetData implements Runnable {
        @Override
        public void run() {
            for (String item : retained_copy) {
                try {
                    addNonFollower(mapB.get(item));
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                }
            }
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
                    try {
                        // The label shows min(list size, quota): with 120 users and quota 50 it
                        // shows 50; a non-numeric quota makes parseInt throw and the raw stored
                        // string is shown instead.
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    } catch (Exception e) {
                        _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + mPrefs.getRemainingMutualMassUnfollow() + " " + getResources().getString(R.string.unfollow_first_50_suffix));
                    }
                }
            });
        }
    }
}
