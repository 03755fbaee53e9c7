/*
 * Tests InfoActivity, opened from the launch menu. Its two rows open ImprintActivity and
 * PrivacyPolicyActivity, whose WebViews load the expected URLs. Its two switches write the push
 * and safe-mode preferences. When no network is connected, the policy row shows a no-connection
 * dialog instead of starting an activity. page clicks a row, checks the started activity class,
 * builds that activity and returns its WebView's last loaded URL.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.*;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoOpensImprintAndTermsStoresSwitchesAndWantsConnection() throws Exception {
		LaunchActivity activity = startApp();
		Intent intent = tapInfoInMenu(activity);
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();

		assertEquals("http://portal.example/impresszum/", page(info, R.id.info_imprint, ImprintActivity.class));
		assertEquals("http://portal.example/felhasznalasi-feltetelek/", page(info, R.id.info_policy, PrivacyPolicyActivity.class));

		CompoundButton push = (CompoundButton) info.findViewById(R.id.info_notifications_switcher);
		CompoundButton safe = (CompoundButton) info.findViewById(R.id.info_safemode_switcher);
		assertTrue(push.isChecked());
		// Safe mode is read before the check, so the assertions hold whichever value the
		// preference starts with.
		boolean safeMode = PreferencesHandler.isSafeMode();
		assertEquals(safeMode, safe.isChecked());
		push.performClick();
		safe.performClick();
		// The default passed to getBoolean is true, so reading false shows the switch stored the
		// value under this literal key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(info)
				.getBoolean("PUSH_PREFERENCE_BREAKING_NEWS::News", true));
		assertEquals(!safeMode, PreferencesHandler.isSafeMode());
		// A second click brings the value back, which shows the switch toggles in both directions.
		safe.performClick();
		assertEquals(safeMode, PreferencesHandler.isSafeMode());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked DISCONNECTED, so the device has no connected network.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		info.findViewById(R.id.info_policy).performClick();
		// Null means the policy row started no activity when offline.
		assertNull(shadowOf(info).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(info.getString(R.string.dialogNoConnectionText), shadowOf(dialog).getMessage().toString());
	}

	private static String page(InfoActivity info, int row, Class<?> expected) {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// asSubclass throws ClassCastException if the expected class is not an Activity.
		android.app.Activity page = Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.web_content_content)).getLastLoadedUrl();
	}
}
