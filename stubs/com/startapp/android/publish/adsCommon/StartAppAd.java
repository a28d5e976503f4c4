/*
 * Stand-in for the StartApp ad SDK, which Maven Central doesn't serve. An ad service is not rebuilt
 * here: no ad is ever shown.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
