/*
 * Supplies default notification details for a push message: the app's label as title, the alert
 * text as body, an icon looked up by name with the launcher icon as fallback, sound on, vibration
 * and lights off, and no style. Tapping the notification opens the app's launch activity with the
 * alert text and a copy of the message's extra data added as extras. The base class calls these
 * hooks and assembles the notification. All app details come from the package manager entry for
 * the context's own package.
 */
package com.zallavex.spns.client.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;

public class BasicPushNotificationBuilder extends CustomPushNotificationBuilder {

    /**
     * Extra key under which getContentIntent stores a Bundle copy of the message's extra data.
     */
    public static final String LAUNCH_INTENT_FIELD_EXTRA_DATA = "com.zallavex.spns.client.android.extra";
    /**
     * Extra key for the alert text; it is absent from the intent when the message has no alert.
     */
    public static final String LAUNCH_INTENT_FIELD_MESSAGE_TEXT = "com.zallavex.spns.client.android.alert";

    /**
     * Looked up by name at run time, so an app supplies its own status-bar icon just by including
     * a drawable with this name.
     */
    protected static final String NOTIFICATION_ICON_RESOURCE_NAME = "ic_stat_notify";

    @Override
    @Nullable
    protected CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return getApplicationLabel(context);
    }

    @Override
    @Nullable
    protected CharSequence getText(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return spnsMessage.getAlertMessage();
    }

    @Override
    protected int getSmallIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        // getIdentifier returns 0 when the app package has no drawable of that name.
        int notifyIconResourceId = resources.getIdentifier(NOTIFICATION_ICON_RESOURCE_NAME, "drawable", packageName);

        // Default to launcher icon when a custom one doesn't exist.
        if (notifyIconResourceId == 0) {
            notifyIconResourceId = getLauncherIcon(context);
        }

        return notifyIconResourceId;
    }

    @Override
    @Nullable
    protected Bitmap getLargeIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        final int launcherIcon = getLauncherIcon(context);
        final Resources resources = context.getResources();
        // Decodes the launcher icon resource as a bitmap; the base class never calls this below
        // API 11.
        final Bitmap largeIconBitmap = BitmapFactory.decodeResource(resources, launcherIcon);

        return largeIconBitmap;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    protected Notification.Style getStyle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return null;
    }

    /**
     * Together with the two hooks below, this makes getDefaults yield DEFAULT_SOUND alone.
     */
    @Override
    protected boolean shouldPlaySound(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return true;
    }

    @Override
    protected boolean shouldVibrate(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    protected boolean shouldShowLights(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        return false;
    }

    @Override
    @Nullable
    protected PendingIntent getContentIntent(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
        PendingIntent result;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Null when the package has no launcher activity; the method then returns null and the
        // base class sets no content intent.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            final String messageText = spnsMessage.getAlertMessage();
            if (messageText != null) {
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_MESSAGE_TEXT, messageText);
            }

            final Map<String, String> extraData = spnsMessage.getExtraData();
            // Each entry is copied as a string into a fresh Bundle; with no entries the extra is
            // left out entirely.
            if (!extraData.isEmpty()) {
                final Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : extraData.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    bundle.putString(key, value);
                }
                launchIntent.putExtra(LAUNCH_INTENT_FIELD_EXTRA_DATA, bundle);
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, every notification from this builder
            // shares one PendingIntent whose extras are replaced by the latest message's, so
            // tapping an older notification opens the app with the newest data.
            result = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * The manifest's application icon id, used both as the small-icon fallback and as the large
     * icon.
     */
    private int getLauncherIcon(@NonNull final Context context) {
        final ApplicationInfo applicationInfo = getApplicationInfo(context);
        assert applicationInfo != null;

        return applicationInfo.icon;
    }

    @NonNull
    private CharSequence getApplicationLabel(@NonNull final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = getApplicationInfo(context);

        return packageManager.getApplicationLabel(applicationInfo);
    }

    @Nullable
    private ApplicationInfo getApplicationInfo(@NonNull final Context context) {
        ApplicationInfo result;

        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        // Flag 0 asks for no extra metadata; a missing package is logged when logging is enabled
        // and yields null.
        try {
            result = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            if (SPNSLog.LOG_ENABLED) {
                Log.e(
                    "SPNS",
                    String.format("Failed to get application info for package %s", packageName),
                    exception
                );
            }

            result = null;
        }

        return result;
    }

}
