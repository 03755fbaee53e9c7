/*
 * Robolectric tests for the article screen's WebView client and the in-app browser it opens. The
 * first test opens the first launch-list row and finds the article WebView by its
 * DetailWebViewClient. It checks that an http link starts BrowserActivity with the URL as an extra
 * and that a vnd.youtube link starts an ACTION_VIEW intent. It then builds BrowserActivity from
 * the captured intent and drives its back, forward, refresh and close buttons against the shadow
 * WebView. The second test makes activity resolution strict, so the video intent finds no handler,
 * and checks that the article screen stays open.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.*;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Test
	public void articleLinkOpensBrowserWhoseButtonsDriveItsWebViewYoutubeGoesOut() throws Exception {
		LaunchActivity activity = startApp();
		ListView list = currentList(activity);
		// The click only queues the started intent; the test builds ArticleDetailsActivity itself
		// from that intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity details = Robolectric.buildActivity(ArticleDetailsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The article WebView is looked for after setup, so the test waits until the search finds
		// it before reading its shadow.
		waitUntil(() -> articleView(details.getWindow().getDecorView()) != null);
		WebView article = articleView(details.getWindow().getDecorView());

		String link = "http://www.portal.example/belfold/1001001/";
		// True means the client handled the link itself. getNextStartedActivity takes the queued
		// intent, so the later call after the video link gets the video intent and not this one.
		assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link));
		Intent browserIntent = shadowOf(details).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browserIntent.getComponent().getClassName());
		// The extra key is a literal here and must match the key BrowserActivity reads, or the
		// browser opens with no URL.
		assertEquals(link, browserIntent.getStringExtra("BrowserActivity::Url"));

		assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "vnd.youtube:abc123"));
		Intent video = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:abc123", video.getDataString());

		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browserIntent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		ShadowWebView shadow = shadowOf(web);
		// On setup, the browser loads the URL from its intent extra.
		assertEquals(link, shadow.getLastLoadedUrl());
		String next = "http://www.portal.example/kulfold/";
		// Inside the browser, a followed link is loaded into the same WebView, shown by the last
		// loaded URL changing, rather than starting another activity.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadow.getLastLoadedUrl());
		// The engine's history (Robolectric's WebView keeps none).
		shadow.pushEntryToHistory(link);
		shadow.pushEntryToHistory(next);
		// The getOriginalUrl checks rely on the two history entries pushed just above: back from
		// next gives link, and forward returns to next.
		browser.findViewById(R.id.browser_backward).performClick();
		assertEquals(link, web.getOriginalUrl());
		browser.findViewById(R.id.browser_forward).performClick();
		assertEquals(next, web.getOriginalUrl());
		browser.findViewById(R.id.browser_refresh).performClick();
		// A count of 1 for each button shows that back, forward and refresh each reached the
		// WebView exactly once.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
		browser.findViewById(R.id.browser_close).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void youtubeLinkWithNoAppForItLeavesTheArticleOpen() throws Exception {
		ArticleDetailsActivity details = ArticleDetailsTest.openFirstArticle(startApp());
		WebView article = articleView(details.getWindow().getDecorView());
		// a device with no app for the video scheme
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Even with no app to receive the video intent, the client still reports the link as
		// handled, and the article activity must not finish.
		assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "vnd.youtube:abc123"));
		assertFalse(details.isFinishing());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView whose client is a
	 * DetailWebViewClient, or null. The loop condition rechecks instanceof ViewGroup, so leaves
	 * and non-matching WebViews end the search at once.
	 */
	private static WebView articleView(View view) {
		if (view instanceof WebView && shadowOf((WebView) view).getWebViewClient() instanceof DetailWebViewClient) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = articleView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
