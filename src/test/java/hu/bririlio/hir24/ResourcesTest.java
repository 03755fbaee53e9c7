/*
 * Robolectric test that checks every layout referenced from the app's Java sources inflates, after
 * a quick check that the shared fonts load and each Urls entry has a title. A regex pulls each
 * R.layout name out of src/main/java into a TreeSet, so each name is inflated once and in sorted
 * order. Reflection on R.layout turns each name into its resource id. A final group of checks
 * inflates a few specific layouts and asserts that particular views in them have the expected
 * library or platform classes.
 */
package hu.bririlio.hir24;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.net.Url;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.ui.LinePageIndicator;
import hu.bririlio.hir24.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutTheCodeInflatesInflatesWithTheViewClassesItsCastsExpect() throws Exception {
		assertNotNull(Utils.fontLight);
		assertNotNull(Utils.fontMedium);
		// The url string is the failure message, so an empty or missing title names the entry it
		// belongs to.
		for (Url url : Urls.URLS) {
			assertFalse(url.url, url.title == null || url.title.isEmpty());
		}

		Set<String> names = new TreeSet<>();
		Pattern layout = Pattern.compile("R\\.layout\\.(\\w+)");
		// The path is relative, so the test must run with the module directory as its working
		// directory; try-with-resources closes the walk stream.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Generated R.java files are left out, so only layout references in hand-written
			// sources are collected.
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
					&& !p.getFileName().toString().equals("R.java"))::iterator) {
				Matcher m = layout.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (m.find()) {
					names.add(m.group(1));
				}
			}
		}
		// A floor against a scan that quietly finds nothing, for example when run from the wrong
		// directory: more than 30 distinct names must turn up.
		assertTrue(names.size() > 30);

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		FrameLayout parent = new FrameLayout(activity);
		for (String name : names) {
			// A name used in code but missing from R.layout throws NoSuchFieldException here and
			// fails the test.
			int id = R.layout.class.getField(name).getInt(null);
			// With attachToRoot false, the parent only supplies layout params, so inflated views
			// do not pile up inside it.
			assertNotNull(name, inflater.inflate(id, parent, false));
		}

		View launch = inflater.inflate(R.layout.launch, parent, false);
		assertTrue(launch.findViewById(R.id.launch_pager_title_strip) instanceof LinePageIndicator);
		assertTrue(inflater.inflate(R.layout.web_list, parent, false).findViewById(R.id.listview) instanceof PullToRefreshListView);
		assertTrue(inflater.inflate(R.layout.sortable_list, parent, false).findViewById(R.id.listview) instanceof DragSortListView);
		View info = inflater.inflate(R.layout.info, parent, false);
		assertTrue(info.findViewById(R.id.info_notifications_switcher) instanceof Switch);
		assertTrue(info.findViewById(R.id.info_safemode_switcher) instanceof Switch);
		assertTrue(inflater.inflate(R.layout.details_gallery, parent, false).getBackground() instanceof TransitionDrawable);
	}
}
