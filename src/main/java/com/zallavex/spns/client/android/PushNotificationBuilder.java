package com.zallavex.spns.client.android;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builds the notification shown for a received push message. Implementations need a public
 * no-argument constructor, because the client creates them from their class.
 */
public interface PushNotificationBuilder {
    /**
     * @return the notification to show, or null to show nothing.
     */
    @Nullable
    Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * @return the notification id; a notification with the same id replaces an earlier one.
     */
    int getNextId(@NonNull SPNSMessage spnsMessage);
}
