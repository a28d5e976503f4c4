/*
 * Wraps android.util.Log.e behind a constant switch. When isLive is true every call returns at
 * once; otherwise the message is logged with a "LOG: " prefix under a tag that starts "INSTA_".
 */
package drarotro.follow.unfollow.util;

import android.util.Log;

public class MyLog {
    public static final boolean isLive = false;


    public static void e(String message) {
        if (isLive)return;
        Log.e("INSTA_", "LOG: " + message);
    }

    public static void e(String className, String message) {
        if (isLive)return;
        Log.e("INSTA_"+className, "LOG: " + message);
    }

    public static void e(int message) {
        if (isLive)return;
        Log.e("INSTA_", "LOG: " + message);
    }
}
