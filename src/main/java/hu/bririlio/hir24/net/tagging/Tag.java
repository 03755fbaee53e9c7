/*
 * Holds one page's tracking identifiers, one for each analytics provider.
 */
package hu.bririlio.hir24.net.tagging;

public class Tag {
    public String googleAnalytics;
    public String gemius;

    public Tag() {
    }

    /**
     * Needs at least two entries: index 0 for Google Analytics, index 1 for Gemius.
     */
    public Tag(String[] s) {
        googleAnalytics = s[0];
        gemius = s[1];
    }
}
