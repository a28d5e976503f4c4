/*
 * Stand-in for the AppBrain ad SDK, which Maven Central doesn't serve. An ad service is not rebuilt
 * here: it shows no ads and fetches no remote settings, so every setting reads as missing and the
 * app keeps its built-in defaults.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

    private static final RemoteSettings SETTINGS = new RemoteSettings();

    public static void init(Context context) {
    }

    public static void addTestDevice(String deviceId) {
    }

    public static RemoteSettings getSettings() {
        return SETTINGS;
    }

    public static class RemoteSettings {
        /**
         * The remote value of key; none is ever fetched, so always null.
         */
        public String get(String key) {
            return null;
        }
    }
}
