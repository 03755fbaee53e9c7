/*
 * Supplies the head markup and base URL for article HTML: remote stylesheets with a viewport tag
 * when Utils.isOnline() is true, and a bundled asset stylesheet with 20px body margins otherwise.
 */
package hu.bririlio.hir24.util;

/**
 * HTML Utils class.
 */
public final class HtmlUtils {

	private static final String OFFLINE_BASE = "file:///android_asset/";

	private static final String ONLINE_BASE = "http://ads.example/ads/page.html";

	private HtmlUtils() {
		// Prohibit object creation
	}

	public static String getProperCssString() {

		if (Utils.isOnline()) {
			return "<meta name=\"viewport\" content=\"target-densitydpi=320dpi, width=device-width, initial-scale=0.5\"/>"
					+ "<link rel=\"stylesheet\" href=\"http://www.news.example/Root/Skins/hir24/styles/mobilapp/temp.css\"/>"
					+ "<link rel=\"stylesheet\" href=\"http://www.news.example/Root/Skins/hir24/styles/mobilapp"
					+ "/danubius-video.css?v='\"/>";
		} else {
			return "<link rel=\"stylesheet\" href=\"" + OFFLINE_BASE + "offline.css\"/>" + "<style type=\"text/css\">body { margin-top:"
					+ "20px; margin-bottom:20px; margin-right:20px"
					+ "; margin-left:20px; }</style>";
		}
	}

	/**
	 * @return html file, that contains our css
	 */
	public static String getBaseString() {
		// Connectivity is checked again on each call, so a caller using both methods can get
		// mismatched results if it changes in between.
		return Utils.isOnline() ? ONLINE_BASE : OFFLINE_BASE;
	}
}
