package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenHomeSectionWithItsArticles() throws Exception {
		assertEquals(LaunchActivity.class, launcherActivity());
		Activity activity = Robolectric.buildActivity(launcherActivity()).setup().get();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int withSplash = decor.getChildCount();
		idleFor(1900);
		assertEquals("splash stays for 2 s", withSplash, decor.getChildCount());
		idleFor(300);
		assertEquals("splash gone after 2 s", withSplash - 1, decor.getChildCount());

		LaunchActivity app = startAppFrom((LaunchActivity) activity);
		assertEquals("Fókuszban", title(app));
		ListView list = currentList(app);
		Article first = (Article) list.getAdapter().getItem(0);
		assertNotNull(first.title);
		assertTrue(first.id.startsWith("1000"));
	}

	private static LaunchActivity startAppFrom(final LaunchActivity activity) throws Exception {
		waitUntil(() -> currentList(activity) != null && currentList(activity).getAdapter().getCount() > 0);
		return activity;
	}
}
