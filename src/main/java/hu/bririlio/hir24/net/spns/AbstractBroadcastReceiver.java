/*
 * Base receiver that logs an intent's action, then each extra as a key=value line, under the log
 * tag each subclass supplies through getTag.
 */
package hu.bririlio.hir24.net.spns;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class AbstractBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Everything is logged at error level, so the output shows even when lower log levels are
	 * filtered.
	 */
	protected void printExtras(final Intent intent) {
		final String tag = getTag();

		final String action = intent.getAction();

		Log.e(tag, "Action: " + action);
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.e(tag, "Extras got: NONE");
		}
		else {
			final StringBuilder bld = new StringBuilder(action).append('\n');
			for (final String key : extras.keySet()) {
				bld.append(key).append('=').append(extras.get(key)).append('\n');
			}
			Log.e(tag, "Extras got: " + bld.toString());
		}
	}

	/**
	 * Subclasses return the tag that printExtras uses for all of its log lines.
	 */
	protected abstract String getTag();
}
