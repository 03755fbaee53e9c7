/*
 * Sends each screen view and event to two Google Analytics trackers in turn, adding a shared
 * prefix. Tracker ids, the prefix and the dry-run switch are read from resources when the class
 * loads. initialize must run before any send, because each hit locks on the tracker object.
 */
package hu.bririlio.hir24.net.tagging.google.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;

public class GoogleAnalytics {

    public static final String TRACKER_ID = StaticContextApplication.getStaticString(R.string.GA_trackerid);
    public static final String TRACKER_ID_2 = StaticContextApplication.getStaticString(R.string.GA_trackerid_2);
    public static final String PREFIX = StaticContextApplication.getStaticString(R.string.prefix);
    public static final boolean DRY_RUN = StaticContextApplication.getStaticBoolean(R.bool.GA_debug);
    /**
     * volatile, so threads that send later see the trackers assigned by initialize.
     */
    public static volatile Tracker mTracker;
    public static volatile Tracker mTracker2;

    public static void initialize(Context context) {
        mTracker = prepareTracker(context, TRACKER_ID);
        mTracker2 = prepareTracker(context, TRACKER_ID_2);
    }

    /**
     * getInstance returns the shared analytics singleton, so the logger level and dry-run flag are
     * set on it once per tracker. With dry run on, hits are not sent.
     */
    private static Tracker prepareTracker(Context context, String trackerId) {
        com.google.android.gms.analytics.GoogleAnalytics ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        ga.setDryRun(DRY_RUN);
        return ga.newTracker(trackerId);
    }

    public static void send(String tag) {
        // Empty screen names are dropped before either tracker is touched.
        if (!TextUtils.isEmpty(tag)) {
            send(mTracker, tag);
            send(mTracker2, tag);
        }
    }

    private static void send(Tracker tracker, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Locking keeps setScreenName and send together, so a concurrent call cannot swap in
            // another screen name between them.
            synchronized(tracker) {
                tracker.setScreenName(PREFIX + tag);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Only the category is checked, once per tracker. Action and label go through as given.
     */
    public static void send(String category, String action, String label, long value) {
        send(mTracker, category, action, label, value);
        send(mTracker2, category, action, label, value);
    }

    private static void send(Tracker tracker, String category, String action, String label, long value) {
        if (!TextUtils.isEmpty(category)) {
            synchronized(tracker) {
                // The prefix goes on the category only. Action, label and value are sent
                // unchanged.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PREFIX + category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
            }
        }
    }
}
