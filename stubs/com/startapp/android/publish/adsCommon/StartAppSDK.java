/*
 * Stand-in for the StartApp ad SDK, which Maven Central doesn't serve. An ad service is not rebuilt
 * here: set-up calls are taken and nothing is sent.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
