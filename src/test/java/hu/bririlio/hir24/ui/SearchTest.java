/*
 * Drives the menu search box: typed text swaps the left menu content to a search result list, and
 * each query shows its own results, repeatably. Tapping a result starts the details screen with
 * that result's position. The clear button, a Back press, or emptying the box each bring back the
 * menu list. A second test types and recreates the activity at once.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.fragment.MenuListFragment;
import hu.bririlio.hir24.ui.fragment.SearchListFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void eachSearchShowsItsOwnResultsTapOpensArticleClearBackAndEmptyBoxClose() throws Exception {
		final LaunchActivity activity = startApp();
		EditText box = (EditText) activity.findViewById(R.id.menu_search_item_edittext);
		box.setText("balaton");
		idleFor(1000);
		// The stub data gives "balaton" 13 results, and the wait polls until the result list
		// reaches that size.
		waitUntil(() -> results(activity).size() == 13);
		List<String> balaton = results(activity);
		// "jegyek" matches 7 articles, 3 of them also found by "balaton".
		box.setText("jegyek");
		idleFor(1000);
		// The two queries share 3 ids, so the wait is for any change first, and the extra idle
		// lets the new list settle before it is read.
		waitUntil(() -> !results(activity).equals(balaton));
		idleFor(500);
		List<String> jegyek = results(activity);
		assertEquals(7, jegyek.size());
		assertEquals(3, jegyek.stream().filter(balaton::contains).count());
		box.setText("balaton");
		idleFor(1000);
		waitUntil(() -> results(activity).size() == 13);
		// Repeating the first query must give the same ids in the same order.
		assertEquals(balaton, results(activity));

		ListView list = findList(menuContent(activity).getView());
		// The third row (index 2) is tapped, and the intent must carry that adapter position under
		// the details screen's position key.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("hu.bririlio.hir24.ui.activity.ArticleDetailsActivity::Position", -1));
		activity.findViewById(R.id.menu_search_item_clear_button).performClick();
		idleFor(100);
		assertEquals("", box.getText().toString());
		assertTrue(menuContent(activity) instanceof MenuListFragment);

		box.setText("jegyek");
		idleFor(1000);
		waitUntil(() -> results(activity).size() == 7);
		// Back is sent as a down and up pair, as a real key press arrives.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(100);
		assertEquals("", box.getText().toString());
		assertTrue(menuContent(activity) instanceof MenuListFragment);

		box.setText("jegyek");
		idleFor(1000);
		waitUntil(() -> results(activity).size() == 7);
		// Emptying the box alone, without clear or Back, also restores the menu list.
		box.setText("");
		idleFor(100);
		assertTrue(menuContent(activity) instanceof MenuListFragment);
	}

	@Test
	public void screenTurnedRightAfterTypingKeepsTheAppRunning() throws Exception {
		ActivityController<? extends Activity> controller = launchPastSplash(64);
		((EditText) controller.get().findViewById(R.id.menu_search_item_edittext)).setText("balaton");
		// Recreating right after typing, before any idle, checks that the new activity comes up
		// with its search box.
		controller.recreate();
		idleFor(1500);
		assertNotNull(controller.get().findViewById(R.id.menu_search_item_edittext));
	}

	private static Fragment menuContent(LaunchActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.menu_content_left);
	}

	/**
	 * Collects result ids in list order. It returns an empty list while the menu shows another
	 * fragment, the view is not created or the adapter is missing, so the waits can poll it safely
	 * at any time.
	 */
	private static List<String> results(LaunchActivity activity) {
		List<String> ids = new ArrayList<String>();
		Fragment fragment = menuContent(activity);
		if (fragment instanceof SearchListFragment && fragment.getView() != null) {
			ListView list = findList(fragment.getView());
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				ids.add(((Article) list.getAdapter().getItem(i)).id);
			}
		}
		return ids;
	}

}
