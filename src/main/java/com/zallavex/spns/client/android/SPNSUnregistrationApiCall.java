package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * API call for unregistration from the SPNS cloud service.
 *
 */
class SPNSUnregistrationApiCall extends SPNSApiCall<Void> {

	@Override
    @NonNull
	protected String getName() {
    	return "Unregistration";
    }
	
	/**
	 * Creates an API call to delete the current device entry from the SPNS cloud
	 * service, synchronizing the data on the server with the local settings
	 * where the push notifications are disabled.
	 * 
	 * @param context The Android context to use for API calls
	 * @param preferences The persistent storage
	 * @throws SPNSConfigurationException If a configuration error was detected
	 */
	SPNSUnregistrationApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
		super(context, preferences);
	}

	@Override
    @NonNull
	protected String getRequestMethod() {
		// No getPostBody override exists here, so the body comes from the superclass.
		return "DELETE";
    }

	@Override
	protected boolean isResponseCodeAcceptable(int responseCode) {
		// Only 204 counts as success, so a DELETE answered with 200 is treated as a failure.
		return responseCode == 204;
	}

	/**
	 * Like synchronization, unregistration changes server state, so the dirty data flag is set and
	 * then cleared on success.
	 */
	@Override
	protected boolean shouldSetDirtyDataFlag() {
		return true;
	}

    @Override
    protected boolean shouldClearDirtyDataFlagOnSuccess() {
    	return true;
    }
}
