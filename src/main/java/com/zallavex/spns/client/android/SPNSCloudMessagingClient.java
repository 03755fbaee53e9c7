package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Wrapper class around Google Cloud Messaging primary tasks, such as checking the availability of Google Play Services and
 * registering/unregistering the application to receive push notifications.
 */
class SPNSCloudMessagingClient {
	
	@NonNull
	private final Context context;
	@NonNull
	private final SPNSPreferences preferences;
	@NonNull
	private final Set<String> senderIds;
	
	/**
	 * Constructs an instance of the {@link SPNSCloudMessagingClient} class.
	 * 
	 * @param context The context to use for looking up platform resources.
	 * @throws SPNSCloudMessagingException If either the device doesn't support Google Cloud Messaging or if the Google Play Services
	 * 		package is not available.
	 */
	SPNSCloudMessagingClient(@NonNull Context context, @NonNull SPNSPreferences preferences) throws SPNSCloudMessagingException,
                    SPNSConfigurationException {
		this.context = context;
		this.preferences = preferences;
		// Sender ids are read before the Play Services check, so configuration errors are reported
		// first.
		this.senderIds = getSenderIds();
        checkPlayServices();
	}

	/**
	 * Checks that Google Play Services are available on the device.
	 * 
	 * @throws SPNSCloudMessagingException If the Google Play Services package is not available.
	 */
    void checkPlayServices() throws SPNSCloudMessagingException {
        int servicesAvailability;
        try {
            servicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (NoClassDefFoundError e) {
            throw createAndLogException("The Google Play Services SDK is not linked with the application.", e);
        }
        // Any status other than SUCCESS aborts, and the status code is carried in the exception.
        if (servicesAvailability != ConnectionResult.SUCCESS) {
            throw new SPNSPlayServicesUnavailableException(servicesAvailability);
        }
	}
	
	/**
	 * This method performs the GCM registration. For consistency, this method is synchronized against the instance.
	 *
	 * @return The registration id.
	 * @throws SPNSCloudMessagingException If the associated application cannot be found or the Google Cloud Messaging registration
	 * 		process fails.
	 */
	@NonNull
	synchronized String register() throws SPNSCloudMessagingException {
		String registrationId = preferences.getRegistrationId();
		// Registers again when there is no stored id, the stored id is empty, the app version
		// changed, or the sender ids changed. Otherwise the stored id is returned without
		// contacting GCM.
		if (shouldPerformRegistration() || registrationId == null) {
            GoogleCloudMessaging gcm = getGoogleCloudMessagingInstance();
            try {
                try {
                    // The old registration is dropped only when the stored sender set differs from
                    // the current one. If no set is stored, no unregister happens.
                    if (shouldChangeSenderIds()) {
                        gcm.unregister();
                    }
                } catch (IOException | RuntimeException e) {
                    throw createAndLogException("Failed to unregister the application from Google Cloud Messaging.", e);
                }
                try {
                    registrationId = gcm.register(convertSetToArray(senderIds));
                } catch (IOException | RuntimeException e) {
                    throw createAndLogException("Failed to register the application for Google Cloud Messaging.", e);
                }
                // The id, app version and sender ids are stored together, so the next call sees
                // the registration as current. If storing fails, the exception is thrown even
                // though GCM registration succeeded.
                try {
                    int versionCode = getAppVersion();
                    preferences.setRegistrationId(registrationId);
                    preferences.setRegisteredAppVersion(versionCode);
                    preferences.setRegisteredSenderIds(senderIds);
                } catch (RuntimeException e) {
                    throw createAndLogException("Failed to perform book-keeping after registration.", e);
                }
            } finally {
                // Runs on every path, including failures during bookkeeping.
                gcm.close();
            }
		}
		return registrationId;
	}
	
	@NonNull
	private GoogleCloudMessaging getGoogleCloudMessagingInstance() throws SPNSCloudMessagingException {
		try {
            return GoogleCloudMessaging.getInstance(context);
        } catch (NoClassDefFoundError e) {
            throw createAndLogException("Failed to get the Google Cloud Messaging singleton instance.", e);
        } catch (RuntimeException e) {
            throw createAndLogException("Failed to get the Google Cloud Messaging singleton instance.", e);
        }
    }
	
	@NonNull
    private Set<String> getSenderIds() throws SPNSConfigurationException {
        String gcmSender = preferences.getGCMSender();
        return Collections.singleton(gcmSender);
	}

	/**
	 * True unless a non-empty id is stored and neither the app version nor the sender ids changed.
	 * Throws if the app's own package info can't be read.
	 */
	boolean shouldPerformRegistration() throws SPNSCloudMessagingException {
		boolean result = true;
		String registrationId = preferences.getRegistrationId();
		if (registrationId != null && registrationId.length() != 0) {
			int currentVersion = getAppVersion();
			int registeredVersion = preferences.getRegisteredAppVersion();
			// An existing registration stays valid while the app version and the sender ids are unchanged.
            if (registeredVersion == currentVersion && !shouldChangeSenderIds()) {
                result = false;
            }
        }
		return result;
	}
	
	private int getAppVersion() throws SPNSCloudMessagingException {
		String packageName = this.context.getPackageName();
		try {
			PackageManager packageManager = this.context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw createAndLogException("Failed to retrieve application version", e);
		}
	}
	
	private boolean shouldChangeSenderIds() {
		boolean result = false;
        Set<String> registeredSenderIds = preferences.getRegisteredSenderIds();
        // A null stored set counts as unchanged.
        if (registeredSenderIds != null && !registeredSenderIds.equals(senderIds)) {
            result = true;
        }
		return result;
	}
	
	@Nullable
	String getMessageType(@NonNull Intent intent) throws SPNSCloudMessagingException {
	    GoogleCloudMessaging gcm = getGoogleCloudMessagingInstance();
	    try {
	        return gcm.getMessageType(intent);
        } finally {
	        gcm.close();
        }
	}
	
	boolean isRegularMessageType(@Nullable String messageType) {
        return GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);
    }

	@NonNull
    private static SPNSCloudMessagingException createAndLogException(@NonNull String message, @NonNull Throwable e) {
        if (SPNSLog.LOG_ENABLED) {
			Log.e("SPNS", message, e);
		}
		return new SPNSCloudMessagingException(message, e);
	}

    @NonNull
    private static String[] convertSetToArray(@NonNull Set<String> set) throws ArrayStoreException, NullPointerException {
        int size = set.size();
        String[] array = new String[size];
        // The array is sized exactly, so toArray fills it in place. Here it always holds the
        // single configured sender.
        array = set.toArray(array);
        return array;
    }
}
