package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Test
	public void fastMenuOpensForecastWithHelpCurrentTemperatureAndCityChooser() throws Exception {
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
		final String temperature = (int) Float.parseFloat(current.group(1)) + "°";
		waitUntil(() -> text(list.getChildAt(0), R.id.weather_list_header_temperature).startsWith(temperature));
		assertEquals("Budapest", text(list.getChildAt(0), R.id.weather_list_header_place));
		assertEquals("Budapest", ((Weather) list.getAdapter().getItem(5)).title);

		// day or night by the sunrise/sunset table (all year: dark before 3:00 and from 21:00, light 8:00-15:00)
		int hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest")).get(Calendar.HOUR_OF_DAY);
		int background = shadowOf(weather.findViewById(R.id.web_list_root).getBackground()).getCreatedFromResId();
		if (hour < 3 || hour >= 21) {
			assertEquals(R.drawable.background_weather_dark, background);
		} else if (hour >= 8 && hour < 15) {
			assertEquals(R.drawable.background_weather_light, background);
		}

		// the city chooser lists the feed's cities, stores the choice and refilters
		list.getChildAt(0).findViewById(R.id.weather_list_header_place).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(12, dialog.getListView().getAdapter().getCount());
		String city = (String) dialog.getListView().getAdapter().getItem(2);
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(city, text(list.getChildAt(0), R.id.weather_list_header_place));
		assertEquals(city, ((Weather) list.getAdapter().getItem(5)).title);

		// next time: no help, the chosen city
		weather.finish();
		activity.findViewById(R.id.menu_fast_menu_weather).performClick();
		final FragmentActivity again = (FragmentActivity) Robolectric
				.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		idleFor(100);
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
		final ListView second = (ListView) again.findViewById(android.R.id.list);
		waitUntil(() -> second.getAdapter().getCount() == 6 && second.getChildCount() > 0);
		assertEquals(city, text(second.getChildAt(0), R.id.weather_list_header_place));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
