/*
 * Walks the TV guide from the fast menu. The SectionActivity it starts holds a four-tab pager that
 * opens on Now, a per-channel list of what is on air. Tonight and Movies keep to channels 1 to 5,
 * and Channels lists all twelve with the default ones first, opening a seven-day program pager for
 * a channel. List rows are groups of programs, read by reflection through first(), and series
 * details are checked against the program info text from stubGet.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.TVChannel;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;

@RunWith(RobolectricTestRunner.class)
public class TVGuideTest {

	@Test
	public void fastMenuOpensTvGuideNowTonightMoviesAndChannelPrograms() throws Exception {
		// a device with a normal heap: no safe mode
		setMemoryClass(64);
		LaunchActivity activity = startApp();
		activity.findViewById(R.id.menu_fast_menu_tvshows).performClick();
		final FragmentActivity tv = (FragmentActivity) Robolectric
				.buildActivity(SectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) tv.findViewById(R.id.tv_main_pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tv.findViewById(R.id.tv_main_pager_tab_strip)).getChildAt(0);
		assertEquals(4, tabs.getChildCount());
		assertEquals("opens on Now", 1, pager.getCurrentItem());

		// Now: one row per channel, its logo and the program on air first
		final ListView now = list(pager, 1);
		// Waits for all 12 channels and for laid-out rows, since getChildAt only returns rows on
		// screen.
		waitUntil(() -> now.getAdapter().getCount() == 12 && now.getChildCount() > 0);
		View row = now.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_now_list_item_logo).getVisibility());
		TVProgram onNow = first(now.getAdapter().getItem(0));
		// The row text must start with the on-air program's time and title, followed by a line
		// break.
		assertTrue(text(row, R.id.tv_now_list_item_name).startsWith(onNow.showTime + " " + onNow.title + "\n"));
		// Clicking expands the row; its details arrive later, hence the wait on the genre.
		now.performItemClick(row, 0, 0);
		idleFor(100);
		final View opened = now.getChildAt(0);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.tv_now_list_child_title).getVisibility());
		waitUntil(() -> text(opened, R.id.tv_now_list_child_data).startsWith(onNow.genre));

		// Tonight and Movies: the default channels only
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		final ListView night = list(pager, 2);
		waitUntil(() -> night.getAdapter().getCount() > 0);
		assertEquals("[1, 2, 3, 4, 5]", channelsOf(night));
		for (int i = 0; i < night.getAdapter().getCount(); i++) {
			// per channel: the program on air at 19:00, then the next ones
			String time = first(night.getAdapter().getItem(i)).showTime;
			// The check assumes three rows per channel: rows 0, 3, 6 and so on hold the program
			// running at 19:00, so it starts at or before 19:00, and the two after it start later.
			assertTrue(time, i % 3 == 0 ? time.compareTo("19:00") <= 0 : time.compareTo("19:00") > 0);
		}
		tabs.getChildAt(3).performClick();
		final ListView movies = list(pager, 3);
		waitUntil(() -> movies.getAdapter().getCount() > 0);
		// A movie's short description must end in a space and four digits.
		assertTrue(first(movies.getAdapter().getItem(0)).shortDesc.matches(".* \\d{4}"));
		// Each channel id among the movies must be one of 1 to 5.
		assertTrue(java.util.Arrays.asList(1, 2, 3, 4, 5).containsAll(new java.util.TreeSet<Integer>(ids(movies))));

		// Channels: default channels first in their order, then the rest
		tabs.getChildAt(0).performClick();
		final ListView channels = list(pager, 0);
		waitUntil(() -> channels.getAdapter().getCount() == 12);
		List<Integer> ids = new ArrayList<Integer>();
		for (Object item : items(channels)) {
			ids.add(((TVChannel) item).id);
		}
		// The default channels come first in the order 3, 4, 2, 1, 5, then 6 to 12 ascending.
		assertEquals("[3, 4, 2, 1, 5, 6, 7, 8, 9, 10, 11, 12]", ids.toString());
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		idleFor(100);
		assertEquals(((TVChannel) channels.getAdapter().getItem(0)).name, text(tv.getWindow().getDecorView(), R.id.tv_programs_channel_name));
		final ViewPager days = (ViewPager) tv.findViewById(R.id.tv_programs_pager);
		assertEquals(7, days.getAdapter().getCount());
		// Seven day pages with today at index 3, so three days on either side.
		assertEquals("today", 3, days.getCurrentItem());
		final ListView day = list(days, days.getCurrentItem());
		waitUntil(() -> day.getAdapter() != null && day.getAdapter().getCount() > 0);
		idleFor(100);
		Date clock = new Date();
		// at ends on the last program that has started: it advances while the next one's rfcdate
		// is not after now, and stops at count - 2 at most so at + 1 stays valid; with starts
		// 10:00, 11:00 and 12:00 at 11:30, at becomes 1.
		int at = 0;
		while (at + 2 < day.getAdapter().getCount() && !((TVProgram) day.getAdapter().getItem(at + 1)).rfcdate.after(clock)) {
			at++;
		}
		assertTrue("scrolled to the program on air", day.getFirstVisiblePosition() <= at && at <= day.getLastVisiblePosition());
		// Child views are indexed from the first visible position, hence the subtraction.
		day.performItemClick(day.getChildAt(at - day.getFirstVisiblePosition()), at, at);
		idleFor(100);
		assertEquals(View.VISIBLE, day.getChildAt(at - day.getFirstVisiblePosition()).findViewById(R.id.tv_program_list_item_children_layout).getVisibility());
		// a series shows the season and episode of its program info
		int n = 0;
		// Finds the first program of genre sorozat; the test relies on the day having one.
		while (!"sorozat".equals(((TVProgram) day.getAdapter().getItem(n)).genre)) {
			n++;
		}
		final int series = n;
		TVProgram show = (TVProgram) day.getAdapter().getItem(series);
		Matcher info = Pattern.compile("<season>(\\d+)</season><episode>(\\d+)</episode>")
				.matcher(stubGet("http://www.tvguide.example/api/tv.php?method=getProgramInfo&program=" + show.id));
		assertTrue(info.find());
		// The list title already ends with the episode, e.g. "(5. rész)" when group 2 is 5.
		assertTrue(show.title.endsWith("(" + info.group(2) + ". rész)"));
		// Scrolls the series row into view so it has a child view to click.
		day.setSelection(series);
		idleFor(100);
		day.performItemClick(day.getChildAt(series - day.getFirstVisiblePosition()), series, series);
		idleFor(100);
		// Parts are separated by two spaces: season 2, episode 5 gives "sorozat  2. évad  5.
		// rész".
		String data = "sorozat  " + info.group(1) + ". évad  " + info.group(2) + ". rész";
		waitUntil(() -> data.equals(text(day.getChildAt(series - day.getFirstVisiblePosition()), R.id.tv_program_list_item_data)));

		// Back must leave the program pager and return to the very same Channels list object.
		tv.onBackPressed();
		idleFor(100);
		assertNull(tv.findViewById(R.id.tv_programs_pager));
		assertSame(channels, list(pager, 0));
	}

	/**
	 * Sorted distinct channel ids of the rows in TreeSet's toString form, e.g. "[1, 2, 3, 4, 5]".
	 */
	private static String channelsOf(ListView list) {
		return new java.util.TreeSet<Integer>(ids(list)).toString();
	}

	/**
	 * One channel id per row, taken from its first program; duplicates are kept.
	 */
	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object item : items(list)) {
			ids.add(first(item).channelId);
		}
		return ids;
	}

	/** The first program of a row's group. */
	private static TVProgram first(Object group) {
		try {
			// getField finds only a public field named programs; if it is missing, the reflective
			// error becomes an AssertionError.
			java.lang.reflect.Field programs = group.getClass().getField("programs");
			programs.setAccessible(true);
			return (TVProgram) ((List<?>) programs.get(group)).get(0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list in the given page of a pager. */
	private static ListView list(ViewPager pager, int page) {
		// The test relies on the page's fragment already having its view created; getView would be
		// null otherwise.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}
}
