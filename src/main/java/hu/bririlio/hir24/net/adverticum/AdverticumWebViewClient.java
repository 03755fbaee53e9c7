/*
 * Handles navigation and requests inside advert WebViews. The ad page reports its loaded zones
 * through URLs starting with "callback", whose rest is a URL-encoded JSON array; a match resizes
 * the view and the listener is told the outcome. onPageFinished starts that exchange by calling
 * the page's start function with the zone id from the view's tag, so this client relies on
 * setupWebView having stored that tag. Other links open in BrowserActivity, or in an external
 * viewer when no activity is current. Before Lollipop, some ad-click URLs are also caught in
 * shouldInterceptRequest and redirected to BrowserActivity.
 */
package hu.bririlio.hir24.net.adverticum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.activity.BrowserActivity;
import hu.bririlio.hir24.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewClient for Adverticum
 */
public class AdverticumWebViewClient extends WebViewClient {

	private static final String TAG = Utils.makeTag(AdverticumWebViewClient.class);
	private static final boolean USE_HEIGHT = false;

	public interface OnLoadFinishedListener {
		/**
		 * confirmSpaceLoaded is true only when the callback listed the zone this view is tagged
		 * with.
		 */
		void onLoadFinished(final WebView view, final boolean confirmSpaceLoaded);
	}

	private OnLoadFinishedListener mOnLoadFinishedListener;

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean result;

		// Returning false lets the WebView handle an empty or null URL itself.
		if (TextUtils.isEmpty(url)) {
			result = false;
		}
		else if (url.startsWith("callback")) {
			JSONArray aspects = null;

			try {
				// Drops the first nine characters, "callback" plus one following character, then
				// URL-decodes the rest into JSON text.
				final String json = URLDecoder.decode(url.substring(9), "utf-8");
				Log.e("ADVERTICUM", json);
				aspects = new JSONArray(json);
			}
			catch (final JSONException e) {
				Log.e(TAG, "Can not parse the advert JSON object: " + url, e);
				// On a parse or decode failure, the method returns false without calling the
				// listener, so the WebView handles the callback URL as a normal load.
				return false;
			}
			catch (final UnsupportedEncodingException e) {
				Log.e(TAG, "Unable to decode the advert JSON object: " + url, e);
				return false;
			}

			boolean confirmSpaceLoaded = false;

			if ((aspects != null) && (aspects.length() > 0)) {
				// Retrieve the advert slot registered to the WebView
				final Integer slotId = (Integer)view.getTag();

				// Test the slot load status
				final int size = aspects.length();

				// Stops at the first object whose "zone" equals the view's tag. optInt yields 0
				// when "zone" is missing, which would match only a view tagged INVALID_ZONE.
				for (int idx = 0; idx < size; ++idx) {
					final JSONObject aspect = aspects.optJSONObject(idx);

					if (aspect != null) {
						// Retrieve the slot id the slot state got loaded
						final int id = aspect.optInt("zone");
						if (slotId == id) {
							// Configure the height for the view
							final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

							// Replaces the height of 0 set in setupWebView, making the advert take
							// its content height.
							layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							confirmSpaceLoaded = true;

							// Adjust
							view.setLayoutParams(layoutParams);

							break;
						}
					}
				}
			}

			// The listener runs for every callback that parsed, including those where no zone
			// matched, which report false.
			if (mOnLoadFinishedListener != null) {
				mOnLoadFinishedListener.onLoadFinished(view, confirmSpaceLoaded);
			}

			result = true;
		}
		else {
			//here where we open the webpages
			final Activity activity = StaticContextApplication.getCurrentActivity();
			if (activity == null) {
				// ACTION_VIEW with NEW_TASK can be started from the view's context even when that
				// context is not an activity.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				view.getContext().startActivity(intent);
			} else {
				final Intent intent = new Intent(view.getContext(), BrowserActivity.class);
				intent.putExtra(BrowserActivity.EXTRA_URL, url);
				activity.startActivity(intent);
			}
			// Returning true tells the WebView not to load the link itself.
			result = true;
		}

		return result;
	}

	/**
	 * Runs after every page finish. For example, tag 1234 leads to loading
	 * "javascript:start('1234')", which asks the page to report its zone state through a callback
	 * URL.
	 */
	@Override
	public void onPageFinished(final WebView view, final String url) {
		// Retrieve the slot id registered with the WebView
		final Integer verticalSlotId = (Integer)view.getTag();

		// Ask for advert slot load state
		view.loadUrl("javascript:start('" + verticalSlotId + "')");
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		// shouldInterceptRequest is not called on the UI thread, so stopLoading is posted to the
		// view. The super result is still returned, so the request itself is not replaced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (url != null && (url.contains("http://www.googleadservices.com/pagead/aclk") || url.contains("https://googleads.g.doubleclick.net/aclk") || url.contains("http://googleads.g.doubleclick.net/aclk") || url.contains("support.google.com"))) {
				view.post(new Runnable() {
					@Override
					public void run() {
						view.stopLoading();
					}
				});

				final Intent intent = new Intent(view.getContext(), BrowserActivity.class);
				intent.putExtra(BrowserActivity.EXTRA_URL, url);
				final Activity activity = StaticContextApplication.getCurrentActivity();
				if (activity == null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} else {
					activity.startActivity(intent);
				}
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * A null listener is allowed; callbacks then only resize the view.
	 */
	public void setOnLoadFinishedListener(final OnLoadFinishedListener onLoadFinishedListener) {
		mOnLoadFinishedListener = onLoadFinishedListener;
	}
}
