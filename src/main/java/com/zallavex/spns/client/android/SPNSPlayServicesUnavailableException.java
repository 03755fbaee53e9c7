package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * An SPNS Exception class that communicates when Google Play Services are unavailable.
 *
 */
public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {
    /**
     * The message is the Google Play Services description of statusCode, looked up when the
     * exception is created.
     */
    SPNSPlayServicesUnavailableException(int statusCode) {
        super(getErrorString(statusCode));
    }

    @NonNull
    private static String getErrorString(int statusCode) {
        return GooglePlayServicesUtil.getErrorString(statusCode);
    }
}
