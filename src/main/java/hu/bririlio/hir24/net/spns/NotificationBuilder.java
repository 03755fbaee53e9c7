/*
 * Tells the SPNS client how to show a push message. The title is the app name, the text is the
 * message's alert text, and both icons come from one launcher resource; sound, vibration and
 * lights are always on, and no style is set. Tapping the notification sends a broadcast to
 * PushReceiver carrying the message's "u" extra.
 */
package hu.bririlio.hir24.net.spns;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallavex.spns.client.android.CustomPushNotificationBuilder;
import com.zallavex.spns.client.android.SPNSMessage;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.async.PushReceiver;

public class NotificationBuilder extends CustomPushNotificationBuilder {

	private static final String EXTRA_URL = "u";

	@Nullable
	@Override
	protected CharSequence getTitle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return context.getString(R.string.app_name);
	}

	@Nullable
	@Override
	protected CharSequence getText(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return spnsMessage.getAlertMessage();
	}

	@Override
	protected int getSmallIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		// KitKat and later use a separate launcher icon resource.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? R.mipmap.ic_launcher : R.mipmap.ic_launcher_kitkat;
	}

	@Nullable
	@Override
	protected Bitmap getLargeIcon(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		// The large icon is the same resource getSmallIcon chooses, decoded into a bitmap.
		return BitmapFactory.decodeResource(context.getResources(), getSmallIcon(context, spnsMessage));
	}

	@Override
	protected boolean shouldPlaySound(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return true;
	}

	@Override
	protected boolean shouldVibrate(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return true;
	}

	@Override
	protected boolean shouldShowLights(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return true;
	}

	@Nullable
	@Override
	protected PendingIntent getContentIntent(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		// url is null when the message has no "u" extra; it is still passed on as a null extra.
		final String url = spnsMessage.getExtraData().get(EXTRA_URL);

		final Intent intent = new Intent(context, PushReceiver.class);
		intent.putExtra(EXTRA_URL, url);

		// Using the URL hash as request code gives messages with different URLs separate
		// PendingIntents, while a null URL uses 0. With flags 0, an existing matching
		// PendingIntent is returned unchanged, including its old extras.
		return PendingIntent.getBroadcast(context, url != null ? url.hashCode() : 0, intent, 0);
	}

	@Nullable
	@Override
	protected Notification.Style getStyle(@NonNull Context context, @NonNull SPNSMessage spnsMessage) {
		return null;
	}
}
