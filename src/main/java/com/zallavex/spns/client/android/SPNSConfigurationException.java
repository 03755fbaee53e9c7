package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Reports a missing or invalid client configuration, such as an absent or incomplete spns.properties
 * asset.
 */
public class SPNSConfigurationException extends SPNSException {
    SPNSConfigurationException(@NonNull String message) {
        super(message);
    }

    SPNSConfigurationException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
