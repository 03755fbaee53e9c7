// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4, not rebuilt;
// nothing is sent anywhere): one instance per process that hands out trackers, holds the Logger
// and the dry-run switch (which only marks the logged hits "dry run").
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private volatile boolean mDryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    boolean isDryRun() {
        return mDryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
