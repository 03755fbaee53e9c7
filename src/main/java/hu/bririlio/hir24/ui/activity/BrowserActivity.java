/*
 * Shows one web page inside the app, loading the address from the launching intent, with back,
 * forward, reload and close buttons. The activity is the click listener for all four buttons and
 * tells them apart by comparing the clicked view with the stored fields. A WebViewClient keeps
 * followed links in the same view. On each page start and finish it updates which buttons are
 * enabled from the view's history. onDestroy detaches the client and the button listeners.
 */
package hu.bririlio.hir24.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public class BrowserActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key for the address to load, read as a String in onCreate.
     */
    public static final String EXTRA_URL = "BrowserActivity::Url";

    private WebView mContentWebView;

    private ImageButton mBackwardButton;
    private ImageButton mForwardButton;
    private ImageButton mRefreshButton;
    private ImageButton mCloseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser);
        setTitle(null);

        mBackwardButton = initializeButton(R.id.browser_backward);
        mForwardButton = initializeButton(R.id.browser_forward);
        mRefreshButton = initializeButton(R.id.browser_refresh);
        mCloseButton = initializeButton(R.id.browser_close);

        mContentWebView = (WebView) findViewById(R.id.browser_webview);

        // The shared setup runs first, so the two settings after it take effect over anything it
        // set, turning off the wide viewport and the zoomed-out overview mode.
        ViewUtils.initializeWebView(mContentWebView);
        mContentWebView.getSettings().setUseWideViewPort(false);
        mContentWebView.getSettings().setLoadWithOverviewMode(false);

        mContentWebView.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // While a page loads, reload is disabled, and back and forward follow the
                        // current history.
                        refreshButtons(true);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        refreshButtons(false);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the link here and returning true keeps a followed link inside
                        // this web view instead of handing it to another app.
                        mContentWebView.loadUrl(url);
                        return true;
                    }
                }
        );

        String url = getIntent().getStringExtra(EXTRA_URL);

        mContentWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Detaching the client stops page callbacks from reaching refreshButtons while the buttons
        // are being cleared.
        if(mContentWebView != null) {
            mContentWebView.setWebViewClient(null);
            mContentWebView = null;
        }

        mBackwardButton = destroyButton(mBackwardButton);
        mForwardButton = destroyButton(mForwardButton);
        mRefreshButton = destroyButton(mRefreshButton);
        mCloseButton = destroyButton(mCloseButton);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and leaves the activity only when there is no earlier
        // page.
        if(mContentWebView.canGoBack()) {
            mContentWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private ImageButton initializeButton(int id) {
        ImageButton button = (ImageButton) findViewById(id);
        button.setOnClickListener(this);
        button.setOnTouchListener(Utils.touchListener);
        return button;
    }

    /**
     * Returns null so each caller can clear its field in the same assignment.
     */
    private ImageButton destroyButton(ImageButton button) {
        if(button != null) {
            button.setOnClickListener(null);
            button.setOnTouchListener(null);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if(v == mBackwardButton) {
            goBack();
        } else
        if(v == mForwardButton) {
            goForward();
        } else
        if(v == mRefreshButton) {
            reload();
        } else
        if(v == mCloseButton) {
            finish();
        }
    }

    private void goBack() {
        mContentWebView.goBack();
    }

    private void goForward() {
        mContentWebView.goForward();
    }

    private void reload() {
        mContentWebView.reload();
    }

    private void refreshButtons(boolean started) {
        mBackwardButton.setEnabled(mContentWebView.canGoBack());
        mForwardButton.setEnabled(mContentWebView.canGoForward());
        mRefreshButton.setEnabled(!started);
    }
}
