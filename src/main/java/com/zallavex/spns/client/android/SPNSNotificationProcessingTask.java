/*
 * A background task that turns one push payload into a system notification. call parses the Bundle
 * into an SPNSMessage and instantiates the builder class named in preferences. It asks that
 * builder for a notification and an id, then posts the result through NotificationManager. If the
 * configured builder cannot be created, BasicPushNotificationBuilder is used instead. Any
 * throwable from building becomes SPNSNotificationProcessingException, which a caller waiting on
 * the task's Future sees as the cause of an ExecutionException.
 */
package com.zallavex.spns.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import static com.zallavex.spns.client.android.SPNSLog.LOG_ENABLED;
import static com.zallavex.spns.client.android.SPNSLog.LOG_TAG;

public class SPNSNotificationProcessingTask extends SPNSBackgroundTask<Void> {
    @NonNull
    private final Bundle data;

    SPNSNotificationProcessingTask(@NonNull Context context, @NonNull SPNSPreferences preferences, @NonNull Bundle data) {
        super(context, preferences);
        this.data = data;
    }

    @Nullable
    @Override
    public Void call() throws SPNSNotificationProcessingException {
        Context context = getContext();
        SPNSMessage message = new SPNSMessageParser(data);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotificationBuilder notificationBuilder = getNotificationBuilder();
        Notification notification;
        int notificationId;
        try {
            notification = notificationBuilder.buildNotification(context, message);
            // The builder picks the id. Posting with an id already in use replaces the
            // notification shown under it.
            notificationId = notificationBuilder.getNextId(message);
        }
        catch (Throwable e) {
            if (LOG_ENABLED) Log.w(LOG_TAG, "Error building notification", e);
            throw new SPNSNotificationProcessingException("Error building notification", e);
        }
        // A null notification means the builder chose not to show anything for this message.
        if (notification != null) {
            notificationManager.notify(notificationId, notification);
        }
        return null;
    }

    @NonNull
    @Override
    protected String getName() {
        return "Build a notification";
    }

    @NonNull
    private PushNotificationBuilder getNotificationBuilder() {
        PushNotificationBuilder notificationBuilder;
        try {
            SPNSPreferences preferences = getPreferences();
            Class<? extends PushNotificationBuilder> notificationBuilderClass = preferences.getPushNotificationBuilder();
            // newInstance needs an accessible no-argument constructor, and a fresh builder is made
            // for each call.
            notificationBuilder = notificationBuilderClass.newInstance();
        }
        catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            if (LOG_ENABLED) Log.e(LOG_TAG, "Failed to initialize push notification builder.", e);
            notificationBuilder = new BasicPushNotificationBuilder();
        }
        return notificationBuilder;
    }
}
