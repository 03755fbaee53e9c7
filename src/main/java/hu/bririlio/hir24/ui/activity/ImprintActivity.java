/*
 * A web content screen titled with the imprint text, whose web view loads the site's imprint page.
 */
package hu.bririlio.hir24.ui.activity;

import android.webkit.WebView;

import hu.bririlio.hir24.R;

public class ImprintActivity extends WebContentActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.imprintTitleText);
    }

    @Override
    protected void loadWebContent(WebView contentWebView) {
        contentWebView.loadUrl("http://portal.example/impresszum/");
    }
}
