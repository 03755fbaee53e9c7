package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * A synchronization task that sends unsaved data to the SPNS cloud service or,
 * if there is nothing to synchronize, performs a ping unless one has been
 * performed recently.
 */
class SPNSSynchronizationOrPingTask extends SPNSSynchronizationTask {
	
	@Override
	@NonNull
	protected String getName() {
		return "Ping or synchronization due to unsaved data";
	}
	
	/**
	 * Creates a ping or exact synchronization task that can be executed in a
	 * thread other than a UI thread to perform all the necessary steps to
	 * perform ping or synchronize the data with the SPNS cloud service. If both
	 * synchronization options are necessary, the synchronization takes
	 * precedence.
	 * 
	 * @param context The Android context to use for registration with the
	 *            Google Cloud Messaging framework and for API calls
	 * @param preferences The persistent storage where the token received from
	 *            the Google Cloud Messaging framework will be saved
	 */
	SPNSSynchronizationOrPingTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
    	super(context, preferences);
    }
	
	@Override
	@Nullable
	SPNSApiCall<?> getNoActionApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
		// The timer is static in the base class and records every successful call, so a recent
		// synchronization also postpones the ping.
		if (getTimer().shouldPerformPing()) {
		    return new SPNSPingApiCall(context, preferences);
		} else {
			if (SPNSLog.LOG_ENABLED) {
				Log.d("SPNS", "Skipping ping: it has been performed recently");
			}
			// A null result makes call() skip the network step and just return the registration
			// ID.
			return null;
		}
	}
}
