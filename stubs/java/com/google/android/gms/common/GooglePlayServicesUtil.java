// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not on
// this machine): the stand-in services are always there, so the check reports SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A short description of a status code: "SUCCESS", or "UNKNOWN_ERROR_CODE(n)". */
    public static String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
