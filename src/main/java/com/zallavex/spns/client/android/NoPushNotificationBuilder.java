package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builder that shows no notification. It is stored when the notification builder is set to null.
 */
public final class NoPushNotificationBuilder implements PushNotificationBuilder {

    @Override
    @Nullable
    public Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return null;
    }

    @Override
    public int getNextId(@NonNull SPNSMessage spnsMessage) {
        return 0;
    }
}
