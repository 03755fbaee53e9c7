/*
 * Verifies that with safe mode on, the list row of an article whose type is "nagykepes" hides its
 * gallery view.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class SafeModeImagesTest {

	@Test
	public void safeModeHidesTheImagesOfTheList() throws Exception {
		PreferencesHandler.setSafeMode(true);
		LaunchActivity activity = startApp();
		ListView list = currentList(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("nagykepes".equals(((Article) list.getAdapter().getItem(i)).type)) {
				// Selecting the row scrolls it into view, and the idle lets the list lay it out.
				// getChildAt counts only visible rows, so the adapter index is offset by the first
				// visible position: item 12 with first visible 9 is child 3.
				list.setSelection(i);
				idleFor(100);
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				assertEquals(View.GONE, row.findViewById(R.id.news_list_item_gallery).getVisibility());
				return;
			}
		}
		fail("no big-picture article in the list");
	}
}
