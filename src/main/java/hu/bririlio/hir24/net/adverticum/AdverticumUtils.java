/*
 * Shows Adverticum adverts in WebViews that all load one fixed page, and tags each view with a
 * zone id read from integer resources. initializeAdvertView finds the WebView inside an advert
 * layout and gives it a fresh AdverticumWebViewClient with an optional load listener. It
 * configures the view through setupWebView, routes JavaScript alerts to toasts and then loads URL.
 * The zone id stored as the view's tag is read back by the client, both to call the page's start
 * function and to match the zones the page reports. getFullScreenZoneId picks the full-screen zone
 * for the running app flavour.
 */
package hu.bririlio.hir24.net.adverticum;

import android.app.Activity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.VERSION;
import hu.bririlio.hir24.util.ViewUtils;

public class AdverticumUtils {

	public static final String URL = "http://www.mobile-portal.example/ads/goa3.html";

	// Invalid zone id
	public static final int INVALID_ZONE = 0;

	// Advert zone ids
	public static final int ZONE_HIR24_LIST_1 = StaticContextApplication.getStaticInteger(R.integer.hir24_list_1);
	public static final int ZONE_HIR24_LIST_2 = StaticContextApplication.getStaticInteger(R.integer.hir24_list_2);
	public static final int ZONE_HIR24_DETAIL_1 = StaticContextApplication.getStaticInteger(R.integer.hir24_detail_1);
	public static final int ZONE_HIR24_DETAIL_2 = StaticContextApplication.getStaticInteger(R.integer.hir24_detail_2);
	/**
	 * The full-screen ids are the ones getFullScreenZoneId picks from; like every zone constant
	 * here, they are resolved from resources once, when this class is first initialized.
	 */
	public static final int ZONE_HIR24_FULL_SCREEN = StaticContextApplication.getStaticInteger(R.integer.hir24_fullscreen);
	public static final int ZONE_FN_LIST_1 = StaticContextApplication.getStaticInteger(R.integer.fn_list_1);
	public static final int ZONE_FN_LIST_2 = StaticContextApplication.getStaticInteger(R.integer.fn_list_2);
	public static final int ZONE_FN_DETAIL_1 = StaticContextApplication.getStaticInteger(R.integer.fn_detail_1);
	public static final int ZONE_FN_DETAIL_2 = StaticContextApplication.getStaticInteger(R.integer.fn_detail_2);
	public static final int ZONE_FN_FULL_SCREEN = StaticContextApplication.getStaticInteger(R.integer.fn_fullscreen);
	public static final int ZONE_SPORT24_LIST_1 = StaticContextApplication.getStaticInteger(R.integer.sport24_list_1);
	public static final int ZONE_SPORT24_LIST_2 = StaticContextApplication.getStaticInteger(R.integer.sport24_list_2);
	public static final int ZONE_SPORT24_DETAIL_1 = StaticContextApplication.getStaticInteger(R.integer.sport24_detail_1);
	public static final int ZONE_SPORT24_DETAIL_2 = StaticContextApplication.getStaticInteger(R.integer.sport24_detail_2);
	public static final int ZONE_SPORT24_FULL_SCREEN = StaticContextApplication.getStaticInteger(R.integer.sport24_fullscreen);

	/**
	 * Setup WebView
	 *
	 * @param webView         WebView to be setup
	 * @param webViewClient   the WebViewClient, what manages the communication with Adverticum
	 * @param verticalAdvertZoneId Vertical slot ids for the advert
	 */
	public static void setupWebView(final WebView webView, final AdverticumWebViewClient webViewClient, final int verticalAdvertZoneId) {
		// Configure appearance
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The view starts with height 0, so it takes no space until AdverticumWebViewClient sees
		// its zone in a callback and switches it to WRAP_CONTENT. The tag is cast back to Integer
		// by the client, so it must hold the zone id before any page loads.
		webView.setTag(verticalAdvertZoneId);

		// Initialize WebView
		ViewUtils.initializeWebView(webView);

		// Turn-off WebView features
		webView.setFocusable(false);
		// With both focus modes off, the advert cannot take keyboard or touch focus away from the
		// surrounding screen.
		webView.setFocusableInTouchMode(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Setup WebViewClient
		webView.setWebViewClient(webViewClient);

		// Misc
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setSupportZoom(false);
	}

	/**
	 * Without a listener, the client still resizes the view on a matching callback but notifies no
	 * one.
	 */
	public static void initializeAdvertView(final View advertView, final int verticalAdvertZoneId) {
		initializeAdvertView(advertView, verticalAdvertZoneId, null);
	}

	/**
	 * advertView must contain a WebView with id advert_view_webview, or the cast fails. Each call
	 * builds its own client, so listeners and zone tags are never shared between advert views.
	 */
	public static void initializeAdvertView(final View advertView, final int verticalAdvertZoneId, final AdverticumWebViewClient.OnLoadFinishedListener onLoadFinishedListener) {
		// Retrieve the web view and create the web view client
		final WebView wv = (WebView) advertView.findViewById(R.id.advert_view_webview);
		final AdverticumWebViewClient webViewClient = new AdverticumWebViewClient();

		// Assign event listener
		webViewClient.setOnLoadFinishedListener(onLoadFinishedListener);

		// Setup WebView
		setupWebView(wv, webViewClient, verticalAdvertZoneId);

		// Support for JS alerts
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
				// When no activity is current, no toast is shown.
				final Activity activity = StaticContextApplication.getCurrentActivity();

				if (activity != null) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}

				// Returns the base result, so the default alert handling still applies after the
				// toast.
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Load Adverticum page
		wv.loadUrl(URL);
	}

	/**
	 * Checks the flavours in order. For example, APP_VERSION == VERSION.FN gives
	 * ZONE_FN_FULL_SCREEN, and any flavour not listed falls through to INVALID_ZONE (0).
	 */
	public static int getFullScreenZoneId(){
		return (StaticContextApplication.APP_VERSION == VERSION.HIR24) ? ZONE_HIR24_FULL_SCREEN :
			(StaticContextApplication.APP_VERSION == VERSION.FN) ? ZONE_FN_FULL_SCREEN :
			(StaticContextApplication.APP_VERSION == VERSION.SPORT24) ? ZONE_SPORT24_FULL_SCREEN : INVALID_ZONE;
	}


}
