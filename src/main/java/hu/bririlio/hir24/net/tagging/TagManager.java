/*
 * Sends a page visit to both analytics providers. initialize must run first so each provider has
 * its context and setup.
 */
package hu.bririlio.hir24.net.tagging;

import android.content.Context;

import hu.bririlio.hir24.net.tagging.gemius.Gemius;
import hu.bririlio.hir24.net.tagging.google.analytics.GoogleAnalytics;

public class TagManager {

    /**
     * If a field is null or empty, that provider's own send skips it.
     */
    public static void tagPageVisit(Tag tag) {
        GoogleAnalytics.send(tag.googleAnalytics);
        Gemius.send(tag.gemius);
    }

    public static void initialize(Context context) {
        GoogleAnalytics.initialize(context);
        Gemius.initialize(context);
    }

}
