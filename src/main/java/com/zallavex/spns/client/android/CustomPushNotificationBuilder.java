/*
 * Turns a push message into a system notification: subclasses supply the title, text, icons,
 * style, tap intent and sound, vibration and light choices through abstract hooks.
 * buildNotification collects those details and chooses a construction path by API level. From API
 * 16 a Notification.Builder with an optional style and build() is used, from 11 a builder with
 * getNotification(), and below 11 a Notification filled field by field. Any RuntimeException from
 * a hook makes the build return null. getNextId derives the notification id from the message
 * content, so messages with equal text and data get the same id.
 */
package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;

/**
 * Push notification builder that builds notifications from details supplied by subclasses.
 */
public abstract class CustomPushNotificationBuilder implements PushNotificationBuilder {

    /**
     * Every hook runs before any notification object is created, so a failing hook leaves nothing
     * half built and the method returns null.
     */
    @Override
    @Nullable
    public Notification buildNotification(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        final Notification result;
        final CharSequence title;
        final CharSequence text;
        final int smallIcon;
        final int defaults;
        final PendingIntent intent;
        final Bitmap largeIcon;
        final Notification.Style style;

        try {
            title = getTitle(context, spnsMessage);
            text = getText(context, spnsMessage);
            smallIcon = getSmallIcon(context, spnsMessage);
            defaults = getDefaults(context, spnsMessage);
            intent = getContentIntent(context, spnsMessage);
            // The large-icon and style hooks are not called below API 11 and 16 respectively, so
            // subclasses need not guard those hooks against older platforms.
            largeIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? getLargeIcon(context, spnsMessage) : null;
            style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getStyle(context, spnsMessage) : null;
        } catch (RuntimeException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.w("SPNS", "Failed to collect push notification details.", exception);
            }

            return null;
        }

        // Each branch uses only APIs present at its level; e.g. on API 14 the Honeycomb path runs,
        // and style is null there anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = buildNotificationJellyBean(context, title, text, smallIcon, largeIcon, defaults, intent, style);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result = buildNotificationHoneycomb(context, title, text, smallIcon, largeIcon, defaults, intent);
        } else {
            result = buildNotificationBase(context, title, text, smallIcon, defaults, intent);
        }

        return result;
    }

    @Override
    public int getNextId(@NonNull SPNSMessage spnsMessage) {
        final CharSequence messageText = spnsMessage.getAlertMessage();
        final Map<String, String> extraData = spnsMessage.getExtraData();

        // Sum of the alert text's hash (0 if none) and the extra data map's hash, wrapping on
        // overflow as int addition does; e.g. no alert and empty extra data give 0, since an empty
        // map hashes to 0.
        int result = messageText != null ? messageText.hashCode() : 0;
        result += extraData.hashCode();

        return result;
    }

    @Nullable
    protected abstract CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    @Nullable
    protected abstract CharSequence getText(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    protected abstract int getSmallIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    @Nullable
    protected abstract Bitmap getLargeIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    protected abstract Notification.Style getStyle(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    /**
     * getDefaults combines the three should* hooks into the defaults bit mask.
     */
    protected abstract boolean shouldPlaySound(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    protected abstract boolean shouldVibrate(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    protected abstract boolean shouldShowLights(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    @Nullable
    protected abstract PendingIntent getContentIntent(@NonNull Context context, @NonNull SPNSMessage spnsMessage);

    @TargetApi(Build.VERSION_CODES.BASE)
    @NonNull
    private static Notification buildNotificationBase(@NonNull Context context,
                                               @Nullable CharSequence title,
                                               @Nullable CharSequence text,
                                               int smallIcon,
                                               int defaults,
                                               @Nullable PendingIntent intent) {
        final Notification result = new Notification();
        // When smallIcon is 0 or text is null, the matching field keeps its Notification default.
        if (smallIcon != 0) {
            result.icon = smallIcon;
        }
        if (text != null) {
            result.tickerText = text;
        }
        // Auto-cancel removes the notification when it is tapped, matching setAutoCancel on the
        // builder paths.
        result.flags |= Notification.FLAG_AUTO_CANCEL;
        result.defaults = defaults;
        // On this pre-builder path, setLatestEventInfo sets the title, text and tap intent.
        result.setLatestEventInfo(context, title, text, intent);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @NonNull
    private static Notification buildNotificationHoneycomb(@NonNull Context context,
                                                    @Nullable CharSequence title,
                                                    @Nullable CharSequence text,
                                                    int smallIcon,
                                                    @Nullable Bitmap largeIcon,
                                                    int defaults,
                                                    @Nullable PendingIntent intent) {
        final Notification.Builder builder = getBuilderHoneycomb(context, title, text, smallIcon, largeIcon, defaults, intent);
        // getNotification() is how the builder produces its notification before API 16, where
        // build() takes its place.
        return builder.getNotification();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @NonNull
    private static Notification buildNotificationJellyBean(@NonNull Context context,
                                                    @Nullable CharSequence title,
                                                    @Nullable CharSequence text,
                                                    int smallIcon,
                                                    @Nullable Bitmap largeIcon,
                                                    int defaults,
                                                    @Nullable PendingIntent intent,
                                                    @Nullable Notification.Style style) {
        // Reuses the Honeycomb builder setup and only adds the style, which needs API 16.
        final Notification.Builder builder = getBuilderHoneycomb(context, title, text, smallIcon, largeIcon, defaults, intent);
        if (style != null) {
            builder.setStyle(style);
        }
        return builder.build();
    }

    /**
     * Shared setup for both builder paths: null or zero inputs are skipped so the builder keeps
     * its own defaults, and the text doubles as the ticker.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @NonNull
    private static Notification.Builder getBuilderHoneycomb(@NonNull Context context,
                                                     @Nullable CharSequence title,
                                                     @Nullable CharSequence text,
                                                     int smallIcon,
                                                     @Nullable Bitmap largeIcon,
                                                     int defaults,
                                                     @Nullable PendingIntent intent) {
        final Notification.Builder builder = new Notification.Builder(context);
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
            builder.setTicker(text);
        }
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        // With the default hooks, sound on and vibration and lights off, this value is
        // DEFAULT_SOUND alone.
        builder.setDefaults(defaults);
        return builder;
    }

    /**
     * ORs in one flag for each hook that returns true; if all three return false the result is 0,
     * so no default sound, vibration or lights are applied.
     */
    private int getDefaults(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        int result = 0;
        if (shouldPlaySound(context, spnsMessage)) {
            result |= Notification.DEFAULT_SOUND;
        }
        if (shouldVibrate(context, spnsMessage)) {
            result |= Notification.DEFAULT_VIBRATE;
        }
        if (shouldShowLights(context, spnsMessage)) {
            result |= Notification.DEFAULT_LIGHTS;
        }

        return result;
    }

}
