/*
 * Keeps one process-wide store with two parts: a FIFO of NotificationParent entries, and a FIFO of
 * NotificationData for each class. Every change Java-serializes both into a Base64 string in a
 * private preferences file, and the store is read back only when the singleton is created. The
 * class also wraps the default SharedPreferences for boolean push toggles, and hasAllowedPush
 * reports whether any toggle whose key starts with PREFERENCE is on. queue and dequeue are
 * synchronized, but getInstance is not.
 */
package hu.bririlio.hir24.net.spns;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class NotificationManager {

	/**
	 * Key prefix for push toggles. SpnsManager's "PUSH_PREFERENCE_BREAKING_NEWS::News", for
	 * example, counts toward hasAllowedPush.
	 */
	public static final String PREFERENCE = "PUSH_PREFERENCE";

	private static final String PREFS_NAME = NotificationManager.class.getSimpleName() + "Preferences";
	private static final String KEY_DATA = NotificationManager.class.getSimpleName() + "Data";

	private static NotificationManager instance;

	private Queue<NotificationParent> mNotificationParents;
	private HashMap<Class<?>, Queue<NotificationData>> mNotificationData;

	/**
	 * Only the context given on the first call is used to load the stored queues.
	 */
	public static NotificationManager getInstance(final Context context) {
		if (instance == null) {
			instance = new NotificationManager(context);
		}
		return instance;
	}

	/**
	 * loadQueue leaves a field null when nothing is stored or reading fails, so the checks below
	 * fill in empty containers.
	 */
	private NotificationManager(final Context context) {
		loadQueue(context);
		if (mNotificationParents == null) {
			mNotificationParents = new LinkedList<>();
		}
		if (mNotificationData == null) {
			mNotificationData = new HashMap<>();
		}
	}

	public synchronized void queue(final Context context, final NotificationParent data) {
		mNotificationParents.add(data);
		saveQueue(context);
	}

	/**
	 * Queues are keyed only by parent.clazz, so parents with the same class but different tags
	 * share one queue.
	 */
	public synchronized void queue(final Context context, final NotificationParent parent, final NotificationData data) {
		if (!mNotificationData.containsKey(parent.clazz)) {
			mNotificationData.put(parent.clazz, new LinkedList<NotificationData>());
		}
		mNotificationData.get(parent.clazz).add(data);
		saveQueue(context);
	}

	/**
	 * Logs every parent, and every data entry grouped by class, marking empty parts.
	 */
	private void printAll() {
		if (mNotificationParents == null || mNotificationParents.isEmpty()) {
			Log.e("PARENT", "EMPTY");
		} else {
			for (final NotificationParent parent : mNotificationParents) {
				Log.e("PARENT", String.valueOf(parent));
			}
		}

		if (mNotificationData == null || mNotificationData.isEmpty()) {
			Log.e("DATA", "EMPTY");
		} else {
			final Set<Class<?>> keySet = mNotificationData.keySet();
			for (final Class<?> key : keySet) {
				final Queue<NotificationData> dataSet = mNotificationData.get(key);
				if (dataSet == null || dataSet.isEmpty()) {
					Log.e("DATA", "EMPTY SET");
				} else {
					for (final NotificationData data : dataSet) {
						Log.e("DATA", String.valueOf(data));
					}
				}
			}
		}
	}


	@SuppressWarnings("unchecked")
	private synchronized void loadQueue(final Context context) {
		try {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			final String data = prefs.getString(KEY_DATA, null);

			// Reads must follow the write order in saveQueue: the parent queue first, then the
			// map. Any exception is logged and ignored, which can leave only the first field set.
			if (!TextUtils.isEmpty(data)) {
				// Deserialize the stored queues
				final ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
				final ObjectInputStream objIn = new ObjectInputStream(in);
				mNotificationParents = (Queue<NotificationParent>)objIn.readObject();
				mNotificationData = (HashMap<Class<?>, Queue<NotificationData>>)objIn.readObject();
			}
		}
		catch (final Exception e) {
			Log.e("", "", e);
		}
	}

	/**
	 * Serializes both fields into memory. The bytes are stored as NO_WRAP Base64 with apply, which
	 * writes to disk asynchronously.
	 */
	private synchronized void saveQueue(final Context context) {
		// Create an object output stream
		ByteArrayOutputStream out = null;
		ObjectOutputStream objOut = null;

		try {
			out = new ByteArrayOutputStream();
			objOut = new ObjectOutputStream(out);

			// Persist the queues
			objOut.writeObject(mNotificationParents);
			objOut.writeObject(mNotificationData);
		}
		catch (final Exception e) {
			Log.e("", "", e);
		}
		finally {
			// Close the object output stream
			if (objOut != null) {
				try {
					objOut.close();
				}
				catch (final Exception e) {
					Log.e("", "", e);
				}
			}
		}

		if (out != null) {
			try {
				final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				prefs.edit().putString(KEY_DATA, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).apply();
			}
			catch (final Exception e) {
				Log.e("", "", e);
			}
		}
	}

	/**
	 * poll returns null on an empty queue. The state is saved even when nothing was removed.
	 */
	public synchronized NotificationParent dequeue(final Context context) {
		final NotificationParent data = mNotificationParents.poll();
		saveQueue(context);
		return data;
	}

	/**
	 * Returns null when the class has no queue or its queue is empty.
	 */
	public synchronized NotificationData dequeue(final Context context, final Class<?> clazz) {
		NotificationData data = null;
		if (mNotificationData.containsKey(clazz)) {
			data = mNotificationData.get(clazz).poll();
		}
		saveQueue(context);
		return data;
	}

	/**
	 * Uses the default preferences file, not the PREFS_NAME file that holds the queues.
	 */
	public boolean isChecked(final Context context, final String key, final boolean defaultValue) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

	public void setSelection(final Context context, final String key, final boolean value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * ORs together every boolean toggle under the PREFERENCE prefix, so a single toggle that is on
	 * makes the result true, and no such keys gives false.
	 */
	public boolean hasAllowedPush(final Context context) {
		boolean result = false;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Map<String, ?> map = prefs.getAll();
		final Set<String> keys = map.keySet();

		for (final String key : keys) {
			if (key.startsWith(NotificationManager.PREFERENCE)) {
				result |= prefs.getBoolean(key, false);
			}
		}

		return result;
	}

	/**
	 * equals compares only clazz, so two parents with different tags are equal when their classes
	 * match.
	 */
	public static class NotificationParent implements Serializable {

		public static final String EXTRA_TAG = "NotificationData::Tag";

		private static final long serialVersionUID = -8728245571092422931L;

		public Class<?> clazz;
		public String tag;

		@Override
		public boolean equals(final Object o) {
			return o instanceof NotificationParent ? clazz.equals(((NotificationParent)o).clazz) : super.equals(o);
		}

		@Override
		public String toString() {
			return clazz.getName() + "://" + tag;
		}
	}

	public static class NotificationData implements Serializable {

		private static final long serialVersionUID = -9146861362407517518L;

		public String url;

		@Override
		public boolean equals(final Object o) {
			// URLs are compared ignoring case.
			return o instanceof NotificationData ? url.equalsIgnoreCase(((NotificationData)o).url) : super.equals(o);
		}

		@Override
		public String toString() {
			return url;
		}
	}
}
