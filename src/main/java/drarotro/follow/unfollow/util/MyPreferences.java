/*
 * Keeps login details, ad and white-list flags, remaining action counts with their per-user times,
 * and Gson-serialized client and account objects in one private SharedPreferences file. The
 * preferences and editor sit in static fields that both static and instance methods use, so
 * initPreference or getInstance must run before any accessor, or those fields are still null.
 * getInstance hands out one instance, and its methods read the same statics. Every setter calls
 * commit, which writes before returning, so a getter called next sees the new value. Time keys
 * append a user id, so each account keeps its own timestamps.
 */
package drarotro.follow.unfollow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;

import drarotro.follow.unfollow.Instagram4Android;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.WhiteList;

public class MyPreferences {

    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String USER_FULL_NAME = "user_full_name";
    private static final String USER_PROFILE_PIC_URL = "user_photo";


    private static final String PREF_ISADSDISABLED = "PrefAdsDisabled";
    private static final String PREF_ISONLYADSDISABLED = "PrefAdsOnlyDisabled";
    private static final String PREF_ISLOGOUT = "islogout";

    private static final String PREF_white_list = "WhiteList";

    private static final String PREF_CACHE = "cacheoffline";

    private static final String PREF_INSTACLIENT = "insta_main";

    private static final String PREF_INSTACC = "insta_acc";

    private static final String PREF_REM_MASS_UNFOLLOW = "remMassUnfollow";
    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW = "remMutualMassUnfollow";

    private static final String PREF_REM_MASS_UNFOLLOW_TIME = "remMassUnfollowTime";
    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME = "remMutualMassUnfollowTime";

    private static final String PREF_REM_COPY_FOLLOW = "remCopyUnfollow";
    private static final String PREF_REM_COPY_FOLLOW_TIME = "remCopyUnfollowTime";

    private static final String PREF_REM_FAN_FOLLOW = "remFanUnfollow";
    private static final String PREF_REM_FAN_FOLLOW_TIME = "remFanUnfollowTime";
    private static final String PREF_USERID = "prefUserID";

    private static final String IS_FOLLOW_US = "is_follow_us";


    /**
     * These are static, so a later initPreference call replaces them for every caller, including
     * the instance returned by getInstance.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private static MyPreferences medquilPreferences;
    private static Instagram4Android instagram4Android;
    private static final String PREFERENCES_NAME = "instapreferences";


    /**
     * Private, so the only way to get an instance is getInstance. It fills the same static fields
     * that initPreference sets.
     */
    private MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Sets the static fields without creating an instance, which is enough for the static
     * accessors such as getLoggedOut and getLastAdTime.
     */
    public static void initPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Synchronized, so concurrent first calls build a single instance. Only the first Context is
     * used; later calls ignore their argument.
     */
    public static synchronized MyPreferences getInstance(Context context) {
        if (medquilPreferences == null) medquilPreferences = new MyPreferences(context);
        return medquilPreferences;
    }

    public static String getLastAdTime() {

        // Returns "1" until setLastAdTime has stored a value.
        return preferences.getString(PREF_CACHE, "1");
    }

    public static void setLastAdTime(String str) {
        editor.putString(PREF_CACHE, str);
        // commit returns a success flag that is not checked here or in the other setters.
        editor.commit();
    }




    public static Boolean getLoggedOut() {

        return preferences.getBoolean(PREF_ISLOGOUT, false);
    }

    public static void setLoggedOut(Boolean loggedOut) {
        editor.putBoolean(PREF_ISLOGOUT, loggedOut);
        editor.commit();
    }


    public Instagram4Android getInstagram4Android() {
        // When nothing is stored, Gson is given an empty string and returns null, so callers get
        // null before the first setInstagram4Android.
        return new Gson().fromJson(
                preferences.getString(PREF_INSTACLIENT, ""),
                Instagram4Android.class);

    }

    public void setInstagram4Android(Instagram4Android instagram4Android) {
        // A fresh local editor hides the static one. Both write to the same file, so the saved
        // result is the same.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_INSTACLIENT, new Gson().toJson(instagram4Android));
        editor.commit();
    }

    public AccountList getAccList() {
        // The default is null, which Gson turns into a null result, so a caller must handle a
        // missing account list.
        return new Gson().fromJson(
                preferences.getString(PREF_INSTACC, null),
                AccountList.class);

    }

    public void setAccList(AccountList account) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_INSTACC, new Gson().toJson(account));
        editor.commit();
    }

    public WhiteList getWhiteList(String name) {
        // The caller's name is used directly as the key, so each white list is stored separately,
        // and an unknown name yields null.
        return new Gson().fromJson(
                preferences.getString(name, ""),
                WhiteList.class);

    }

    public void setWhiteList(WhiteList whiteList, String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, new Gson().toJson(whiteList));
        editor.commit();
    }


    public boolean getIsAdsDisabled() {
        return preferences.getBoolean(PREF_ISADSDISABLED, false);
    }

    public void setIsOnlyAdsDisabled(boolean status) {
        editor.putBoolean(PREF_ISONLYADSDISABLED, status);
        editor.commit();
    }

    public boolean getIsOnlyAdsDisabled() {
        return preferences.getBoolean(PREF_ISONLYADSDISABLED, false);
    }

    public void setIsAdsDisabled(boolean status) {
        editor.putBoolean(PREF_ISADSDISABLED, status);
        editor.commit();
    }

    public boolean getIsWhiteList() {
        // A stored boolean flag, separate from the list objects that getWhiteList reads by name.
        return preferences.getBoolean(PREF_white_list, false);
    }

    public void setIsWhiteList(boolean status) {
        editor.putBoolean(PREF_white_list, status);
        editor.commit();
    }


    public boolean getIsFollowUs() {
        return preferences.getBoolean(IS_FOLLOW_US, false);
    }

    public void setIsFollowUs(boolean status) {
        editor.putBoolean(IS_FOLLOW_US, status);
        editor.commit();
    }

    public String getUserName() {

        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getPassword() {

        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        editor.putString(PASSWORD, password);
        editor.commit();
    }


    public String getUserFullName() {

        return preferences.getString(USER_FULL_NAME, "");
    }

    public void setUserFullName(String fullname) {
        editor.putString(USER_FULL_NAME, fullname);
        editor.commit();
    }


    public String getUserProfileImg() {
        // Falls back to a fixed placeholder image URL when no picture has been saved.
        return preferences.getString(USER_PROFILE_PIC_URL, "https://shop.okanjo.com/img/avatar-blank.jpg");
    }

    public void setUserProfileImg(String url) {
        editor.putString(USER_PROFILE_PIC_URL, url);
        editor.commit();
    }

    //       <------------------------------------  Remaining Mass Unfollow ---------------      >

    public String getRemainingMassUnfollow() {

        // Counts are kept as strings and start at "50" when unset, so a caller must parse them to
        // do arithmetic.
        return preferences.getString(PREF_REM_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMassUnfollow(String text) {
        editor.putString(PREF_REM_MASS_UNFOLLOW, text);
        editor.commit();
    }


    //       <------------------------------------  Remaining Mutual Unfollow ---------------      >

    public String getRemainingMutualMassUnfollow() {

        return preferences.getString(PREF_REM_MUTUAL_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMutualMassUnfollow(String text) {
        editor.putString(PREF_REM_MUTUAL_MASS_UNFOLLOW, text);
        editor.commit();
    }



    //       <------------------------------------  Remaining Mass Unfollow Time  ---------------      >

    public Long getRemainingMassUnfollowTime(String userID) {

        // The key is the prefix plus the id, for example "remMassUnfollowTime" and "123" give
        // "remMassUnfollowTime123". An unset key reads as the current time in milliseconds, so a
        // new user starts at now.
        return preferences.getLong(PREF_REM_MASS_UNFOLLOW_TIME + userID, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Despite its place under this heading, it writes the mutual key read by
     * getRemainingMutualMassUnfollowTime. The plain mass time is written by
     * setRemainingMassUnfollowTime below.
     */
    public void setRemainingMutualMassUnfollowTime(Long time, String userID) {
        editor.putLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME + userID, time);
        editor.commit();
    }



    //       <------------------------------------  Remaining Mutual Unfollow Time  ---------------      >

    public Long getRemainingMutualMassUnfollowTime(String userID) {

        return preferences.getLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME + userID, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingMassUnfollowTime(Long time, String userID) {
        // Writes the same prefix-plus-id key that getRemainingMassUnfollowTime reads.
        editor.putLong(PREF_REM_MASS_UNFOLLOW_TIME + userID, time);
        editor.commit();
    }

    //       <------------------------------------  Remaining Copy Unfollow  ---------------      >

    public String getRemainingCopyUnfollow() {

        // Starts at "50" when unset, like the other remaining counts.
        return preferences.getString(PREF_REM_COPY_FOLLOW, "50");
    }

    public void setRemainingCopyUnfollow(String text) {
        editor.putString(PREF_REM_COPY_FOLLOW, text);
        editor.commit();
    }





    //       <------------------------------------  Remaining Copy Unfollow Time  ---------------      >

    public Long getRemainingCopyUnfollowTime(String userID) {

        // Uses the copy prefix plus the id, and reads the current time when nothing is stored.
        return preferences.getLong(PREF_REM_COPY_FOLLOW_TIME + userID, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingCopyUnfollowTime(Long time, String userID) {
        editor.putLong(PREF_REM_COPY_FOLLOW_TIME + userID, time);
        editor.commit();
    }



    //       <------------------------------------  Remaining Fan Unfollow  ---------------      >

    public String getRemainingFanUnfollow() {

        // Starts at "50" when unset, like the other remaining counts.
        return preferences.getString(PREF_REM_FAN_FOLLOW, "50");
    }

    public void setRemainingFanUnfollow(String text) {
        editor.putString(PREF_REM_FAN_FOLLOW, text);
        editor.commit();
    }





    //       <------------------------------------  Remaining Fan Unfollow Time  ---------------      >

    public Long getRemainingFanUnfollowTime(String userID) {

        // Uses the fan prefix plus the id, and reads the current time when nothing is stored.
        return preferences.getLong(PREF_REM_FAN_FOLLOW_TIME + userID, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingFanUnfollowTime(Long time, String userID) {
        editor.putLong(PREF_REM_FAN_FOLLOW_TIME + userID, time);
        editor.commit();
    }



    //       <------------------------------------  User ID  ---------------      >

    public Long getUserId() {

        // Returns 0 when no id has been saved. The primitive long is boxed to Long on return.
        return preferences.getLong(PREF_USERID, 0);
    }

    public void setUserId(Long userId) {
        // userId is unboxed for putLong, so passing null throws NullPointerException before
        // anything is written.
        editor.putLong(PREF_USERID, userId);
        editor.commit();
    }





}
