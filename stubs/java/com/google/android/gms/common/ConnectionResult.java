// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not on this
// machine): the status code that GooglePlayServicesUtil reports.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
