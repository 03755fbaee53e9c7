/*
 * Tests the photo slideshow on article details. Captions come straight from the gallery API on the
 * stub, so each check compares the shown caption and "n/total" progress with that feed. It covers
 * stepping through photos, zooming into the full-screen gallery that Back closes at the photo
 * reached, and a related article's slideshow. It also covers a missing gallery asked for once, a
 * reset to the first photo when a page gets another article, and a gallery reopened with fewer
 * photos. startWithSection turns safe mode off and moves the section pager before any row is
 * picked.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.page;
import static hu.bririlio.hir24.ui.ArticleDetailsTest.tapRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.fragment.DetailsPageFragment;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

	@Test
	public void slideshowStepsThroughPhotosAndZoomsIntoGalleryThatBackCloses() throws Exception {
		final LaunchActivity home = startWithSection("Belföld");
		ListView list = currentList(home);
		int row = 0;
		// Scans to the first row whose article has a gallery, where a galleryId of 0 means none.
		while (((Article) list.getAdapter().getItem(row)).galleryId == 0) {
			row++;
		}
		Article article = (Article) list.getAdapter().getItem(row);
		List<String> captions = captions(article.galleryId);
		// tapRow returns the intent the list started, and the details activity is built from it.
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, tapRow(home, row)).setup().get();

		waitUntil(() -> page(details) != null && page(details).findViewById(R.id.details_page_slideshowView) != null);
		View page = page(details);
		assertEquals("1/" + captions.size(), text(page, R.id.details_page_currentProgressView));
		assertEquals(captions.get(0), text(page, R.id.details_page_currentDescriptionView));
		assertTrue(text(page, R.id.details_page_currentAuthorView).startsWith("Fotó: "));
		// On the first photo the previous button is disabled.
		assertFalse(page.findViewById(R.id.details_page_prevImageButton).isEnabled());

		page.findViewById(R.id.details_page_nextImageButton).performClick();
		assertEquals("2/" + captions.size(), text(page, R.id.details_page_currentProgressView));
		assertEquals(captions.get(1), text(page, R.id.details_page_currentDescriptionView));
		page.findViewById(R.id.details_page_prevImageButton).performClick();
		assertEquals("1/" + captions.size(), text(page, R.id.details_page_currentProgressView));

		page.findViewById(R.id.details_page_currentImageView).performClick();
		ViewPager gallery = (ViewPager) details.findViewById(R.id.details_gallery_pager);
		assertEquals(View.VISIBLE, ((View) gallery.getParent()).getVisibility());
		// The gallery has two more pages than photos and opens at index 1 while the slideshow
		// shows photo 1; with 5 captions it has 7 pages.
		assertEquals(captions.size() + 2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());
		idleFor(1000);
		// Jumping to gallery page 3 without animation and then pressing Back must leave the
		// slideshow on photo 3, which is caption index 2.
		gallery.setCurrentItem(3, false);
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
		assertEquals(View.GONE, ((View) gallery.getParent()).getVisibility());
		assertEquals("3/" + captions.size(), text(page, R.id.details_page_currentProgressView));
		assertEquals(captions.get(2), text(page, R.id.details_page_currentDescriptionView));
		// Back is taken by closing the gallery, so the details screen keeps running.
		assertFalse(details.isFinishing());
	}

	@Test
	public void relatedArticleWithGalleryShowsItsSlideshow() throws Exception {
		LaunchActivity home = startWithSection("Belföld");
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, tapRow(home, 1)).setup().get();
		waitUntil(() -> ArticleDetailsTest.html(page(details)) != null);
		ViewGroup container = (ViewGroup) page(details).findViewById(R.id.details_page_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			// Related rows use the layout resource as their id and carry their Article as tag. The
			// one whose URL contains "/1001003/" is clicked.
			if (row.getId() == R.layout.details_related && ((Article) row.getTag()).url.contains("/1001003/")) {
				row.performClick();
			}
		}
		final ArticleDetailsActivity related = Robolectric.buildActivity(ArticleDetailsActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		waitUntil(() -> page(related) != null && page(related).findViewById(R.id.details_page_slideshowView) != null);
		// The related article's first caption must match gallery 4701's first caption on the stub.
		assertEquals(captions(4701).get(0), text(page(related), R.id.details_page_currentDescriptionView));
	}

	@Test
	public void galleryMissingOnTheServerIsAskedForOnce() throws Exception {
		Intent intent = tapRow(startApp(), 0);
		List<Article> articles = (List<Article>) intent.getSerializableExtra(ArticleDetailsActivity.KEY_ARTICLE_LIST_SER);
		// The id varies with the clock and stays from 90000 upward, so requests logged by earlier
		// runs do not count toward this one.
		final int galleryId = 90000 + (int) (System.nanoTime() % 10000);
		// Only the opened article's gallery id is changed, in the list the intent carries, before
		// the activity is built.
		articles.get(intent.getIntExtra(ArticleDetailsActivity.KEY_POSITION_INT, 0)).galleryId = galleryId;
		Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup();
		waitUntil(() -> galleryRequests(galleryId) > 0);
		// After the first request, two more seconds of polling give any repeat time to reach the
		// log, and the count must still be 1.
		final long end = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(1, galleryRequests(galleryId));
	}

	@Test
	public void pageGivenAnotherArticleStartsItsSlideshowAtTheFirstPhoto() throws Exception {
		LaunchActivity home = startWithSection("Belföld");
		ListView list = currentList(home);
		int big = -1;
		int small = -1;
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			if (((Article) list.getAdapter().getItem(row)).galleryId != 0) {
				// big and small track the gallery rows with the most and fewest photos, and on a
				// tie the earlier row is kept.
				big = big < 0 || size(list, row) > size(list, big) ? row : big;
				small = small < 0 || size(list, row) < size(list, small) ? row : small;
			}
		}
		final int smallSize = size(list, small);
		assertTrue(smallSize < size(list, big));
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, tapRow(home, big)).setup().get();
		waitUntil(() -> page(details) != null && page(details).findViewById(R.id.details_page_slideshowView) != null);
		final View page = page(details);
		// Steps to the last photo, so a reset to the first one is visible.
		while (page.findViewById(R.id.details_page_nextImageButton).isEnabled()) {
			page.findViewById(R.id.details_page_nextImageButton).performClick();
		}

		DetailsPageFragment fragment = ArticleDetailsTest.pageFragment(details);
		// The page fragment gets the smaller gallery's article directly and refreshes, so its
		// progress must read "1/" with the new total.
		fragment.setEntity((Article) list.getAdapter().getItem(small), null);
		fragment.updateView();
		waitUntil(() -> ("1/" + smallSize).equals(text(page, R.id.details_page_currentProgressView)));
	}

	/**
	 * Returns the photo count of a row's gallery, fetched from the stub on each call.
	 */
	private static int size(ListView list, int row) throws Exception {
		return captions(((Article) list.getAdapter().getItem(row)).galleryId).size();
	}

	private static int galleryRequests(int galleryId) throws Exception {
		// \b stops a longer id with the same prefix from counting: searching for 90012 does not
		// match 900123.
		Matcher m = Pattern.compile("galleryid=" + galleryId + "\\b").matcher(stubGet("http://stub.local/_stub/requests"));
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	@Test
	public void galleryReopenedOnAnArticleWithFewerPhotosShowsThem() throws Exception {
		LaunchActivity home = startWithSection("Belföld");
		List<Object> articles = items(currentList(home));
		int few = -1;
		int many = -1;
		for (int i = 0; i < articles.size(); i++) {
			int galleryId = ((Article) articles.get(i)).galleryId;
			// few is the first gallery article, and many is the first later one whose gallery has
			// more captions than few's.
			if (galleryId != 0 && few < 0) {
				few = i;
			} else if (galleryId != 0 && many < 0 && captions(galleryId).size() > captions(((Article) articles.get(few)).galleryId).size()) {
				many = i;
			}
		}
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, tapRow(home, many)).setup().get();
		waitUntil(() -> page(details) != null && page(details).findViewById(R.id.details_page_slideshowView) != null);
		page(details).findViewById(R.id.details_page_currentImageView).performClick();
		ViewPager gallery = (ViewPager) details.findViewById(R.id.details_gallery_pager);
		idleFor(1000);
		// count - 2 equals the photo count, so this is the last photo: with 6 photos the 8-page
		// gallery opens page 6. That photo is beyond what few's gallery holds.
		gallery.setCurrentItem(gallery.getAdapter().getCount() - 2, false);
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(1000);

		((ViewPager) details.findViewById(R.id.details_viewpager)).setCurrentItem(few, false);
		waitUntil(() -> page(details) != null && page(details).findViewById(R.id.details_page_slideshowView) != null);
		page(details).findViewById(R.id.details_page_currentImageView).performClick();
		// The reopened gallery must have exactly few's caption count plus two pages and be
		// visible.
		assertEquals(captions(((Article) articles.get(few)).galleryId).size() + 2, gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, ((View) gallery.getParent()).getVisibility());
	}

	/** Starts the app on a device with memory for all sections and swipes to the named one. */
	private static LaunchActivity startWithSection(String title) throws Exception {
		// Safe mode would cut the section count, so it is turned off to keep all sections in the
		// pager.
		PreferencesHandler.setSafeMode(false);
		final LaunchActivity home = startApp();
		ViewPager sections = pager(home);
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			// Matching is by page title, and when no title matches the pager stays where it is.
			if (title.equals(String.valueOf(sections.getAdapter().getPageTitle(i)))) {
				sections.setCurrentItem(i, false);
			}
		}
		// Waits until the current section's list has rows.
		waitUntil(() -> currentList(home) != null && currentList(home).getAdapter() != null
				&& currentList(home).getAdapter().getCount() > 0);
		return home;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Fetches the gallery XML from the stub and returns each caption element's text in order. The
	 * lazy (.*?) keeps adjacent captions apart, and a caption spanning lines would not match
	 * because . excludes newlines.
	 */
	private static List<String> captions(int galleryId) throws Exception {
		String xml = stubGet("http://galeria.portal.example/api.php?module=galleries&method=get&galleryid=" + galleryId);
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile("<caption>(.*?)</caption>").matcher(xml);
		while (m.find()) {
			result.add(m.group(1));
		}
		return result;
	}
}
