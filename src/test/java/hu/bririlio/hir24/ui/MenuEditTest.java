/*
 * Tests the side-menu editor on the launch screen, opened by long-pressing a row title. Cancel,
 * Back and closing the menu each leave edit mode and keep the pager's page titles unchanged.
 * Hiding the home section and unchecking the last checked section each bring up a warning dialog.
 * Save applies a moved row, an unchecked section and a new home, and writes SectionsFile.v3 to the
 * files dir. A fresh launch then shows the saved pages with the new home as its title. The helpers
 * open the editor, check dialogs, reach rows, simulate drops and collect page titles.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.mobeta.android.dslv.DragSortListView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuEditTest {

	@Test
	public void longPressEditsOrderVisibilityAndHomeSaveKeepsThemCancelDropsThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LaunchActivity activity = startOnRoomyDevice();
		// The menu is opened first, because the editor is reached through its rows.
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);
		DragSortListView menu = (DragSortListView) activity.findViewById(R.id.menu_content_left).findViewById(R.id.listview);
		// Baseline titles taken before any edit; every discarded edit must lead back to this list.
		List<String> pages = pageTitles(activity);

		edit(activity, menu);
		drop(menu, 0, 1);
		activity.findViewById(R.id.menu_editor_layout_cancel).performClick();
		idleFor(500);
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.menu_editor_layout_root).getVisibility());
		assertEquals(pages, pageTitles(activity));

		// hiding home warns; the last checked section can't be unchecked; Back drops the edits
		edit(activity, menu);
		int homeRow = 0;
		// Finds the row whose home toggle is on; the loop has no bound and counts on one row being
		// home.
		while (!((CompoundButton) row(menu, homeRow).findViewById(R.id.menu_list_item_home)).isChecked()) {
			homeRow++;
		}
		row(menu, homeRow).findViewById(R.id.menu_list_item_checkmark).performClick();
		assertDialog(R.string.dialogHideHomeTitle, R.string.dialogHideHomeText);
		int last = -1;
		// Every checked row is clicked in turn. last ends as the index of the last one clicked,
		// which the editor must leave checked, since the final checked section can't be unchecked.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			CompoundButton check = (CompoundButton) row(menu, i).findViewById(R.id.menu_list_item_checkmark);
			if (check.isChecked()) {
				check.performClick();
				last = i;
			}
		}
		assertDialog(R.string.dialogLastCheckTitle, R.string.dialogLastCheckText);
		assertTrue(((CompoundButton) row(menu, last).findViewById(R.id.menu_list_item_checkmark)).isChecked());
		// Both key-down and key-up are sent so Back arrives as a complete press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(500);
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.menu_editor_layout_root).getVisibility());
		assertEquals(pages, pageTitles(activity));
		// closing the menu leaves edit mode too
		edit(activity, menu);
		// This click closes the menu while editing; the second click below reopens it for the next
		// edit.
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.menu_editor_layout_root).getVisibility());
		activity.findViewById(R.id.launch_function_button).performClick();
		idleFor(500);

		edit(activity, menu);
		// order mirrors the adapter so the test can predict the saved page order.
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			order.add(((Section) menu.getAdapter().getItem(i)).title);
		}
		drop(menu, 0, 2);
		// Mirrors the drop from 0 to 2: [A,B,C,D,E] becomes [B,C,A,D,E]. Then row 3 (D) is hidden
		// and row 1 (C) becomes home.
		order.add(2, order.remove(0));
		String hidden = order.get(3);
		row(menu, 3).findViewById(R.id.menu_list_item_checkmark).performClick();
		row(menu, 1).findViewById(R.id.menu_list_item_home).performClick();
		String home = order.get(1);
		activity.findViewById(R.id.menu_editor_layout_save).performClick();
		idleFor(500);
		order.remove(hidden);
		List<String> saved = pageTitles(activity);
		assertFalse(saved.contains(hidden));
		// Only the first order.size() saved titles are compared, so pages after the edited
		// sections do not affect the check.
		assertEquals(order, saved.subList(0, order.size()));
		assertTrue(new File(app.getFilesDir(), "SectionsFile.v3").exists());

		activity.finish();
		LaunchActivity next = startApp();
		assertEquals(saved, pageTitles(next));
		// The new launch's title must be the section chosen as home before saving.
		assertEquals(home, title(next));
	}

	private static void edit(LaunchActivity activity, DragSortListView menu) {
		// The long press must be consumed, and edit mode must then show the editor root.
		assertTrue(row(menu, 0).findViewById(R.id.menu_list_item_title).performLongClick());
		idleFor(500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_editor_layout_root).getVisibility());
	}

	private static void assertDialog(int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
		// Dismissing the dialog keeps it from being taken as the latest dialog by a later check.
		dialog.dismiss();
	}

	private static View row(ListView list, int position) {
		list.setSelection(position);
		idleFor(100);
		// Selecting the position makes the list lay its row out; the child index is the position
		// minus the first visible position, so position 5 with first visible 3 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** What the list does as a drag ends: hands the positions to the drop listener. */
	private static void drop(DragSortListView menu, int from, int to) {
		// The listener is read from DragSortListView's private field mDropListener by reflection,
		// which depends on that field name.
		DragSortListView.DropListener listener = ReflectionHelpers.getField(menu, "mDropListener");
		listener.drop(from, to);
		idleFor(100);
	}

	private static List<String> pageTitles(LaunchActivity activity) {
		PagerAdapter adapter = pager(activity).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// String.valueOf turns a null page title into "null" instead of failing.
			titles.add(String.valueOf(adapter.getPageTitle(i)));
		}
		return titles;
	}
}
