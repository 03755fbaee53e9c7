// Stand-in for com.google.android.gms.analytics.Logger (Google Analytics v4, not rebuilt): decides
// how much the trackers log. Levels: 0 verbose, 1 info (the default), 2 warning, 3 error; hits
// are logged (tag "GoogleAnalytics") at levels 0 and 1.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    private volatile int mLevel = 1;

    Logger() {
    }

    public void setLogLevel(int level) {
        mLevel = level;
    }

    void hit(String message) {
        if (mLevel <= 1) {
            Log.i("GoogleAnalytics", message);
        }
    }
}
