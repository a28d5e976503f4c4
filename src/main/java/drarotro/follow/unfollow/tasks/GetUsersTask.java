/*
 * Fetches the logged-in account's whole following or followers list on a background thread, one
 * page per request, and hands the gathered users to a listener. doInBackground starts getUsers
 * with no cursor. Each getUsers call fetches one page, merges it into userMap keyed by username,
 * posts a progress count to the text view, and calls itself again with the returned cursor while
 * more pages remain. The client can be swapped for a freshly logged-in one partway through, and
 * onPostExecute passes whichever client is current, the success flag and the map to the listener.
 */
package drarotro.follow.unfollow.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowersRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowingRequest;
import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

public class GetUsersTask extends AsyncTask<String, Void, Instagram4Android> {

    private String followId;
    private Instagram4Android instagram4Android;
    private IGetUserTaskCompleted listener;
    private Activity mActivity;
    private MyPreferences mPrefs;
    private Context mContext;
    private TextView textProgressView;
    private TaskConstant action;
    InstagramGetUserFollowersResult userGetResult;
    private Map<String, InstagramUserSummary> userMap;
    /**
     * pageCount counts getUsers calls since the start or since the last relogin. Example with
     * reloginThreshold 30: the 31st call raises pageCount to 31, resets it to 0 and logs in again
     * before requesting its page.
     */
    int pageCount=0;
    int reloginThreshold=30;
    /**
     * Stays false unless paging reaches a last page without an exception escaping, and
     * onPostExecute reports it as it stands.
     */
    Boolean success=false;

    public GetUsersTask(TaskConstant action, String followId, TextView textProgressView,
                        Activity activity,
                        IGetUserTaskCompleted listener,
                        Instagram4Android instagram4Android,
                        MyPreferences mPrefs,
                        Context mContext) {

        this.action = action;
        this.followId = followId;
        this.textProgressView = textProgressView;
        this.mActivity = activity;
        this.listener = listener;
        this.instagram4Android = instagram4Android;
        this.mPrefs = mPrefs;
        this.mContext = mContext;

        userMap = new HashMap<String, InstagramUserSummary>();

    }

    @Override
    protected Instagram4Android doInBackground(String... args) {
        // Exceptions from the whole paging chain end up here, so the listener is still called,
        // with success false and whatever users were already merged.
        try {
            getUsers(action,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instagram4Android;
    }

    @Override
    protected void onPostExecute(Instagram4Android instagram4Android) {
        listener.onTaskCompleted(success, action ,instagram4Android,userMap);
    }

    /**
     * A null nextMaxId means the first page. The method recurses once per page, so stack depth
     * grows with the number of pages.
     */
    public void getUsers(TaskConstant action, String nextMaxId) throws IOException {
        pageCount++;
        if(nextMaxId == null) {
            // Any action other than the following one gets the followers request.
            if(action.getName().equals(TaskConstant.FOLLOWING_ACTION.getName()))
            {
                userGetResult = instagram4Android.sendRequest(new InstagramGetUserFollowingRequest(mPrefs.getUserId()));
            }
            else {
                userGetResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(mPrefs.getUserId()));
            }
        } else {
            // Log in again after a number of paged requests
            if(pageCount>reloginThreshold) {
                pageCount=0;
                instagram4Android = GetUsersTask.loginNativeAPI(mPrefs);
            }

            if(action.getName().equals(TaskConstant.FOLLOWING_ACTION.getName())) {
                userGetResult = instagram4Android.sendRequest(new InstagramGetUserFollowingRequest(mPrefs.getUserId(), nextMaxId));
            }else {
                userGetResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(mPrefs.getUserId(),nextMaxId));

            }
        }

        try {
            // If userGetResult is null, reading its users throws and is caught below, and the
            // check further down then ends paging.
            userMap=appendIRMap(userMap, userGetResult.users);
            // The TextView may only be touched on the UI thread. The runnable reads userMap.size()
            // when it runs, so it can show a later count than this page's.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    textProgressView.setVisibility(View.VISIBLE);
                    textProgressView.setText(userMap.size() + " "+mContext.getResources().getString(R.string.following)+" scanned");
                }
            });

        }  catch (Exception e2) {
            e2.printStackTrace();
        }

        // big_list marks that more pages exist, and next_max_id is the cursor for the next one.
        if(userGetResult != null && userGetResult.big_list) {
            try{
                getUsers(action,userGetResult.next_max_id);
            } catch (Exception e) {
                // On a failure further down the chain, logs in once more and retries from this
                // page's cursor. A second failure propagates to the caller. Pages merged before
                // the failure stay in the map, and re-merged users just overwrite their entries.
                instagram4Android = GetUsersTask.loginNativeAPI(mPrefs);
                getUsers(action,userGetResult.next_max_id);
            }
        } else {
            success=true;
        }
    }

    /**
     * Login errors are swallowed, so the returned client may not be logged in, and the account
     * list is then not synced.
     */
    public static Instagram4Android loginNativeAPI(MyPreferences mPrefs) {

        Instagram4Android instagram4Android = Instagram4Android.builder()
                .username(mPrefs.getUserName())
                .password(mPrefs.getPassword())
                .build();
        instagram4Android.setup();
        try {

            InstagramLoginResult result = instagram4Android.login();
            LoginTask.syncAccount(result, mPrefs);

        } catch (Exception e1) {
        }
        return instagram4Android;
    }

    /**
     * Later entries with the same username replace earlier ones. Example: map {a} plus list [b,
     * a2] gives {a: a2, b}. A null map gets a new HashMap, and a null list returns the map
     * unchanged.
     */
    public static Map<String, InstagramUserSummary> appendIRMap(Map<String, InstagramUserSummary> map, List<InstagramUserSummary> list) {

        if(map == null){
            map = new HashMap<String, InstagramUserSummary>();
        }
        if(list == null) {
            return map;
        }

        for (InstagramUserSummary irs: list) {
            map.put(irs.username, irs);
        }
        return map;
    }

}
