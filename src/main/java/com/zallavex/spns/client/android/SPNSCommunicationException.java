package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

/**
 * Reports a failed call to the SPNS cloud service: no network, a connection or I/O error, or an
 * unaccepted HTTP response code.
 */
public class SPNSCommunicationException extends SPNSException {
    SPNSCommunicationException(@NonNull String message) {
        super(message);
    }

    SPNSCommunicationException(@NonNull String message, @NonNull Throwable throwable) {
        super(message, throwable);
    }
}
