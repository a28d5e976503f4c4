/*
 * Stand-in for Crashlytics, which Maven Central doesn't serve: messages go to the device log
 * instead of a crash-reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.w("Crashlytics", String.valueOf(message));
    }
}
