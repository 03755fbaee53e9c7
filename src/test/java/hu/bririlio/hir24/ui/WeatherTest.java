/*
 * Tests the weather screen from the fast menu: on first use a help dialog names Budapest, a
 * six-item forecast list is headed by the current temperature from the feed, the background
 * follows local day or night, and a city chooser's pick persists to the next visit. The default
 * time zone is swapped to set the local clock to a chosen hour and restored after each test. The
 * second test recreates the screen while help is up and expects a new help dialog that still
 * closes on a tap.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * Read when the test instance is made; JUnit makes one instance per test, so restoreZone puts
	 * back the zone from before that test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Test
	public void fastMenuOpensForecastWithHelpCurrentTemperatureAndCityChooser() throws Exception {
		// The local clock now reads 2:00, so the background must come out dark.
		TimeZone.setDefault(zoneAt(2));
		LaunchActivity activity = startApp();
		activity.findViewById(R.id.menu_fast_menu_weather).performClick();
		final FragmentActivity weather = (FragmentActivity) Robolectric
				.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		idleFor(100);
		// first use: the help overlay names the city; a tap closes it
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("Budapest", text(help.getWindow().getDecorView(), R.id.weather_help_location));
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		idleFor(100);
		assertFalse(help.isShowing());

		final ListView list = (ListView) weather.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
		Matcher current = Pattern.compile("<title>Budapest</title>.*?<temperature>(-?[0-9.]+)</temperature>")
				.matcher(stubGet("http://news.example/root/shared/feeds/idojaras.xml"));
		assertTrue(current.find());
		// The header shows the feed value truncated toward zero plus a degree sign: 12.7 gives
		// "12°", -3.5 gives "-3°".
		final String temperature = (int) Float.parseFloat(current.group(1)) + "°";
		waitUntil(() -> text(list.getChildAt(0), R.id.weather_list_header_temperature).startsWith(temperature));
		assertEquals("Budapest", text(list.getChildAt(0), R.id.weather_list_header_place));
		// The sixth item carries the chosen city's title.
		assertEquals("Budapest", ((Weather) list.getAdapter().getItem(5)).title);

		// day or night by the local sunrise/sunset table (all year: dark at 2:00, light at 12:00)
		waitUntil(() -> background(weather) != 0);
		assertEquals(R.drawable.background_weather_dark, background(weather));

		// the city chooser lists the feed's cities, stores the choice and refilters
		list.getChildAt(0).findViewById(R.id.weather_list_header_place).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The feed offers 12 cities; the one at index 2 is picked, then confirmed with the
		// positive button.
		assertEquals(12, dialog.getListView().getAdapter().getCount());
		String city = (String) dialog.getListView().getAdapter().getItem(2);
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(city, text(list.getChildAt(0), R.id.weather_list_header_place));
		assertEquals(city, ((Weather) list.getAdapter().getItem(5)).title);

		// next time: no help, the chosen city; at noon local time, the day background
		weather.finish();
		TimeZone.setDefault(zoneAt(12));
		activity.findViewById(R.id.menu_fast_menu_weather).performClick();
		final FragmentActivity again = (FragmentActivity) Robolectric
				.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		idleFor(100);
		// No dialog was shown after the chooser, so the help does not appear a second time.
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
		final ListView second = (ListView) again.findViewById(android.R.id.list);
		waitUntil(() -> second.getAdapter().getCount() == 6 && second.getChildCount() > 0);
		assertEquals(city, text(second.getChildAt(0), R.id.weather_list_header_place));
		waitUntil(() -> background(again) != 0);
		assertEquals(R.drawable.background_weather_light, background(again));
	}

	@Test
	public void helpShownWhileTheScreenIsRecreatedComesBackAndClosesOnTap() throws Exception {
		LaunchActivity activity = startApp();
		activity.findViewById(R.id.menu_fast_menu_weather).performClick();
		ActivityController<SectionActivity> weather = Robolectric
				.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		idleFor(100);
		Dialog help = ShadowDialog.getLatestDialog();
		// recreate destroys and rebuilds the activity while the help is up; a fresh dialog is
		// expected, not the old one.
		weather.recreate();
		idleFor(100);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(help, again);
		assertEquals("Budapest", text(again.getWindow().getDecorView(), R.id.weather_help_location));
		((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0).performClick();
		idleFor(100);
		assertFalse(again.isShowing());
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A zone without summer time in which the clock now reads the given hour. */
	private static TimeZone zoneAt(int hour) {
		// Takes the UTC hour now and picks a whole-hour offset that turns it into the wanted hour,
		// folded into -12 to +11: for hour 12 at UTC hour 20, (12 - 20 + 36) % 24 - 12 = -8, and
		// 20 - 8 = 12; minutes are left as they are.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		return new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "local");
	}

	private static int background(FragmentActivity activity) {
		Drawable background = activity.findViewById(R.id.web_list_root).getBackground();
		// 0 while no background is set, else the resource id it was loaded from, so waitUntil can
		// poll for a non-zero value.
		return background == null ? 0 : shadowOf(background).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
