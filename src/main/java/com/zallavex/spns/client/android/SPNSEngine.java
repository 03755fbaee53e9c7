/*
 * Implements the public SPNS API for one application context, using one preferences store and one
 * task executor. Getters read the preferences directly. Ping and server-tag retrieval build
 * background tasks and pass them to executeTask(), which returns a Future and reports to an
 * optional listener.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * Private class for the implementation of the engine.
 */
class SPNSEngine extends SPNS {

	@NonNull
	private final Context context;

	@NonNull
	private final SPNSPreferences preferences;

	@NonNull
	private final SPNSExecutor taskExecutor;
	
	/**
	 * Construct the engine.
	 * 
	 * @param context
	 * 		The context to create the engine from, the application context is preferred.
	 * @throws SPNSConfigurationException
	 * 		If the configuration is invalid.
	 */
	SPNSEngine(@NonNull Context context) throws SPNSConfigurationException {
		// Keeping the application context means the engine never holds an Activity, and
		// preferences and tasks all use the same context.
		this.context = context.getApplicationContext();
		this.preferences = new SPNSPreferences(this.context);
		this.taskExecutor = new SPNSExecutor();

        // Logging is configured from the preferences, so it must run after they are created.
        SPNSLog.initialize(preferences);
	}

	@NonNull
	@Override
	public SPNSRegistrationEditor editRegistration() {
		return new SPNSRegistrationEditorImplementation(this);
	}

	@Override
	public void ping() {
		// A null listener means the outcome is not reported to anyone.
		ping(null);
	}

	@Override
	public void ping(@Nullable SPNSTaskListener listener) {
		SPNSSynchronizationOrPingTask task = new SPNSSynchronizationOrPingTask(context, preferences);
		executeTask(task, listener);
	}

	@Override
	public boolean isPushEnabled() {
		return preferences.isPushEnabled();
	}

	@Nullable
	@Override
	public String getRegistrationId() {
		return preferences.getRegistrationId();
	}

	@NonNull
	SPNSPreferences getPreferences() {
		return preferences;
	}

	@NonNull
	Context getContext() {
		return context;
	}

	@SuppressWarnings("deprecation")
	@Override
    public void setNotificationBuilder(@Nullable Class<? extends PushNotificationBuilder> builder) {
        // A failure is only logged, and the previously stored builder stays in effect.
        try {
            preferences.setPushNotificationBuilder(builder);
        } catch (RuntimeException e) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to set the push notification builder.");
            }
        }
    }

    @NonNull
    @Override
	@SuppressWarnings("deprecation")
	public Class<? extends PushNotificationBuilder> getNotificationBuilder() {
		return preferences.getPushNotificationBuilder();
	}

	@NonNull
	@Override
	public Set<String> getTags() {
		return preferences.getTags();
	}

	@Override
	public void getServerTags(@Nullable SPNSTagsRetrieverListener listener) {
		SPNSTagsRetrieverApiCall task;
		// A configuration failure is reported to the listener on the calling thread and no task is
		// submitted; with a null listener the failure is dropped.
		try {
			task = new SPNSTagsRetrieverApiCall(context, preferences);
		} catch (SPNSConfigurationException e) {
			if (listener != null) {
				listener.onFailure(e);
			}
			return;
		}
		executeTask(task, listener);
	}

	/**
	 * Every background task of this engine runs through the one executor created in the
	 * constructor.
	 */
	@NonNull
	<T> Future<T> executeTask(@NonNull SPNSBackgroundTask<T> task, @Nullable SPNSListener<T> listener) {
		return taskExecutor.submit(task, listener);
	}

}
