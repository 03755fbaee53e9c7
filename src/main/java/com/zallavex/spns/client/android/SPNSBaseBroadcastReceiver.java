/*
 * Receives cloud messaging broadcasts while holding a wake lock and filters out registration-ID
 * replies and instance-ID commands. Real push payloads go to SPNSPushHandlerService through
 * startWakefulService. The engine's preferences feed an SPNSCloudMessagingClient, which classifies
 * the intent's message type. If the service cannot be started, the payload is processed
 * synchronously on the receiver's thread instead.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Wakeful receiver for cloud messaging intents. Every early return sets the result code to
 * RESULT_OK, while errors and unexpected message types fall through to RESULT_CANCELED at the end.
 */
abstract class SPNSBaseBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Extra that carries the ID in a registration reply broadcast.
     */
    private static final String KEY_REGISTRATION_ID = "registration_id";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        try {
            SPNSEngineFactory factory = SPNSEngineFactory.getInstance();
            SPNSEngine engine = factory.getEngine(context);
            SPNSPreferences preferences = engine.getPreferences();
            SPNSCloudMessagingClient cloudMessagingClient = new SPNSCloudMessagingClient(context, preferences);
            // If the intent has no extras, the isEmpty call throws NullPointerException, which the
            // outer RuntimeException catch turns into RESULT_CANCELED.
            Bundle data = intent.getExtras();
            if (data.isEmpty() && SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "No data is present in the push message.");
            }

            String messageType = cloudMessagingClient.getMessageType(intent);
            // A registration reply is recognised only when there is no message type and the
            // registration ID is the lone extra. It is acknowledged and only logged.
            if (messageType == null && data.size() == 1 && data.containsKey(KEY_REGISTRATION_ID)) {
                if (SPNSLog.LOG_ENABLED) {
                    String registrationId = data.getString(KEY_REGISTRATION_ID);
                    Log.i("SPNS", String.format("Received Google Cloud Messaging registration ID: %s", registrationId));
                }

                this.setResultCodeIfOrdered(Activity.RESULT_OK);
                return;
            }

            if (cloudMessagingClient.isRegularMessageType(messageType)) {
                try {
                    String from = data.getString("from");
                    // Broadcasts from the instance-ID sender are commands, not pushes, so they are
                    // acknowledged without being processed.
                    if ("google.com/iid".equals(from)) {
                        if (SPNSLog.LOG_ENABLED) {
                            String command = data.getString("CMD");
                            Log.i("SPNS", String.format("Received Google Cloud Messaging command: %s", command));
                        }

                        this.setResultCodeIfOrdered(Activity.RESULT_OK);
                        return;
                    }

                    if (SPNSLog.LOG_ENABLED) {
                        Log.d("SPNS", String.format("Received push message: %s", data));
                    }

                    this.processMessage(context, data);
                    this.setResultCodeIfOrdered(Activity.RESULT_OK);
                    return;
                } catch (SPNSNotificationProcessingException | SPNSConfigurationException | RuntimeException exception) {
                    if (SPNSLog.LOG_ENABLED) {
                        Log.e("SPNS", "Failed to process the incoming push message.", exception);
                    }
                }
            } else if (SPNSLog.LOG_ENABLED) {
                Log.i("SPNS", String.format("Unexpected message type: %s (%s).", messageType, data));
            }
        } catch (SPNSCloudMessagingException | SPNSConfigurationException | RuntimeException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e("SPNS", "Error while processing push message.", exception);
            }
        }

        this.setResultCodeIfOrdered(Activity.RESULT_CANCELED);
    }

    private void processMessage(@NonNull Context context, @NonNull Bundle data) throws SPNSNotificationProcessingException, SPNSConfigurationException {
        Intent pushHandler = new Intent(context, SPNSPushHandlerService.class);
        pushHandler.putExtra(SPNSNotificationProcessingService.SERVICE_INTENT_FIELD_RAW_DATA, data);
        // startWakefulService returns null when no service could be started. In that case the
        // message is handled inline and waits for completion before returning.
        ComponentName result = this.startWakefulService(context, pushHandler);
        if (result == null) {
            if (SPNSLog.LOG_ENABLED) {
                Log.d("SPNS", "Processing the push message on the main UI thread.");
            }

            SPNSNotificationProcessingService.performNotificationProcessingTaskAndWait(context, data);
        }

    }

    private void setResultCodeIfOrdered(int resultCode) {
        // Result codes only carry meaning for ordered broadcasts, so unordered deliveries leave
        // the result untouched.
        if (this.isOrderedBroadcast()) {
            this.setResultCode(resultCode);
        }

    }
}
