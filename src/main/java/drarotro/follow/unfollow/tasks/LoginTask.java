/*
 * Logs in on a background thread with the stored username and password. It publishes the client
 * and logged-in user on the application object, copies the user's id, picture URL and full name
 * into preferences, and records the account in the saved account list. Any login failure is only
 * logged, so onPostExecute still hands the listener the action, the followId and a client that may
 * not be logged in.
 */
package drarotro.follow.unfollow.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;
import drarotro.follow.unfollow.util.MyPreferences;

public class LoginTask extends AsyncTask<String, Void, Instagram4Android> {

    private String action;
    private String followId;
    private Instagram4Android instagram4Android;
    private ITaskCompleted listener;
    private MyPreferences mPrefs;
    private Context mContext;

    public LoginTask(String action,
                     String followId,
                     ITaskCompleted listener,
                     Instagram4Android instagram4Android,
                     MyPreferences mPrefs,
                     Context mContext
    ) {

        this.action = action;
        this.followId = followId;
        this.listener = listener;
        this.instagram4Android = instagram4Android;
        this.mPrefs = mPrefs;
        this.mContext = mContext;

    }

    @Override
    protected Instagram4Android doInBackground(String... args) {
        instagram4Android = Instagram4Android.builder()
                .username(mPrefs.getUserName())
                .password(mPrefs.getPassword())
                .build();
        instagram4Android.setup();
        try {

            // mContext must be the AnalyticsApplication instance; a failed cast lands in the catch
            // below, like a failed login.
            InstagramLoginResult result = instagram4Android.login();
            ((AnalyticsApplication) mContext).setInstagram4Android(instagram4Android);
            ((AnalyticsApplication) mContext).setLogged_in_user(result.getLogged_in_user());
            // This has to run before syncAccount, which takes the account's user id from
            // preferences.
            mPrefs.setUserId(result.getLogged_in_user().pk);
            mPrefs.setUserProfileImg(result.getLogged_in_user().profile_pic_url);
            mPrefs.setUserFullName(result.getLogged_in_user().full_name);
            syncAccount(result, mPrefs);

        } catch (Exception e1) {
            Log.e("error", e1.toString());
        }
        return instagram4Android;
    }

    // Account related

    public static void syncAccount (InstagramLoginResult result, MyPreferences mPrefs) {

        // Builds an account entry from the login result and the stored credentials. It then merges
        // the entry into the saved list and writes the whole list back to preferences.
        MyAccount newAccount= new MyAccount();
        newAccount.setMyFullName(result.getLogged_in_user().full_name);
        newAccount.setMyPicUrl(result.getLogged_in_user().profile_pic_url);
        newAccount.setMyPassword(mPrefs.getPassword());
        newAccount.setMyUserName(mPrefs.getUserName());
        newAccount.setUserId(mPrefs.getUserId());
        AccountList  accountList =mPrefs.getAccList();
        if (accountList != null) {
            List<MyAccount> myAccountList = accountList.getMyAccounts();
            boolean accountSaved=false;
            for (int i=0; i <myAccountList.size(); i++) {
            // Accounts are matched by username. A match only gains a userId if it lacks one, and
            // its other stored fields are left as they were.
            if (myAccountList.get(i).getMyUserName().equals(newAccount.getMyUserName())) {
                if (myAccountList.get(i).getUserId() == null) {
                    myAccountList.get(i).setUserId(newAccount.getUserId());
                }
                accountSaved=true;
                break;
            }
            }

            if (!accountSaved) {
                // With ads enabled the list is capped at two, so when it is full the oldest entry
                // at index 0 is dropped first. With ads disabled it grows past two. Example: [A,
                // B] plus C gives [B, C] with ads on and [A, B, C] with ads off.
                if(myAccountList.size() < 2) {
                    myAccountList.add(newAccount);

                } else {
                    if (!mPrefs.getIsAdsDisabled()) {
                        myAccountList.remove(0);
                    }
                    myAccountList.add(newAccount);
                }


            }
            accountList.setMyAccounts(myAccountList);


        } else {
            // With no saved list yet, the new account starts a list of one.
            accountList = new AccountList();
            List<MyAccount> myAccountList = new ArrayList<MyAccount>();
            myAccountList.add(newAccount);
            accountList.setMyAccounts(myAccountList);
        }
        mPrefs.setAccList(accountList);
    }

    @Override
    protected void onPostExecute(Instagram4Android instagram4Android) {
        // The action and followId given at construction are passed through as the listener's
        // message and status arguments.
        listener.onTaskCompleted(action, followId ,instagram4Android);

    }


}
