package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * The base class of the checked exceptions reported by the push client.
 */
public class SPNSException extends Exception {
    SPNSException(@NonNull String message) {
        super(message);
    }

    SPNSException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
