package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * A synchronization task run after a commit of the registration editor. It sends the registration
 * to the SPNS cloud service, or deletes it there, when the committed settings differ from the ones
 * before the commit or when unsaved data is pending. Otherwise it does nothing.
 */
class SPNSSynchronizationOfChangeTask extends SPNSSynchronizationTask {

    private final boolean oldPushEnabled;

    @NonNull
    private final Set<String> oldTags;

    @Nullable
    private final SPNSQuietTime oldQuietTime;

    @Override
    @NonNull
    protected String getName() {
        return "Synchronization of a registration change";
    }

    /**
     * Creates the task.
     *
     * @param context The Android context to use for registration with the
     *            Google Cloud Messaging framework and for API calls
     * @param preferences The persistent storage holding the committed settings
     * @param oldPushEnabled Whether push notifications were enabled before the commit
     * @param oldTags The tags before the commit
     * @param oldQuietTime The quiet time before the commit, {@code null} if it was disabled
     */
    SPNSSynchronizationOfChangeTask(@NonNull Context context, @NonNull SPNSPreferences preferences, boolean oldPushEnabled,
                                    @Nullable Set<String> oldTags, @Nullable SPNSQuietTime oldQuietTime) {
        super(context, preferences);
        this.oldPushEnabled = oldPushEnabled;
        // A copy is taken, so later changes to the caller's set do not affect the comparison.
        this.oldTags = oldTags != null ? new HashSet<>(oldTags) : new HashSet<String>();
        this.oldQuietTime = oldQuietTime;
    }

    @Override
    boolean shouldPerformSynchronization(@NonNull SPNSPreferences preferences) {
        return super.shouldPerformSynchronization(preferences) || hasChanged(preferences);
    }

    /**
     * Everything that differs was already handled by {@link #shouldPerformSynchronization}, so
     * nothing is left to do.
     */
    @Override
    @Nullable
    SPNSApiCall<?> getNoActionApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        if (SPNSLog.LOG_ENABLED) {
            Log.d("SPNS", "The committed registration is unchanged");
        }
        return null;
    }

    /**
     * Turning push on or off is always a change. While push stays disabled, the server holds no
     * registration, so changed tags or quiet time need not be sent.
     */
    private boolean hasChanged(@NonNull SPNSPreferences preferences) {
        final boolean pushEnabled = preferences.isPushEnabled();
        if (pushEnabled != oldPushEnabled) {
            return true;
        }
        if (!pushEnabled) {
            return false;
        }

        final Set<String> tags = preferences.getTags();
        if (!oldTags.equals(tags)) {
            return true;
        }

        final SPNSQuietTime quietTime = preferences.getQuietTime();
        return oldQuietTime == null ? quietTime != null : !oldQuietTime.equals(quietTime);
    }
}
