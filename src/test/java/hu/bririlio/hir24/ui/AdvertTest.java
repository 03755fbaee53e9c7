/*
 * Starts the app on a device roomy enough for adverts. Both the list advert and the full-screen
 * advert layer must load the advert page. The layer must become visible once the page reports its
 * zone as filled, open when the pager reaches page 3, and close on back. The layer is looked up
 * among the sliding menu's direct children.
 */
package hu.bririlio.hir24.ui;

import static hu.bririlio.hir24.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.slidinglayer.SlidingLayer;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.net.adverticum.AdverticumUtils;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	@Test
	public void listAndFullScreenAdvertsLoadAndTheLayerOpensOnPageThreeAndClosesOnBack() throws Exception {
		LaunchActivity activity = startOnRoomyDevice();
		WebView listAdvert = (WebView) currentList(activity).findViewById(R.id.advert_view_webview);
		assertEquals(AdverticumUtils.URL, shadowOf(listAdvert).getLastLoadedUrl());

		SlidingLayer layer = null;
		ViewGroup root = activity.getSlidingMenu();
		// If several children are SlidingLayers, the last one wins; if none is, layer stays null
		// and the next line throws.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SlidingLayer) {
				layer = (SlidingLayer) root.getChildAt(i);
			}
		}
		WebView advert = (WebView) layer.findViewById(R.id.advert_view_webview);
		assertEquals(AdverticumUtils.URL, shadowOf(advert).getLastLoadedUrl());
		// The page loads, the app starts its zone and the page reports the zone it filled.
		WebViewClient client = shadowOf(advert).getWebViewClient();
		// Simulates the page finishing. The app then stores its zone number in the view's tag and
		// loads javascript:start with that number.
		client.onPageFinished(advert, AdverticumUtils.URL);
		int zone = (Integer) advert.getTag();
		assertEquals("javascript:start('" + zone + "')", shadowOf(advert).getLastLoadedUrl());
		// The callback URL carries a URL-encoded JSON array that names the filled zone.
		client.shouldOverrideUrlLoading(advert, "callback:" + URLEncoder.encode("[{\"zone\":" + zone + "}]", "utf-8"));
		assertEquals(View.VISIBLE, layer.getVisibility());

		for (int page = 1; page <= 3; page++) {
			pager(activity).setCurrentItem(page, false);
			idleFor(500);
			// Of pages 1 to 3, the layer must be open on page 3 only.
			assertEquals(page == 3, layer.isOpened());
		}
		// onKeyUp is called directly with a back key; 500 ms of clock lets the layer finish
		// closing.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(500);
		assertFalse(layer.isOpened());
	}
}
