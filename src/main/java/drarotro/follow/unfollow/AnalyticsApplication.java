package drarotro.follow.unfollow;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.util.MyPreferences;

/**
 * Holds the logged-in client and user and the two loaded lists for every screen: MapA, the
 * followers, and MapB, the following, both keyed by username.
 */
public class AnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private static Instagram4Android instagram4Android;
    private static InstagramUserSummary logged_in_user;
    private static Map<String, InstagramUserSummary> mapA;
    private static Map<String, InstagramUserSummary> mapB;

    private final Map<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MyPreferences.initPreference(this);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }

    public static Instagram4Android getInstagram4Android() {
        return instagram4Android;
    }

    public static void setInstagram4Android(Instagram4Android client) {
        instagram4Android = client;
    }

    public static InstagramUserSummary getLogged_in_user() {
        return logged_in_user;
    }

    public static void setLogged_in_user(InstagramUserSummary user) {
        logged_in_user = user;
    }

    public static Map<String, InstagramUserSummary> getMapA() {
        return mapA;
    }

    public static void setMapA(Map<String, InstagramUserSummary> followers) {
        mapA = followers;
    }

    public static Map<String, InstagramUserSummary> getMapB() {
        return mapB;
    }

    public static void setMapB(Map<String, InstagramUserSummary> following) {
        mapB = following;
    }

    /**
     * Usernames followed that don't follow back; null until both lists are loaded.
     */
    public static Set<String> getRetained_copy_following() {
        return usernames(mapB, mapA, false);
    }

    /**
     * Usernames of followers not followed back; null until both lists are loaded.
     */
    public static Set<String> getRetained_copy_followed() {
        return usernames(mapA, mapB, false);
    }

    /**
     * Usernames both following and followed; null until both lists are loaded.
     */
    public static Set<String> getMutual_following() {
        return usernames(mapB, mapA, true);
    }

    /**
     * A new set of the keys of from that are (or, with inOther false, are not) keys of other.
     */
    private static Set<String> usernames(Map<String, InstagramUserSummary> from,
                                         Map<String, InstagramUserSummary> other, boolean inOther) {
        if (from == null || other == null) {
            return null;
        }
        Set<String> names = new HashSet<>(from.keySet());
        if (inOther) {
            names.retainAll(other.keySet());
        } else {
            names.removeAll(other.keySet());
        }
        return names;
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNoInternetToast(Context context) {
        showShortToast(context, context.getString(R.string.check_internet));
    }
}
