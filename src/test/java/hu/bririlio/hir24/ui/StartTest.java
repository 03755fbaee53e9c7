/*
 * Checks a cold start under Robolectric: the launcher entry must be LaunchActivity, a splash lies
 * over the content for at least two seconds, and then the home section titled Fókuszban lists ten
 * or more articles.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashForTwoSecondsThenHomeSectionWithItsArticles() throws Exception {
		assertEquals(LaunchActivity.class, launcherActivity());
		// A usual phone: Robolectric's device has a 16 MB memory class, which starts in safe mode.
		setMemoryClass(64);
		final LaunchActivity activity = (LaunchActivity) Robolectric.buildActivity(launcherActivity()).setup().get();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		long shownAt = SystemClock.uptimeMillis();
		assertEquals("splash laid over the content", 2, decor.getChildCount());
		// Idles in 100 ms steps until only the content is left, so the elapsed uptime is measured
		// to within one step.
		while (decor.getChildCount() > 1) {
			idleFor(100);
		}
		assertTrue("splash gone before 2 s", SystemClock.uptimeMillis() - shownAt >= 2000);

		// Right after the splash the list may not exist yet or may still be empty, so the wait
		// checks both.
		waitUntil(() -> currentList(activity) != null && currentList(activity).getAdapter().getCount() > 0);
		assertEquals("Fókuszban", title(activity));
		ListView list = currentList(activity);
		Article first = (Article) list.getAdapter().getItem(0);
		assertFalse(first.title.isEmpty());
		assertTrue(list.getAdapter().getCount() >= 10);
	}
}
