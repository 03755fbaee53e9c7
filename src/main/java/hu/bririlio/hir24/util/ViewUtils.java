package hu.bririlio.hir24.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.EmbedViewWebChromeClient;

/**
 * View helpers shared by the screens. Methods without a Context argument work on the current
 * activity of {@link StaticContextApplication}.
 */
public final class ViewUtils {

	/**
	 * One chrome client serves every web view, since only one custom view can be fullscreen at a
	 * time. Keeping the single instance lets {@link #onBackPressed()} reach the open fullscreen
	 * whichever web view started it.
	 */
	private static EmbedViewWebChromeClient sChromeClient;

	private ViewUtils() {
		// Prevent object creation.
	}

	/**
	 * Shows a dialog with a title, a message and an OK button on the current activity.
	 *
	 * @param titleId the string resource of the title
	 * @param messageId the string resource of the message
	 */
	public static void showSimpleDialog(int titleId, int messageId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(StaticContextApplication.getCurrentActivity());
		dialog.setTitle(titleId);
		dialog.setMessage(messageId);
		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/**
	 * The shared web view setup: JavaScript and DOM storage on, pages laid out in a wide viewport
	 * and zoomed out to fit. Callers switch the last two off where the content is made for the
	 * screen width.
	 *
	 * @param webView the web view to set up
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void initializeWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * Installs the shared {@link EmbedViewWebChromeClient}, so that the web view can show its videos
	 * in fullscreen.
	 *
	 * @param webView the web view
	 */
	public static void attachWebChromeClient(WebView webView) {
		if (sChromeClient == null) {
			sChromeClient = new EmbedViewWebChromeClient();
		}
		webView.setWebChromeClient(sChromeClient);
	}

	/**
	 * Closes the fullscreen custom view, if one is shown.
	 *
	 * @return true if a fullscreen view was closed and the back press is consumed
	 */
	public static boolean onBackPressed() {
		return sChromeClient != null && sChromeClient.onBackPressed();
	}

	/**
	 * The shared list view setup. The lists draw over backgrounds of their parents, so the cache
	 * colour is transparent and the scrolling cache, which would need an opaque colour, is off.
	 *
	 * @param listView the list view to set up
	 */
	public static void initializeListView(ListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
	}

	/**
	 * Removes the view from its parent. Nothing happens if the view is null or has no parent.
	 *
	 * @param view the view
	 */
	public static void removeParent(View view) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	/**
	 * Releases the drawables of the view and of all its children, and empties the view groups, so
	 * that the drawables no longer hold the views through their callbacks.
	 *
	 * @param view the root view, null for a fragment without view
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// An AdapterView does not support removeAllViews; its rows belong to the adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * Sets the background drawable through the method of the running API level.
	 *
	 * @param view the view
	 * @param drawable the background
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/**
	 * Hides the soft keyboard of the activity's window.
	 *
	 * @param activity the activity
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Lays the view over the whole window of the current activity.
	 *
	 * @param view the view
	 */
	public static void attachToDecor(View view) {
		Activity activity = StaticContextApplication.getCurrentActivity();
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		decorView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the view added by {@link #attachToDecor(View)}.
	 *
	 * @param view the view
	 */
	public static void detachFromDecor(View view) {
		// Removed from its own parent, which is still right if another activity became current
		// meanwhile.
		removeParent(view);
	}
}
