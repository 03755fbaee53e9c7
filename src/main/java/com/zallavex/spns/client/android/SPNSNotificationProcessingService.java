/*
 * Handles a push on the IntentService worker thread. It takes the raw payload Bundle from the
 * intent, runs it through the engine as a notification task and blocks until that task ends.
 * Processing errors are logged rather than rethrown. The wake lock held for a wakeful intent is
 * released in the finally block whatever the outcome. performNotificationProcessingTaskAndWait is
 * static, so the same blocking path can run outside the service.
 */
package com.zallavex.spns.client.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import static com.zallavex.spns.client.android.SPNSLog.LOG_ENABLED;
import static com.zallavex.spns.client.android.SPNSLog.LOG_TAG;

/**
 * @hide
 */
abstract class SPNSNotificationProcessingService extends IntentService {
    private static final String SERVICE_THREAD_NAME = "SPNS intent service";

    static final String SERVICE_INTENT_FIELD_RAW_DATA = "com.zallavex.spns.client.android.data";

    SPNSNotificationProcessingService() {
        super(SERVICE_THREAD_NAME);
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        Bundle intentExtras = intent.getExtras();
        // The payload is expected as a nested Bundle under SERVICE_INTENT_FIELD_RAW_DATA.
        Bundle data = intentExtras.getBundle(SERVICE_INTENT_FIELD_RAW_DATA);

        Context context = getApplicationContext();
        try {
            performNotificationProcessingTaskAndWait(context, data);
        }
        catch (SPNSConfigurationException | SPNSNotificationProcessingException e) {
            if (LOG_ENABLED) Log.w(LOG_TAG, "Error while processing the push message in the background service", e);
        }
        finally {
            // Without this release, the wake lock taken when the intent was started would keep the
            // device awake.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    static void performNotificationProcessingTaskAndWait(@NonNull Context context, @NonNull Bundle data)
            throws SPNSConfigurationException, SPNSNotificationProcessingException {
        SPNSEngineFactory engineFactory = SPNSEngineFactory.getInstance();
        SPNSEngine engineInstance = engineFactory.getEngine(context);
        SPNSPreferences preferences = engineInstance.getPreferences();
        SPNSBackgroundTask<Void> task = new SPNSNotificationProcessingTask(context, preferences, data);
        // No listener is passed, because the result is awaited directly through the Future below.
        Future<Void> future = engineInstance.executeTask(task, null);
        try {
            // Blocking here keeps onHandleIntent, and so the wake lock, active until the
            // notification task finishes. This is safe because it runs off the main thread.
            future.get();
        }
        catch (ExecutionException | InterruptedException e) {
            // Both a failure inside the task and an interrupted wait are reported as one
            // processing exception.
            throw new SPNSNotificationProcessingException("Failed to perform the notification processing task in the background", e);
        }
    }
}
