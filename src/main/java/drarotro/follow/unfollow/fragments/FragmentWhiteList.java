/*
 * Shows the signed-in user's saved whitelist as a searchable list, and lets the user remove an
 * entry or open that account's profile. onAttach sets up the preferences, the progress dialog, the
 * first ad timestamp and the maps. onCreateView then loads the stored whitelist through
 * initWhiteList into two lists: mUsers, which the adapter shows and search refills in place, and
 * mUsersSpare, the full copy that search filters from. Removing an entry updates the backing list
 * and both view lists, then saves the whitelist under the user's full name. initWhiteList needs
 * mPrefs from onAttach and pBar from the layout, and it must run before the adapter is built
 * because it can replace mUsers.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yuyakaido.android.cardstackview.CardStackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.InstagramConstants;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.UnfollowCommons;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterList;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

public class FragmentWhiteList extends Fragment {
    /**
     * Bundle key under which newInstance stores the auth token in the fragment arguments.
     */
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    WhiteList myList;
    /**
     * Backing list of the stored whitelist; removals happen here and this list is what gets saved
     * back to preferences.
     */
    List<InstagramUserSummary> list;
    private Thread mThread;
    private MenuItem mSearchMenuItem;
    private RecyclerView mListView;

    private SwipeRefreshLayout swipeView;
    /**
     * List handed to the adapter; row positions stored in view tags index into it, so it always
     * holds what is currently shown, filtered or not.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    private InstagramUserSummary mCurrentUser;
    private Context mContext;
    private Tracker mTracker;
    private AdapterList mAdapter;
    private LinearLayout mAdView;
    private View pBar;
    private String mQuery;
    private MyPreferences mPrefs;
    private ProgressDialog pDialog;
    String mAuthToken;
    boolean refreshToggle;
    List<Picture> mPictures;
    private SearchView searchView;
    private View viewAd;
    private View viewMass;
    private ArrayList<String> selected_ids;
    CardView wheel;
    EditText mText;
    View.OnClickListener onRemoveListener;
    View.OnClickListener onOpenProfileListener;
    Button _unfollowAllButton;
    Button _cancelUnfollowButton;
    private Instagram4Android instagram4Android;
    Long myuserid;
    /**
     * Unfiltered copy of the whitelist that every search filters from, so clearing a query can
     * bring back all entries.
     */
    private ArrayList<InstagramUserSummary> mUsersSpare;
    Handler handler;
    private SearchView mSearchView;
    InstagramGetUserFollowersResult followingResult;
    InstagramGetUserFollowersResult followersResult;
    private ArrayList<InstagramUserSummary> mUsersSearch;
    private boolean isFollowingDataDone;
    private boolean isFollowedByDataDone;
    TextView tvEmpty,tvEmpty1;
    private Map<String, InstagramUserSummary> mapA;
    private Map<String, InstagramUserSummary> mapB;
    private Map<String, InstagramUserSummary> mapC;



    /**
     * Factory that passes the auth token through the arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentWhiteList();
        Bundle args = new Bundle();
        args.putString(AUTH_TOKEN, authToken);
        fragment.setArguments(args);
        return fragment;
    }

    boolean isUnfollowed = false;

    public FragmentWhiteList() {
    }

    SwipeController swipeController = null;

    private int unfollowedCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        AppBrain.init(mContext);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(getResources().getString(R.string.wait));
        mPrefs = MyPreferences.getInstance(mContext);
        // When no ad time is stored yet, this seeds it with the current time minus the ad
        // interval, so the interval counts as already elapsed; for example, now = 10000 s and an
        // interval of 300 s store "9700".
        if (MyPreferences.getLastAdTime().equals("")) {
            Long latestTime = System.currentTimeMillis() / 1000L;
            int ad_duration = InstagramConstants.default_ad_frequency;

            try {
                // The remote setting overrides the default interval; if it is missing or not a
                // number, the exception is swallowed and the default stays.
                ad_duration = Integer.parseInt(AppBrain.getSettings().get("ad_frequency_seconds"));
            } catch (Exception e) {
            }

            MyPreferences.setLastAdTime(Long.valueOf(latestTime - ad_duration).toString());
        }

        AppBrain.init(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<String>();
        mapA=new HashMap<>();
        mapB=new HashMap<>();
        mapC=new HashMap<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves fields like mUsers, which is
        // why onCreateView only creates the lists when mUsers is null.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    public void getSelf() {
        myuserid = AnalyticsApplication.getLogged_in_user().pk;

    }
    public  void showWheel()
    {
        wheel.setVisibility(View.VISIBLE);
    }
    public void hideWheel()
    {
        wheel.setVisibility(View.GONE);
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        mAdView = rootView.findViewById(R.id.ad_layout);
        viewAd = rootView.findViewById(R.id.ad_layout);
        wheel = rootView.findViewById(R.id.pBar);
        pBar = rootView.findViewById(R.id.pBar);
        getSelf();
        // Must follow the pBar lookup, because initWhiteList hides pBar when a stored list exists,
        // and must precede the adapter setup, since it may replace mUsers.
        initWhiteList();
        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        mListView.setVisibility(View.VISIBLE);
        CardStackView tinderListView=rootView.findViewById(R.id.activity_main_card_stack_view);
        tinderListView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        // Reached with null only when nothing was stored and the fragment is fresh; the
        // retained-instance case keeps the existing lists.
        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
            mUsersSpare = new ArrayList<InstagramUserSummary>();
        }
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row position as text, and it indexes mUsers, the shown list,
                // so the user resolved is the one on the tapped row even during a search.
                int pos = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(pos);
                removeWhiteList(mCurrentUser);
            }
        };
        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(pos);

                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());

            }
        };
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);

        mAdView.setVisibility(View.GONE);
        searchView = rootView.findViewById(R.id.searchText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("query", query);
                mUsersSearch = new ArrayList<>();
                // Case-insensitive substring match on username or full name; for example, the
                // query "Ann" matches username "joanna".
                for (int i = 0; i < mUsersSpare.size(); i++) {
                    if (mUsersSpare.get(i).username.toLowerCase().contains(query.toLowerCase()) || mUsersSpare.get(i).full_name.toLowerCase().contains(query.toLowerCase())) {
                        mUsersSearch.add(mUsersSpare.get(i));
                    }
                }

                // Clears and refills instead of reassigning so the adapter keeps its reference to
                // the same list object.
                mUsers.clear();
                for (int i = 0; i < mUsersSearch.size(); i++) {
                    mUsers.add(mUsersSearch.get(i));
                }
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // mUsersSpare can still be null if text changes before the lists are created, so
                // filtering is skipped then.
                if (mUsersSpare != null) {
                    mUsersSearch = new ArrayList<>();
                    for (int i = 0; i < mUsersSpare.size(); i++) {
                        if (mUsersSpare.get(i).username.toLowerCase().contains(newText.toLowerCase()) || mUsersSpare.get(i).full_name.toLowerCase().contains(newText.toLowerCase())) {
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

        // The cast requires the host activity to be ActivityNonFollowers; any other host throws
        // ClassCastException here.
        mTracker = ((AnalyticsApplication) ((ActivityNonFollowers) mContext).getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("WhiteList Page v2 app.follow");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .set(String.valueOf(this.getClass()), "WhiteList d")
                .build());
        return rootView;
    }


    private void initWhiteList() {
       // The whitelist is stored per user, keyed by the user's full name from preferences.
       myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<>();
        } else {
            list = myList.getiSummary();
            // separate copy so search filtering never alters the stored whitelist
            mUsers = new ArrayList<InstagramUserSummary>(list);
            mUsersSpare = new ArrayList<InstagramUserSummary>();

            // Fills mUsersSpare with the same entries as mUsers, so later filtering of mUsers
            // leaves this full copy intact.
            for (int i = 0; i < mUsers.size(); i++) {
                mUsersSpare.add(mUsers.get(i));
            }

            pBar.setVisibility(View.GONE);
        }
    }

    private void removeWhiteList(InstagramUserSummary mCurrentUser){
        // Each remove relies on InstagramUserSummary equality and drops only the first matching
        // entry from each list.
        list.remove(mCurrentUser);
        mUsers.remove(mCurrentUser);
        mUsersSpare.remove(mCurrentUser);
        mAdapter.notifyDataSetChanged();
        // This checks the whole whitelist, not the shown list, which a search may have filtered.
        if (list.size() == 0) {
            // When the last entry is removed, the home screen is opened with a "back" extra;
            // execution still continues below, so the empty list is saved too.
            Intent intent = new Intent(getActivity(), ActivityHome.class);
            intent.putExtra("back","back");
            startActivity(intent);
        }
        // Saving happens after every removal, so the stored whitelist matches the backing list.
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList,mPrefs.getUserFullName());
        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.whitelist_remove) + mCurrentUser.full_name);
    }

    /**
     * Linear scan of the shown list; it returns the index of the first entry whose pk equals
     * userId, and 0 when none does.
     */
    private int getPosition(String userId) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (userId.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;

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
     * Dismisses only when the dialog exists and is showing.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Drops focus from the search box each time the fragment resumes, so it does not come back
        // focused.
        searchView.clearFocus();
    }
}
