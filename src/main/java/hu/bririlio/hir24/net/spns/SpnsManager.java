/*
 * Static wrapper around the SPNS client. init creates the shared instance once and registers
 * NotificationBuilder. saveTags rebuilds the tag set from the preference toggles and brings the
 * push-enabled state in line with them. ping and saveTags use sInstance directly, so init must
 * have succeeded first.
 */
package hu.bririlio.hir24.net.spns;

import android.content.Context;
import android.util.Log;

import com.zallavex.spns.client.android.SPNS;
import com.zallavex.spns.client.android.SPNSConfigurationException;
import com.zallavex.spns.client.android.SPNSRegistrationEditor;

import hu.bririlio.hir24.StaticContextApplication;

import java.util.Set;

public class SpnsManager {

	public static final String PUSH_TAG_NEWS = "kiemelt_hirek";
	public static final String PREFERENCE_BREAKING_NEWS = "PUSH_PREFERENCE_BREAKING_NEWS::News";

	private static SPNS sInstance;

	public static void init(final Context context) {
		if (sInstance == null) {
			try {
				// If configuration fails, sInstance stays null and a later init call tries again.
				sInstance = SPNS.getInstance(context);
				sInstance.setNotificationBuilder(NotificationBuilder.class);
			} catch (final SPNSConfigurationException e) {
				Log.e("", "", e);
			}
		}
	}

	public static void ping() {
		sInstance.ping();
	}

	public static void saveTags() {
		final Context context = StaticContextApplication.getAppContext();
		addTags(context);
	}

	/**
	 * Only stores the toggle; the registration picks it up at the next saveTags.
	 */
	public static void enableBreakingNewsNotifications(final Context context) {
		final NotificationManager notificationManager = NotificationManager.getInstance(context);
		notificationManager.setSelection(context, PREFERENCE_BREAKING_NEWS, true);
	}

	private static void addTags(final Context context) {
		final Set<String> tags = sInstance.getTags();
		// The tag set is rebuilt from nothing. With the breaking-news toggle on it becomes
		// {"kiemelt_hirek"}, and with the toggle off it is empty.
		tags.clear();

		addTagIfEnabled(context, PREFERENCE_BREAKING_NEWS, PUSH_TAG_NEWS, tags);

		final SPNSRegistrationEditor edit = sInstance.editRegistration();

		final boolean hasPush = NotificationManager.getInstance(context).hasAllowedPush(context);
		final boolean isEnabled = sInstance.isPushEnabled();
		// Push state changes only when it disagrees with the toggles: enabled with no toggle on
		// means disable, and disabled with some toggle on means enable.
		if (isEnabled) {
			if (!hasPush) {
				edit.disablePush();
			}
		} else {
			if (hasPush) {
				edit.enablePush();
			}
		}

		edit.setTags(tags);
		// The tag set and any push-state change go out together in this single commit.
		edit.commit();
	}

	private static void addTagIfEnabled(final Context context, final String preferenceName, final String tagName, final Set<String> tags) {
		final NotificationManager notificationManager = NotificationManager.getInstance(context);

		// A toggle that was never set counts as off.
		if (notificationManager.isChecked(context, preferenceName, false)) {
			tags.add(tagName);
		}
	}
}
