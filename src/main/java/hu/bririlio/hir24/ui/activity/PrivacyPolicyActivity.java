/*
 * Shows the privacy policy screen: it supplies the title and loads a fixed web page into
 * WebContentActivity's WebView.
 */
package hu.bririlio.hir24.ui.activity;

import android.webkit.WebView;

import hu.bririlio.hir24.R;

public class PrivacyPolicyActivity extends WebContentActivity {

	@Override
	protected String getScreenTitle() {
		return getString(R.string.policyTitleText);
	}

	@Override
	protected void loadWebContent(WebView contentWebView) {
		contentWebView.loadUrl("http://portal.example/felhasznalasi-feltetelek/");
	}

}
