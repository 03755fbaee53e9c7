/*
 * Checks that Back on the article screen first closes a full-screen custom view shown through the
 * article WebView's chrome client. The test opens the first launch-list row holding an Article and
 * finds the content WebView, the one given HTML through loadDataWithBaseURL. It then shows a
 * custom view and expects the decor view to gain one child. After a Back key-up, it expects the
 * hide callback to run, that child to be removed and the activity to keep running.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class EmbedViewWebChromeClientTest {

	@Test
	public void backClosesTheFullScreenVideoOfAnArticleFirst() throws Exception {
		LaunchActivity activity = startOnRoomyDevice();
		ListView list = currentList(activity);
		int row = 0;
		// Rows before the first Article can hold other item types; the loop has no upper bound and
		// counts on an Article being in the list.
		while (!(list.getAdapter().getItem(row) instanceof Article)) {
			row++;
		}
		// getView builds a fresh row view, so the click does not depend on the row being laid out
		// on screen.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent open = shadowOf(activity).getNextStartedActivity();
		ArticleDetailsActivity details = Robolectric.buildActivity(ArticleDetailsActivity.class, open).setup().get();
		ViewGroup decor = (ViewGroup) details.getWindow().getDecorView();
		waitUntil(() -> contentWebView(decor) != null);
		WebChromeClient chrome = shadowOf(contentWebView(decor)).getWebChromeClient();

		// A one-element array lets the lambda passed as the hide callback record that it ran.
		final boolean[] hidden = { false };
		int layers = decor.getChildCount();
		chrome.onShowCustomView(new FrameLayout(details), () -> hidden[0] = true);
		// The custom view is added as a new decor child, so a decor with 1 child must then have 2.
		assertEquals(layers + 1, decor.getChildCount());
		// True means the activity consumed Back to close the custom view instead of finishing.
		assertTrue(details.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(hidden[0]);
		assertEquals(layers, decor.getChildCount());
		assertFalse(details.isFinishing());
	}

	/**
	 * Returns the first WebView in the tree that has received loadDataWithBaseURL, or null. Other
	 * WebViews are skipped, so the chrome client read from it is the article content's.
	 */
	private static WebView contentWebView(View view) {
		if (view instanceof WebView) {
			return shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null ? (WebView) view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = contentWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
