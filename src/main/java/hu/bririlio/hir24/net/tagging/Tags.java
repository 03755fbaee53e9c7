/*
 * Defines the tracked screens as constants. Each is built, when the class is first used, from a
 * string array resource whose first entry is the Google Analytics screen name and whose second is
 * the Gemius identifier. The resources must therefore be reachable through
 * StaticContextApplication before any constant is touched.
 */
package hu.bririlio.hir24.net.tagging;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;

public class Tags {

    /**
     * Each array needs at least two entries. An empty entry makes that provider skip this screen.
     */
    public static final Tag STORE = new Tag(StaticContextApplication.getStaticArray(R.array.STORE));

    public static final Tag SEARCH = new Tag(StaticContextApplication.getStaticArray(R.array.SEARCH));

    public static final Tag WEATHER = new Tag(StaticContextApplication.getStaticArray(R.array.WEATHER));

    public static final Tag SUBMIT = new Tag(StaticContextApplication.getStaticArray(R.array.SUBMIT));

    public static final Tag GALLERY = new Tag(StaticContextApplication.getStaticArray(R.array.GALLERY));

    public static final Tag MENU = new Tag(StaticContextApplication.getStaticArray(R.array.MENU));

    public static final Tag TV = new Tag(StaticContextApplication.getStaticArray(R.array.TV));

    public static final Tag INFO = new Tag(StaticContextApplication.getStaticArray(R.array.INFO));

    public static final Tag ARTICLE_DETAIL = new Tag(StaticContextApplication.getStaticArray(R.array.ARTICLE_DETAIL));

    public static final Tag OPEN_PUSH = new Tag(StaticContextApplication.getStaticArray(R.array.OPEN_PUSH));

}
