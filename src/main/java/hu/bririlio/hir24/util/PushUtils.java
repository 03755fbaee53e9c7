package hu.bririlio.hir24.util;

import android.app.Activity;
import android.content.Intent;

import hu.bririlio.hir24.net.spns.NotificationManager;

/**
 * Push notification utils.
 */
public final class PushUtils {

	/** Lock object. */
	private static final Object LOCK_OBJ = new Object();

	private PushUtils() {
		// Disable object creation
	}

	/**
	 * Opens the next queued push notification page if available.
	 * 
	 * @param activity activity
	 */
	public static void openPushPageIfAvailable(Activity activity) {
		// The lock makes dequeue and start one step among callers of this method. Each call opens
		// at most one queued page.
		synchronized (LOCK_OBJ) {
			NotificationManager manager = NotificationManager.getInstance(activity);
			NotificationManager.NotificationParent parent = manager.dequeue(activity);

			if (parent != null) {
				Class<?> clazz = parent.clazz;
				String tag = parent.tag;

				Intent startIntent = new Intent(activity, clazz);
				// The tag travels under this extra key, and the started activity has to read the
				// same key.
				startIntent.putExtra("NotificationData::Tag", tag);

				activity.startActivity(startIntent);
			}
		}
	}
}
