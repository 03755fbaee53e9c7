/*
 * Base for screens that show a title above a WebView: subclasses supply the title through
 * getScreenTitle and fill the view through loadWebContent. onCreate calls loadWebContent last,
 * after the shared WebView setup and after wide-viewport and overview scaling are turned off.
 */
package hu.bririlio.hir24.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public abstract class WebContentActivity extends BaseFragmentActivity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_content);
		
		TextView titleView = (TextView)findViewById(R.id.web_content_title);
		titleView.setText(getScreenTitle());
		
		WebView contentWebView = (WebView) findViewById(R.id.web_content_content);
		ViewUtils.initializeWebView(contentWebView);
		contentWebView.getSettings().setUseWideViewPort(false);
		contentWebView.getSettings().setLoadWithOverviewMode(false);
		
		Utils.setTypeface(titleView, Utils.fontMedium);
		
		loadWebContent(contentWebView);
	}
	
	protected abstract void loadWebContent(WebView contentView);
	
	protected abstract String getScreenTitle();
}
