// Stand-in for com.google.android.gms.analytics.Logger (Google Analytics v4, not rebuilt): decides
// how much the trackers log. Levels: 0 verbose, 1 info (the default), 2 warning, 3 error; hits
// are logged (tag "GoogleAnalytics") at levels 0 and 1.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private volatile int mLevel = LogLevel.INFO;

    Logger() {
    }

    public void setLogLevel(int level) {
        mLevel = level;
    }

    void hit(String message) {
        if (mLevel <= LogLevel.INFO) {
            Log.i("GoogleAnalytics", message);
        }
    }
}
