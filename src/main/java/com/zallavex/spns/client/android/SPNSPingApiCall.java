package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * API call telling the SPNS cloud service that the registration of this device is still in use.
 * <p>
 * The request is a GET of {@link SPNSConstants#PING_URL} followed by the registration ID, with
 * no body. The response body is ignored.
 * </p>
 */
class SPNSPingApiCall extends SPNSApiCall<Void> {

    @Override
    @NonNull
    protected String getName() {
        return "Ping";
    }

    /**
     * Creates a ping API call.
     *
     * @param context The Android context to use for API calls
     * @param preferences The persistent storage
     * @throws SPNSConfigurationException If a configuration error was detected
     */
    SPNSPingApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    @NonNull
    Uri getBaseUri() {
        return Uri.parse(SPNSConstants.PING_URL);
    }

    /**
     * The ping URL already holds the whole path, so only the registration ID is appended, as a
     * single encoded segment.
     */
    @Override
    void buildUri(@NonNull Uri.Builder builder) {
        String registrationId = getRegistrationId();
        builder.appendPath(registrationId);
    }

    /**
     * The dirty data flag is set for the duration of the call and restored on success. A failed
     * ping, for example because the server no longer knows the registration, therefore leaves the
     * flag set, and the next synchronization sends the full registration again.
     */
    @Override
    boolean shouldSetDirtyDataFlag() {
        return true;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
