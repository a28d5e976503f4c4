/*
 * Lists the accounts saved in MyPreferences in a RecyclerView through AdapterAccount. Tapping a
 * row copies that account's credentials into preferences and opens ActivityHome. The remove
 * control asks for confirmation, then drops the account and writes the shortened list back to
 * preferences. The add-account button leads to MainActivity, or to BuyActivity once two or more
 * accounts are saved while ads are enabled. onAttach must run before onCreateView because it
 * creates the preferences and progress dialog that the later steps use.
 */
package drarotro.follow.unfollow.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.BuyActivity;
import drarotro.follow.unfollow.InstagramConstants;
import drarotro.follow.unfollow.MainActivity;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.SwipeController;
import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.adapter.AdapterAccount;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

public class FragmentAccountList extends Fragment {

	private MyPreferences mPrefs;
	private Context mContext;
	private LinearLayout mAdView;
	private RecyclerView mListView;
	private AdapterAccount mAdapter;
	private View viewMass, viewAd, pBar;
	private Thread mThread;
	private SwipeRefreshLayout swipeView;
	/**
	 * After initAccList finds a stored list, this is the same object as list, so both names see
	 * the same removals.
	 */
	private ArrayList<MyAccount> mUsers;
	boolean isUnfollowed = false, refreshToggle;
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	private String mQuery;
	private Tracker mTracker;
	private ProgressDialog pDialog;
	private MyAccount mCurrentUser;
	TextView tvEmpty, tvEmpty1;
	LinearLayout addAccView;
	private AlertDialog alertDialog;
	AccountList myList;
	List<MyAccount> list;
	CardView wheel;

	private ArrayList<String> selected_ids;
	SwipeController swipeController = null;

	/**
	 * The token goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static Fragment newInstance(String authToken) {
		Fragment f = new FragmentAccountList();
		Bundle bundle = new Bundle();
		bundle.putString("AUTH_TOKEN", authToken);
		f.setArguments(bundle);
		return f;
	}

	private int unfollowedCount = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;

		AppBrain.init(mContext);

		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getResources().getString(R.string.wait));
		mPrefs = MyPreferences.getInstance(mContext);

		// With no stored time, this stores now minus the ad frequency, both in seconds. For
		// example, now 1000 and frequency 300 store "700", a time one full interval in the past.
		if (mPrefs.getLastAdTime().equals("")) {
			long currentTime = System.currentTimeMillis() / 1000;

			long adFreq;
			try {
				// A missing or non-numeric setting makes parseInt throw, so the constant default
				// is used instead.
				adFreq = Integer.parseInt(AppBrain.getSettings().get(
						"ad_frequency_seconds"));
			} catch (Exception e) {
				adFreq = InstagramConstants.default_ad_frequency;
			}
			mPrefs.setLastAdTime("" + (currentTime - adFreq));
		}

		AppBrain.init(mContext);
		refreshToggle = true;

		selected_ids = new ArrayList<String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as mUsers and myList across configuration
		// changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (mContext == null) {
			mContext = getActivity().getApplicationContext();
		}
		if (mPrefs != null) {
			mPrefs = MyPreferences.getInstance(mContext);
		}
	}

	/**
	 * wheel and pBar point to the same view, which exists only after onCreateView.
	 */
	public void showWheel() {
		wheel.setVisibility(View.VISIBLE);
	}

	public void hideWheel() {
		wheel.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaccount, container,
				false);
		mAdView = view.findViewById(R.id.ad_layout);
		viewAd = view.findViewById(R.id.ad_layout);
		wheel = view.findViewById(R.id.pBar);
		pBar = view.findViewById(R.id.pBar);

		addAccView = view.findViewById(R.id.add_account);
		addAccView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decision: with ads disabled, go to MainActivity. With ads enabled, fewer than
				// two saved accounts or no saved list also go to MainActivity, and anything else
				// opens BuyActivity. For example, two saved accounts with ads enabled open
				// BuyActivity.
				if (mPrefs.getIsAdsDisabled()) {
					gotoMainActivity();
				} else {
					if (mPrefs.getAccList() != null) {
						if (mPrefs.getAccList().getMyAccounts().size() < 2)
							gotoMainActivity();
						else if (mPrefs.getAccList() == null)
							gotoMainActivity();
						else {
							Intent intent = new Intent(mContext,
									BuyActivity.class);
							startActivity(intent);
						}

					} else {
						gotoMainActivity();
					}
				}
			}
		});
		// This runs after pBar is looked up because initAccList may hide it.
		initAccList();

		mListView = view.findViewById(R.id.listUser);

		mListView.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(mContext);
		mListView.setLayoutManager(llm);

		if (mUsers == null)
			mUsers = new ArrayList<>();

		onRemoveListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final int position;

				// The clicked view must carry its row position as a tag under R.string.app_name. A
				// missing tag throws on toString.
				position = Integer.valueOf(view.getTag(R.string.app_name)
						.toString());
				// The account is kept in a field because the dialog's OK button reads it later.
				mCurrentUser = mUsers.get(position);
				alertRemove();
			}
		};
		onSelectListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final int position;

				position = Integer.valueOf(view.getTag(R.string.app_name)
						.toString());
				mCurrentUser = mUsers.get(position);
				// The logged-out flag is cleared before switching so the chosen account is treated
				// as signed in.
				mPrefs.setLoggedOut(false);
				selectCurrentAccount(mCurrentUser);
			}
		};

		mAdapter = new AdapterAccount(mContext, mUsers, onRemoveListener,
				onSelectListener);

		mListView.setAdapter(mAdapter);

		mAdView.setVisibility(View.GONE);

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) ((ActivityNonFollowers) mContext)
				.getApplication();
		mTracker = application
				.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

		mTracker.setScreenName("My Accounts Page v2 app.follow");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		mTracker.send(new HitBuilders.ScreenViewBuilder().set(
				String.valueOf(this.getClass()), "WhiteList d").build());

		MyLog.e("isAdsDisabled",
				String.valueOf(mPrefs.getIsAdsDisabled()));
		return view;
	}

	View.OnClickListener onRemoveListener, onSelectListener;

	private void alertRemove() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.extra_dialog_logout, null);
		dialogBuilder.setView(dialogView);

		Button btnOK = dialogView.findViewById(R.id.btnDialogOK);
		Button btnCancel = dialogView
				.findViewById(R.id.btnDialogCancel);
		TextView title = dialogView.findViewById(R.id.titleText);
		final TextView title1 = dialogView
				.findViewById(R.id.logout_title);
		title1.setText(getResources().getString(R.string.remove_account_desc));
		title.setText(getResources().getString(R.string.remove_account_title));

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				removeAccountList(mCurrentUser);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// The dialog is kept in a field before it is shown so both button handlers can dismiss it.
		alertDialog = dialogBuilder.create();

		alertDialog.show();

	}

	/**
	 * All of the account's fields are written to preferences before ActivityHome starts, with the
	 * loginagain extra set.
	 */
	private void selectCurrentAccount(MyAccount account) {

		Intent intent = new Intent(mContext, ActivityHome.class);
		intent.putExtra("loginagain", true);
		mPrefs.setPassword(account.getMyPassword());
		mPrefs.setUserName(account.getMyUserName());
		mPrefs.setUserFullName(account.getMyFullName());
		mPrefs.setUserProfileImg(account.getMyPicUrl());
		mPrefs.setUserId(account.getUserId());
		startActivity(intent);

	}

	private void removeAccountList(MyAccount account) {

		// When list and mUsers are one object, the first remove already takes the account out, and
		// the second finds nothing unless it appeared twice.
		list.remove(account);
		mUsers.remove(account);
		mAdapter.notifyDataSetChanged();
		// Removing the last account also leads to MainActivity, but the now-empty list is still
		// saved below.
		if (mUsers.size() == 0) {
			gotoMainActivity();

		}
		myList.setMyAccounts(list);
		mPrefs.setAccList(myList);

		AnalyticsApplication.showShortToast(mContext,"" + getResources().getString(R.string.remove_account) + " "
						+ account.getMyUserName());

	}

	/**
	 * MainActivity here is the one in the app's root package, not the empty one in cardview. The
	 * stored logged-out flag and the isLogout extra are both set.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(getActivity(),
				MainActivity.class);
		mPrefs.setLoggedOut(true);
		intent.putExtra("isLogout", true);
		startActivity(intent);
	}

	private void initAccList() {

		// A null result means no accounts were ever saved. In that case, empty holders are created
		// and mUsers stays as it was.
		myList = mPrefs.getAccList();
		if (myList == null) {

			myList = new AccountList();
			list = new ArrayList<>();

		} else {
			list = myList.getMyAccounts();

			// The saved list must be an ArrayList at runtime, or this cast throws.
			mUsers = (ArrayList<MyAccount>) list;
			pBar.setVisibility(View.GONE);
		}

	}

	private int getPosition(String target) {

		for (int index = 0; index < mUsers.size(); index++) {
		}

		return 0;
	}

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
	 * pDialog is created in onAttach, and this dismisses it only when it is showing.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}



}
