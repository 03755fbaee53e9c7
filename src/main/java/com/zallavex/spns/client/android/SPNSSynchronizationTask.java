package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * A base class for tasks synchronizing with the SPNS cloud service.
 * 
 */
abstract class SPNSSynchronizationTask extends SPNSBackgroundTask<String> {
    
    /**
     * This is a static timer, so one instance is shared by every synchronization task in the
     * process.
     */
    private static final SPNSSynchronizationTimer timer = new SPNSSynchronizationTimer();
    
    /**
     * Creates a synchronization task that can be execute in a thread other
     * than a UI thread to perform all the works necessary to register with the
     * Google Cloud Messaging framework and with the SPNS cloud service.
     * 
     * @param context The Android context to use for registration with the
     *            Google Cloud Messaging framework and for API calls
     * @param preferences The persistent storage where the token received from
     *            the Google Cloud Messaging framework will be saved
     */
    SPNSSynchronizationTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        super(context, preferences);
    }
    
	@Override
	@Nullable
	public final String call() throws SPNSException {
        final Context context = getContext();
        final SPNSPreferences preferences = getPreferences();
        
        // Register with the Google Cloud Messaging
        final SPNSCloudMessagingClient client = new SPNSCloudMessagingClient(context, preferences);
        final String oldRegistrationId = preferences.getRegistrationId();
        // Registration runs on every task execution, and the result is compared with the stored
        // ID.
        final String newRegistrationId = client.register();

        // Decide upon a response to take
        final SPNSBackgroundTask<?> apiCall;
        // A null stored ID never equals the new one, so the first registration counts as a change.
        // The change is handled only while push is enabled, and it takes precedence over dirty
        // data in the same run.
        if (preferences.isPushEnabled() && !newRegistrationId.equals(oldRegistrationId)) {
        	if (SPNSLog.LOG_ENABLED) {
        		Log.i("SPNS", "A new Google Cloud Messaging registration ID has been received");
        	}
        	// The Registration ID has changed - do the work necessary to handle it
        	apiCall = new SPNSChangeRegistrationIdTask(context, preferences, oldRegistrationId);
        } else {
        	if (shouldPerformSynchronization(preferences)) {
        		// The client has unsaved data that has to be sent to the server
        		apiCall = getSynchronizationApiCall(context, preferences);
        	} else {
        		// No unsaved data; let the subclass decide whether anything is to be done
        		apiCall = getNoActionApiCall(context, preferences);
        	}
        }
        
        if (apiCall != null) {
        	final String taskName = apiCall.getName();
        	if (SPNSLog.LOG_ENABLED) {
        		Log.d("SPNS", String.format("Synchronizing data: %s", taskName));
        	}
        	
        	try {
        		apiCall.call();
        		// Success is recorded only when the call returns without throwing.
        		timer.recordSuccess();
        		
        		if (SPNSLog.LOG_ENABLED) {
        			Log.d("SPNS", String.format("Synchronization performed successfully: %s", taskName));
        		}
        	} catch (SPNSException | RuntimeException e) {
        		if (SPNSLog.LOG_ENABLED) {
        			Log.e("SPNS", String.format("Synchronization failed: %s", taskName));
        		}
        		
        		// Runtime failures are wrapped in an SPNS exception
        		if (e instanceof SPNSException) {
        			throw e;
        		} else {
        			throw new SPNSException("Failed to perform SPNS background task", e);
        		}
        	}
        } else {
        	if (SPNSLog.LOG_ENABLED) {
        		Log.d("SPNS", "No changes to synchronize");
        	}
        }
        
        // The new registration ID is returned even when no call was made.
        return newRegistrationId;
	}
	
	/**
	 * Returns a value specifying whether the generic updates on dirty data are
	 * to be sent to the server.
	 * 
	 * @param preferences The persistent storage
	 * @return {@code true} if generic updates on dirty data are to be performed
	 */
	boolean shouldPerformSynchronization(@NonNull SPNSPreferences preferences) {
		return preferences.hasDirtyData();
	}
	
	@NonNull
	SPNSApiCall<?> getSynchronizationApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException {
	    // Execute the API call to synchronize or fully unregister
        return preferences.isPushEnabled() ?
            new SPNSSynchronizationApiCall(context, preferences) :
            new SPNSUnregistrationApiCall(context, preferences);
    }
	
	@Nullable
	abstract SPNSApiCall<?> getNoActionApiCall(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSConfigurationException;

	SPNSSynchronizationTimer getTimer() {
	    return timer;
    }
}
