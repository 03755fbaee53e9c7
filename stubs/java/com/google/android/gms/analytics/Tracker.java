// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4, not rebuilt; nothing
// is sent anywhere): keeps the screen name set on it and logs every hit it is sent (through the
// Logger), with its tracking id and the screen name added, e.g.
// "UA-1: {hitType=screenview, screenName=app/menu}".
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new LinkedHashMap<String, String>(hit);
        if (mScreenName != null) {
            params.put("screenName", mScreenName);
        }
        mAnalytics.getLogger().hit((mAnalytics.isDryRun() ? "(dry run) " : "") + mTrackingId + ": " + params);
    }
}
