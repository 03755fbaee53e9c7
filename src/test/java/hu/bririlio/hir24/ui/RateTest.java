/*
 * Checks the rating prompt against a launch counter kept in the "appirater" preferences. With the
 * count preset to 8, the next launch shows no dialog and the one after it shows the prompt.
 * Tapping the prompt's rate button starts a view intent for the app's store page and dismisses the
 * prompt.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

	@Test
	public void ratePromptComesOnTheTenthLaunchAndOpensTheStore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		setMemoryClass(64);
		app.getSharedPreferences("appirater", Context.MODE_PRIVATE).edit().putInt("launch_count", 8).commit();
		// The preset 8 plus this launch makes nine, and its activity is finished before the tenth
		// launch starts.
		startApp().finish();
		assertNull("not on the ninth launch", ShadowDialog.getLatestDialog());

		LaunchActivity activity = startApp();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.appirater_rate_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertFalse(prompt.isShowing());
	}
}
