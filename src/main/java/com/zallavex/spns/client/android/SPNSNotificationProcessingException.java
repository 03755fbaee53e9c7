/*
 * Raised when handling a push notification in the background fails, wrapping the underlying cause.
 */
package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * @hide
 */
class SPNSNotificationProcessingException extends SPNSException {
    SPNSNotificationProcessingException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
