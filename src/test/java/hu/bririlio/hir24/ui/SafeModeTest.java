/*
 * Exercises the safe-mode offer that a low memory class brings up after the splash. Turning safe
 * mode on in the offer lowers the section pager's page count. Turning it off from the info screen
 * restores the full count, and the offer is not shown again. Other tests check that the offer
 * reflects a setting already on, survives recreation, and still comes when the launcher is
 * recreated or stopped during the splash. The helper finds the offer by scanning the support
 * fragment manager.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.InfoActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.fragment.SafeModeFragmentDialog;

@RunWith(RobolectricTestRunner.class)
public class SafeModeTest {

	@Test
	public void lowMemoryOffersSafeModeOnceItLimitsSectionsInfoBringsThemBack() throws Exception {
		setMemoryClass(32);
		PreferencesHandler.setSafeMode(false);
		final LaunchActivity activity = startApp();
		// The full section count is read before any switch, so it is the baseline for both the
		// reduced count and the restored one.
		int allPages = pager(activity).getAdapter().getCount();
		SafeModeFragmentDialog dialog = safeModeDialog(activity);
		assertNotNull("offered after the splash", dialog);

		View switcher = dialog.getDialog().findViewById(R.id.safe_mode_dialog_safemode_switcher);
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing of the view is on screen, and an equal
		// width shows the switch is not clipped across.
		assertTrue("the offer shows its whole switch", switcher.getGlobalVisibleRect(shown) && shown.width() == switcher.getWidth());
		switcher.performClick();
		dialog.getDialog().findViewById(R.id.safe_mode_dialog_close).performClick();
		idleFor(500);
		assertTrue(PreferencesHandler.isSafeMode());
		int safePages = pager(activity).getAdapter().getCount();
		assertTrue(safePages < allPages);
		Intent intent = tapInfoInMenu(activity);
		// The launcher is paused and stopped by hand while the info screen is built, in the order
		// Android uses when one activity covers another.
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(activity);
		host.callActivityOnStop(activity);
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, intent).setup();
		info.get().findViewById(R.id.info_safemode_switcher).performClick();
		info.get().finish();
		info.pause();
		// The launcher restarts and resumes before info is stopped and destroyed, as when
		// returning to a covered activity. The assertions after the idle depend on that resume
		// seeing the setting changed on the info screen.
		host.callActivityOnRestart(activity);
		host.callActivityOnStart(activity);
		host.callActivityOnResume(activity);
		info.stop().destroy();
		idleFor(500);
		assertFalse(PreferencesHandler.isSafeMode());
		assertEquals(allPages, pager(activity).getAdapter().getCount());
		assertNull("offered once", safeModeDialog(activity));
	}

	@Test
	public void offerShowsSafeModeThatIsAlreadyOnAndTurnsItOff() throws Exception {
		// A memory class of 24 also brings the offer, here with safe mode already stored as on, so
		// the switch starts checked.
		setMemoryClass(24);
		PreferencesHandler.setSafeMode(true);
		LaunchActivity activity = startApp();
		SafeModeFragmentDialog dialog = safeModeDialog(activity);
		CompoundButton switcher = (CompoundButton) dialog.getDialog().findViewById(R.id.safe_mode_dialog_safemode_switcher);
		assertTrue(switcher.isChecked());
		switcher.performClick();
		dialog.getDialog().findViewById(R.id.safe_mode_dialog_close).performClick();
		idleFor(500);
		assertFalse(PreferencesHandler.isSafeMode());
	}

	@Test
	public void screenTurnedWhileSafeModeIsOfferedKeepsTheOffer() throws Exception {
		ActivityController<? extends Activity> controller = launchPastSplash(32);
		assertNotNull(safeModeDialog((LaunchActivity) controller.get()));
		// recreate runs the destroy-and-create cycle of a configuration change, so the offer has
		// to come back from the saved fragment state.
		controller.recreate();
		idleFor(500);
		assertNotNull(safeModeDialog((LaunchActivity) controller.get()));
	}

	@Test
	public void turningOrLeavingDuringTheSplashKeepsTheAppRunningAndTheOfferComes() throws Exception {
		setMemoryClass(32);
		PreferencesHandler.setSafeMode(false);
		ActivityController<? extends Activity> turned = Robolectric.buildActivity(launcherActivity()).setup();
		turned.recreate();
		// The idle gives the splash time to end on the recreated activity before the pager's
		// adapter is checked.
		idleFor(2500);
		assertNotNull(pager(turned.get()).getAdapter());
		turned.pause().stop().destroy();

		ActivityController<? extends Activity> left = Robolectric.buildActivity(launcherActivity()).setup();
		// Saving instance state before the stop matches a real leave, so the splash ends while the
		// activity is stopped and the offer must appear once it resumes.
		left.pause().saveInstanceState(new Bundle()).stop();
		idleFor(2500);
		left.restart().start().resume();
		idleFor(500);
		assertNotNull(safeModeDialog((LaunchActivity) left.get()));
	}

	/**
	 * Returns the first SafeModeFragmentDialog among the activity's attached fragments, or null
	 * when none is attached.
	 */
	private static SafeModeFragmentDialog safeModeDialog(LaunchActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SafeModeFragmentDialog) {
				return (SafeModeFragmentDialog) fragment;
			}
		}
		return null;
	}
}
