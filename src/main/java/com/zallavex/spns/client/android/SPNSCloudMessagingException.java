package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Reports a failure of Google Play Services or of the Google Cloud Messaging registration.
 */
public class SPNSCloudMessagingException extends SPNSException {
    SPNSCloudMessagingException(@NonNull String message) {
        super(message);
    }

    SPNSCloudMessagingException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
