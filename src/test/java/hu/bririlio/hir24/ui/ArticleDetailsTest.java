/*
 * Drives the article details screen through Robolectric. It covers opening an article from the
 * launch list, checking its HTML, section title and related rows, swiping to the next article and
 * opening a related one by URL. It also covers the comments overlay and the back key, sharing, and
 * reloading a page fragment with another article. The helpers find the page on screen through the
 * pager's FragmentHashStatePagerAdapter, read the HTML last loaded into the container's first
 * WebView and compare it with the server's article_html. The page loads asynchronously, so checks
 * go through waitUntil.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.async.callable.RelatedArticlesCallable;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.adapters.FragmentHashStatePagerAdapter;
import hu.bririlio.hir24.ui.fragment.DetailsPageFragment;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsTest {

	@Test
	public void articleShowsHtmlSectionAndRelatedSwipesToNextAndOpensRelatedByUrl() throws Exception {
		LaunchActivity home = startApp();
		ListView list = currentList(home);
		Article first = (Article) list.getAdapter().getItem(0);
		Article second = (Article) list.getAdapter().getItem(1);
		Intent opened = tapRow(home, 0);
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, opened).setup().get();

		waitUntil(() -> html(page(details)) != null);
		// The page HTML must contain the server's article_html for that id; the page may wrap it
		// in more markup.
		assertTrue(html(page(details)).contains(serverHtml(first.id)));
		// The section arrives as the intent's serialized extra, and the page's section label must
		// show its title.
		Section section = (Section) opened.getSerializableExtra(ArticleDetailsActivity.KEY_SECTION_SER);
		assertFalse(section.title.isEmpty());
		assertEquals(section.title, ((TextView) page(details).findViewById(R.id.details_page_section)).getText().toString());
		List<View> related = related(page(details));
		assertFalse(related.isEmpty());

		((ViewPager) details.findViewById(R.id.details_viewpager)).setCurrentItem(1);
		waitUntil(() -> html(page(details)) != null && html(page(details)).contains(serverHtml(second.id)));

		View row = related(page(details)).get(0);
		Article target = (Article) row.getTag();
		String targetId = target.url.replaceAll(".*/(\\d+)/.*", "$1"); // related rows carry no id
		row.performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		final ArticleDetailsActivity relatedDetails = Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
		waitUntil(() -> html(page(relatedDetails)) != null);
		assertTrue(html(page(relatedDetails)).contains(serverHtml(targetId)));
		// The related article is requested by its url without the trailing slash, Uri-encoded in
		// the query.
		assertTrue(stubGet("http://stub.local/_stub/requests").contains("GetArticlesByUrl?url=" + android.net.Uri.encode(target.url.replaceAll("/$", ""))));
	}

	@Test
	public void commentsButtonShowsFacebookCountAndOpensCommentsThatBackCloses() throws Exception {
		final ArticleDetailsActivity details = openFirstArticle(startApp());
		Article article = articleOf(details);
		// The expected badge value is the comments count the Graph endpoint returns for the
		// article's facebookId.
		String count = String.valueOf(new JSONObject(stubGet("http://graph.facebook.com/?id="
				+ android.net.Uri.encode(article.facebookId))).getInt("comments"));
		waitUntil(() -> count.equals(((TextView) page(details).findViewById(R.id.details_page_comments_badge)).getText().toString()));

		page(details).findViewById(R.id.details_page_comments_button).performClick();
		WebView comments = (WebView) details.findViewById(R.id.comments_content);
		assertNotNull(comments);
		assertTrue(shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("<fb:comments href='" + article.facebookId + "'"));
		// Both down and up are dispatched, as a real back press delivers them.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back removes only the comments view; the activity keeps running.
		assertNull(details.findViewById(R.id.comments_content));
		assertFalse(details.isFinishing());
	}

	@Test
	public void shareButtonOffersChooserForSendingTitleAndUrl() throws Exception {
		ArticleDetailsActivity details = openFirstArticle(startApp());
		Article article = articleOf(details);
		page(details).findViewById(R.id.details_page_share_button).performClick();

		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(article.url, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(article.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void articleFetchedByUrlWithoutPictureKeepsItsFields() throws Exception {
		final Article article = new Article();
		// An anonymous subclass calls processContent from an initializer block, so the JSON is
		// parsed without any request.
		new RelatedArticlesCallable(article, null) {
			{
				processContent("{\"contents\":[{\"id\":\"1234\",\"title\":\"Cím\",\"url\":\"http://www.portal.example/belfold/1234/cim/\"}]}");
			}
		};
		assertEquals("1234", article.id);
		assertEquals("Cím", article.title);
		// The content has no picture field, yet picture must be non-null afterwards.
		assertNotNull(article.picture);
	}

	@Test
	public void pageGivenAnotherArticleShowsOnlyItsBodyRelatedRowsCommentsAndSaveTarget() throws Exception {
		LaunchActivity home = startApp();
		final Article second = (Article) currentList(home).getAdapter().getItem(1);
		ArticleDetailsActivity details = openFirstArticle(home);
		final View page = page(details);
		// The comments overlay is opened and closed before the reload, so the page is checked
		// after that round trip.
		page.findViewById(R.id.details_page_comments_button).performClick();
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		DetailsPageFragment fragment = pageFragment(details);
		// setEntity followed by updateView reloads the same fragment with the second article.
		fragment.setEntity(second, null);
		fragment.updateView();
		waitUntil(() -> html(page) != null && html(page).contains(serverHtml(second.id)));
		ViewGroup container = (ViewGroup) page.findViewById(R.id.details_page_container);
		int bodies = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			bodies += container.getChildAt(i) instanceof WebView ? 1 : 0;
		}
		// Exactly one WebView must remain in the container, so the reload replaced the body
		// instead of adding a second one.
		assertEquals(1, bodies);
		// The related row count must match the new article's list, so the old rows are gone.
		assertEquals(second.relatedArticles.size(), related(page).size());
		// The save button's tag must be the very same second article object.
		assertSame(second, articleOf(details));
		page.findViewById(R.id.details_page_comments_button).performClick();
		WebView comments = (WebView) details.findViewById(R.id.comments_content);
		assertTrue(shadowOf(comments).getLastLoadDataWithBaseURL().data.contains("<fb:comments href='" + second.facebookId + "'"));
	}

	/** The fragment of the article page on screen. */
	static DetailsPageFragment pageFragment(Activity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.details_viewpager);
		// The current item's index picks the fragment on screen; the cast fails if that page is
		// not a DetailsPageFragment.
		return (DetailsPageFragment) ((FragmentHashStatePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
	}

	/** Starts the app, taps the first row and waits for the article's page. */
	static ArticleDetailsActivity openFirstArticle(LaunchActivity home) throws Exception {
		// The intent from tapping row 0 launches the details screen for the first article.
		final ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, tapRow(home, 0)).setup().get();
		waitUntil(() -> html(page(details)) != null);
		return details;
	}

	static Article articleOf(ArticleDetailsActivity details) {
		return (Article) page(details).findViewById(R.id.details_page_save_button).getTag();
	}

	static Intent tapRow(LaunchActivity home, int position) {
		ListView list = currentList(home);
		// The position doubles as the item id passed to the click.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The article page on screen. */
	static View page(Activity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.details_viewpager);
		Fragment page = ((FragmentHashStatePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
		// Null while the fragment or its view does not exist yet; html then returns null, so waits
		// keep polling.
		return page == null ? null : page.getView();
	}

	/** The HTML loaded into a page's article web view, or null. */
	static String html(View page) {
		ViewGroup container = page == null ? null : (ViewGroup) page.findViewById(R.id.details_page_container);
		// The article body is expected as the container's first child; anything else counts as not
		// loaded yet.
		if (container == null || !(container.getChildAt(0) instanceof WebView)) {
			return null;
		}
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	private static List<View> related(View page) {
		ViewGroup container = (ViewGroup) page.findViewById(R.id.details_page_container);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < container.getChildCount(); i++) {
			// Related rows are recognised by a view id equal to the layout resource id
			// R.layout.details_related.
			if (container.getChildAt(i).getId() == R.layout.details_related) {
				rows.add(container.getChildAt(i));
			}
		}
		return rows;
	}

	private static String serverHtml(String id) throws Exception {
		// The article_html field of the server's GetArticle reply for this id.
		return new JSONObject(stubGet("http://www.portal.example/Content.mvc/GetArticle?content_id=" + id)).getString("article_html");
	}
}
