/*
 * Holds the log tag and a global logging switch that preferences can override through initialize.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * @hide
 */
final class SPNSLog {
    static final String LOG_TAG = "SPNS";

    static boolean LOG_ENABLED = true;

    static void initialize(@NonNull SPNSPreferences preferences) {
        LOG_ENABLED = preferences.isDebugEnabled();
    }

    private SPNSLog() {
    }
}
