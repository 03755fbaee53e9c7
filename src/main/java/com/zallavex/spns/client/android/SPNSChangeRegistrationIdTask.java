package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Handles a new Google Cloud Messaging registration ID while push notifications are enabled.
 * <p>
 * The full registration (tags and quiet time) is uploaded for the new ID, which is already stored
 * in the preferences. Then the entry of the old ID, if there was one, is deleted from the SPNS
 * cloud service. The deletion is a clean-up: its failure is logged and does not fail the task.
 * </p>
 */
class SPNSChangeRegistrationIdTask extends SPNSBackgroundTask<Void> {

    @Nullable
    private final String oldRegistrationId;

    @Override
    @NonNull
    protected String getName() {
        return "Change of the registration ID";
    }

    /**
     * Creates the task.
     *
     * @param context The Android context to use for API calls
     * @param preferences The persistent storage holding the new registration ID
     * @param oldRegistrationId The previous registration ID, or {@code null} if the device has not
     *            been registered before
     */
    SPNSChangeRegistrationIdTask(@NonNull Context context, @NonNull SPNSPreferences preferences, @Nullable String oldRegistrationId) {
        super(context, preferences);
        this.oldRegistrationId = oldRegistrationId;
    }

    @Override
    @Nullable
    public Void call() throws SPNSException {
        final Context context = getContext();
        final SPNSPreferences preferences = getPreferences();

        // Register the new ID with the current settings. A failure is passed on; the call leaves
        // the dirty data flag set, so a later synchronization retries the upload.
        final SPNSApiCall<Void> registration = new SPNSSynchronizationApiCall(context, preferences);
        registration.call();

        // Remove the entry of the old ID, unless there is none or it is the same as the new one.
        final String newRegistrationId = preferences.getRegistrationId();
        if (oldRegistrationId != null && oldRegistrationId.length() != 0 && !oldRegistrationId.equals(newRegistrationId)) {
            final SPNSApiCall<Void> removal = new SPNSOldRegistrationRemovalApiCall(context, preferences, oldRegistrationId);
            try {
                removal.call();
            } catch (SPNSException | RuntimeException e) {
                if (SPNSLog.LOG_ENABLED) {
                    Log.w("SPNS", "Failed to remove the old registration ID from the SPNS cloud service", e);
                }
            }
        }
        return null;
    }

    /**
     * Deletes the entry of the previous registration ID. Unlike a regular unregistration it does
     * not describe the current state of this device, so it leaves the dirty data flag alone.
     */
    private static class SPNSOldRegistrationRemovalApiCall extends SPNSUnregistrationApiCall {

        @NonNull
        private final String registrationId;

        SPNSOldRegistrationRemovalApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences, @NonNull String registrationId) throws SPNSConfigurationException {
            super(context, preferences);
            this.registrationId = registrationId;
        }

        @Override
        @NonNull
        protected String getName() {
            return "Removal of the old registration";
        }

        @Override
        @NonNull
        String getRegistrationId() {
            return registrationId;
        }

        @Override
        protected boolean shouldSetDirtyDataFlag() {
            return false;
        }

        @Override
        protected boolean shouldClearDirtyDataFlagOnSuccess() {
            return false;
        }
    }
}
