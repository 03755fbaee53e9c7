/*
 * Checks how SectionsPagerAdapter follows the section model. Moving the shown section one place
 * later through applySectionChanges must keep its page fragment and list contents. After the
 * activity is recreated, the old pager adapter and menu adapter must keep their counts when safe
 * mode hides sections.
 */
package hu.bririlio.hir24.ui.adapters;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.fragment.BaseFragment;
import hu.bririlio.hir24.util.ArrayUtils;

@RunWith(RobolectricTestRunner.class)
public class SectionsPagerAdapterTest {

	@Test
	public void livePageKeepsItsStateWhenTheMenuMovesItsSection() throws Exception {
		LaunchActivity activity = startOnRoomyDevice();
		ViewPager pager = pager(activity);
		SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager.getAdapter();
		int home = pager.getCurrentItem();
		ListView list = currentList(activity);
		List<Object> shown = items(list);
		BaseFragment page = adapter.getFragment(home);
		assertTrue(isInside(list, page.getView()));

		// The menu's save hands the edited order (headers and static sections left out) to the model.
		SectionViewModel model = AppData.getInstance().getSectionsModel();
		List<Section> order = new ArrayList<>();
		for (int i = 0; i < model.getCount(); i++) {
			Section section = model.getItemAt(i);
			if (!section.isStatic && !ArrayUtils.contains(SectionViewModel.HEADER_URLS, section.url)) {
				order.add(section);
			}
		}
		Section moved = adapter.getSectionAt(home);
		int at = order.indexOf(moved);
		// Moves the shown section one step later, e.g. the section at index 2 is removed and put
		// back at 3, swapping with its neighbour.
		order.add(at + 1, order.remove(at));
		model.applySectionChanges(order);
		idleFor(500);

		assertEquals(home + 1, adapter.indexOf(moved));
		// The same fragment object now sits at the new index, and its list shows the items seen
		// before the move.
		assertSame(page, adapter.getFragment(home + 1));
		assertEquals(shown, items(findList(page.getView())));
	}

	@Test
	public void pagesAndMenuOfATurnedScreenNoLongerFollowTheSections() throws Exception {
		ActivityController<? extends Activity> controller = launchPastSplash(64);
		SectionsPagerAdapter old = (SectionsPagerAdapter) pager(controller.get()).getAdapter();
		int pages = old.getCount();
		ListAdapter oldMenu = ((ListView) controller.get().findViewById(R.id.listview)).getAdapter();
		int rows = oldMenu.getCount();
		// Recreating before safe mode changes leaves the old adapters behind, so only the new
		// activity's pager should shrink.
		controller.recreate();
		// safe mode hides some sections
		PreferencesHandler.setSafeMode(true);
		AppData.getInstance().getSectionsModel().safeModeMayChanged();
		assertTrue(pager(controller.get()).getAdapter().getCount() < pages);
		assertEquals(pages, old.getCount());
		assertEquals(rows, oldMenu.getCount());
	}

	private static boolean isInside(View view, View root) {
		// Walks up the parent chain from view until root is met or the parent is not a View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == root) {
				return true;
			}
		}
		return false;
	}

}
