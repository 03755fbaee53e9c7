/*
 * Tests the launch screen's sliding menu. The function button and the menu key each toggle it, and
 * picking "Belföld" closes it and makes that section the current pager page and the title. Each of
 * the four fast-menu buttons starts SectionActivity with a Section whose URL and fragment class
 * match the button. Picking the section already shown and then turning safe mode on keeps the
 * title equal to the pager's current section.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.activity.SectionActivity;
import hu.bririlio.hir24.ui.adapters.SectionsPagerAdapter;
import hu.bririlio.hir24.ui.fragment.StorageListFragment;
import hu.bririlio.hir24.ui.fragment.SubmitPhotoFragment;
import hu.bririlio.hir24.ui.fragment.TVMainFragment;
import hu.bririlio.hir24.ui.fragment.WeatherListFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void buttonAndMenuKeyToggleTheMenuAndAPickedSectionBecomesThePage() throws Exception {
		LaunchActivity activity = startOnRoomyDevice();
		View button = activity.findViewById(R.id.launch_function_button);
		button.performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		button.performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
		// On this screen, onKeyUp for the menu key opens the closed menu.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// Idling lets the menu list lay out its rows before they are searched.
		idleFor(100);

		ViewGroup menuList = (ViewGroup) activity.findViewById(R.id.menu_content_left).findViewById(R.id.listview);
		TextView belfold = null;
		// Only laid-out children are searched; if no row reads "Belföld", belfold stays null and
		// the click below throws.
		for (int i = 0; i < menuList.getChildCount(); i++) {
			TextView t = (TextView) menuList.getChildAt(i).findViewById(R.id.menu_list_item_title);
			if ("Belföld".contentEquals(t.getText())) {
				belfold = t;
			}
		}
		belfold.performClick();
		idleFor(100);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// The picked section must be both the pager's current page and the activity title.
		assertEquals("Belföld", pager(activity).getAdapter().getPageTitle(pager(activity).getCurrentItem()));
		assertEquals("Belföld", title(activity));

		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
		// Two presses open and then close the menu, so it ends hidden.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void fastMenuButtonsOpenTheirSectionScreens() throws Exception {
		LaunchActivity activity = startApp();
		int[] buttons = { R.id.menu_fast_menu_weather, R.id.menu_fast_menu_tvshows, R.id.menu_fast_menu_camera,
				R.id.menu_fast_menu_favorites };
		// buttons, urls and screens are matched by index: the i-th button must open the i-th URL
		// and fragment class.
		Object[] urls = { Urls.WEATHER, Urls.TV, Urls.SUBMIT, Urls.STORAGE };
		Class<?>[] screens = { WeatherListFragment.class, TVMainFragment.class, SubmitPhotoFragment.class,
				StorageListFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
			Section section = (Section) intent.getSerializableExtra(SectionActivity.EXTRA_SECTION);
			assertEquals(urls[i], section.url);

			SectionActivity screen = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
			idleFor(100);
			// The section screen's fragment is looked up by SectionActivity's tag to check its
			// class.
			Fragment shown = screen.getSupportFragmentManager().findFragmentByTag(SectionActivity.TAG_SECTION_FRAGMENT);
			assertEquals(screens[i], shown.getClass());
			assertEquals(section.title, ((TextView) screen.findViewById(R.id.section_content_title)).getText().toString());
		}
	}

	@Test
	public void pickingTheSectionOnScreenLeavesItShownWhenTheSectionsChange() throws Exception {
		LaunchActivity activity = startOnRoomyDevice();
		ViewPager pager = pager(activity);
		SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager.getAdapter();
		// Selects the section the pager already shows, so the test covers re-picking the current
		// page.
		activity.selectSection(adapter.getSectionAt(pager.getCurrentItem()));
		// safe mode hides some sections
		PreferencesHandler.setSafeMode(true);
		// safeModeMayChanged is called after the preference changes so the sections model reacts
		// to the new value.
		AppData.getInstance().getSectionsModel().safeModeMayChanged();
		idleFor(500);
		// After the sections change, the title must still match the section at the pager's current
		// item.
		assertEquals(adapter.getSectionAt(pager.getCurrentItem()).title, title(activity));
	}
}
