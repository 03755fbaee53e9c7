package com.zallavex.spns.client.android;

import android.os.SystemClock;

/**
 * Remembers when the last successful call to the SPNS cloud service was made, so that pings are
 * not repeated within {@link SPNSConstants#PING_INHIBIT_INTERVAL_MILLISECONDS}. The time is kept in
 * memory only, so a new process may ping at once.
 *
 * @hide
 */
class SPNSSynchronizationTimer {
    /**
     * The elapsed realtime of the last success. Only meaningful while hasSucceeded is true.
     */
    private long lastSuccessTime;

    private boolean hasSucceeded;

    SPNSSynchronizationTimer() {
    }

    /**
     * Records a successful synchronization or ping at the current time.
     */
    synchronized void recordSuccess() {
        // Elapsed realtime is monotonic, so changing the wall clock neither shortens nor extends
        // the interval.
        lastSuccessTime = SystemClock.elapsedRealtime();
        hasSucceeded = true;
    }

    /**
     * True when nothing has succeeded yet in this process, or when the last success is at least
     * the inhibit interval old. A recorded time in the future cannot come from the current clock,
     * so it does not inhibit the ping either.
     */
    synchronized boolean shouldPerformPing() {
        if (!hasSucceeded) {
            return true;
        }
        long elapsed = SystemClock.elapsedRealtime() - lastSuccessTime;
        return elapsed < 0 || elapsed >= SPNSConstants.PING_INHIBIT_INTERVAL_MILLISECONDS;
    }
}
