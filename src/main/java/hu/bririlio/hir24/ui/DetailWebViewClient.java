/*
 * Keeps article web views from navigating away. A tapped link goes to the in-app browser or to an
 * external app, and a YouTube-scheme link goes to whatever app claims it. Below API 21 it also
 * catches ad click-through requests and sends them to the in-app browser. Both paths use the
 * current activity when there is one. Otherwise they start from the web view's context with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity.
 */
package hu.bririlio.hir24.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.activity.BrowserActivity;

public class DetailWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;

        // Returning true for every other non-null URL stops the WebView from loading it itself. A
        // null URL or a bundled webkit asset page returns false and loads in place.
        if ((url != null) && !url.startsWith("file:///android_asset/webkit/")) {
            handled = true;
            // The YouTube scheme is handed to whatever app handles it through ACTION_VIEW. With no
            // such app installed the link does nothing.
            if (url.startsWith("vnd.youtube:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Activity act = StaticContextApplication.getCurrentActivity();
                try {
                    if (act == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } else {
                        act.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // no app for the video scheme
                }
            } else {
                Activity act = StaticContextApplication.getCurrentActivity();
                // With no current activity, the link goes to any ACTION_VIEW handler instead of
                // the in-app browser.
                if (act == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    view.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(view.getContext(), BrowserActivity.class);
                    intent.putExtra(BrowserActivity.EXTRA_URL, url);
                    act.startActivity(intent);
                }
            }
        }
        return handled;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        if (Build.VERSION.SDK_INT < 21) {
            // Ad click-through links are stopped here and opened in the in-app browser instead.
            if (url != null && (url.contains("http://www.googleadservices.com/pagead/aclk")
                    || url.contains("https://googleads.g.doubleclick.net/aclk")
                    || url.contains("http://googleads.g.doubleclick.net/aclk")
                    || url.contains("support.google.com"))) {
                // This callback runs off the UI thread, so stopLoading is posted to the view's
                // thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                    }
                });
                Intent intent = new Intent(view.getContext(), BrowserActivity.class);
                intent.putExtra(BrowserActivity.EXTRA_URL, url);
                Activity act = StaticContextApplication.getCurrentActivity();
                if (act == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } else {
                    act.startActivity(intent);
                }
            }
        }
        // The matched request is still passed to super, so the default response is returned. The
        // posted stop is what halts the page.
        return super.shouldInterceptRequest(view, url);
    }

}
