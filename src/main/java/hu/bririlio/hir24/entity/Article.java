/*
 * Holds one news article and builds the styled text shown for it, one form for search results and
 * one with Facebook counts for lists. Both texts are made from the title, the date and the counts
 * on first request and cached in transient fields. Each is built under the object's lock. The text
 * styles are created once when the class loads and are shared by all articles. updateData copies
 * another article's content into this one while keeping its own list and Facebook objects, and two
 * articles are the same when their ids match regardless of case.
 */
package hu.bririlio.hir24.entity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.TypefaceSpan;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Article extends Entity {
    /**
     * Invalid gallery id when the article does not have gallery 
     */
    public static final int INVALID_GALLERY_ID = 0;
    
    public static final String TYPE_GALLERY = "nagykepes";
    public static final String TYPE_SMALL = "kiskepes";

    private static final String INVALID_HIR24 = "Hir24";

    private static final TypefaceSpan TITLE_L_SPAN;
    private static final TypefaceSpan TITLE_D_SPAN;
    private static final TypefaceSpan DATA_SPAN;
    private static final ForegroundColorSpan SHARES_SPAN;
    private static final ForegroundColorSpan COMMENTS_SPAN;

    private static final long serialVersionUID = -3756798070746348893L;

    static {
        // The spans are built once at class load and reused by every article, so the fonts, sizes
        // and colors read from Utils and StaticContextApplication must be ready before Article is
        // first used.
        TITLE_L_SPAN = new TypefaceSpan(Utils.fontLight);
        TITLE_L_SPAN.setTextSize(Utils.getSip(16));
        TITLE_L_SPAN.setTextColor(StaticContextApplication.getStaticColor(R.color.searchTitle));
        TITLE_L_SPAN.setFakeBold();

        TITLE_D_SPAN = new TypefaceSpan(Utils.fontLight);
        TITLE_D_SPAN.setTextSize(Utils.getSip(16));
        TITLE_D_SPAN.setTextColor(StaticContextApplication.getStaticColor(R.color.listItemTitle));
        TITLE_D_SPAN.setFakeBold();

        DATA_SPAN = new TypefaceSpan(Utils.fontLight);
        DATA_SPAN.setTextSize(Utils.getSip(14));
        DATA_SPAN.setTextColor(StaticContextApplication.getStaticColor(R.color.listItemData));

        final int highlightColor = StaticContextApplication.getStaticColor(R.color.detailsLinks);
        SHARES_SPAN = new ForegroundColorSpan(highlightColor);
        COMMENTS_SPAN = new ForegroundColorSpan(highlightColor);
    }

    public String type;
    public String title;
    public String columnId;
    public Picture picture;
    public String text;
    public String lead;
    public String facebookId;
    public String url;
    public int videoNumber;
    public String contentType;
    public String id;
    public int galleryId;
    public long date;
    public FacebookData facebookData;
    public List<Article> relatedArticles;
    public List<Image> slideshow;
    public String articleHtml;

    /**
     * Cached styled texts; because they are transient, they are null after deserialization and are
     * rebuilt on the next request.
     */
    private transient Spanned mSearchData;
    private transient Spanned mSpannedData;

    public Article() {
        facebookData = new FacebookData();
        relatedArticles = new ArrayList<Article>();
        slideshow = new ArrayList<Image>();
    }

    /**
     * The search form has only the title and the relative date, with the title in the search title
     * color.
     */
    public CharSequence getSearchDataText() {
        if (mSearchData == null) {
            synchronized (this) {
                if (mSearchData == null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    appendTitle(ssb, TITLE_L_SPAN, DATA_SPAN);

                    mSearchData = ssb;
                }
            }
        }

        return mSearchData;
    }

    public CharSequence getSpannedDataText() {
        if (mSpannedData == null) {
            synchronized (this) {
                if (mSpannedData == null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    appendTitle(ssb, TITLE_D_SPAN, DATA_SPAN);

                    appendFacebookDataText(ssb);

                    // DATA_SPAN is already attached by appendTitle, and setting the same span
                    // again moves it so it also covers the Facebook text appended after the date.
                    int titleLength = title.length();
                    ssb.setSpan(DATA_SPAN, titleLength, ssb.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    mSpannedData = ssb;
                }
            }
        }

        return mSpannedData;
    }

    /**
     * Only the list text is dropped, so the next getSpannedDataText call rebuilds it while the
     * search text stays cached; updateData clears neither cache.
     */
    public void invalidate() {
        mSpannedData = null;
    }

    /**
     * The title span covers only the title, and the data span covers the newline and the date. For
     * a three-letter title and a ten-character date text, the builder is 14 long, the title span
     * runs from 0 to 3 and the data span from 3 to 14.
     */
    private void appendTitle(SpannableStringBuilder ssb, TypefaceSpan titleSpan, TypefaceSpan dataSpan) {
        ssb.append(title);
        ssb.append("\n");
        ssb.append(getDateText(date));

        int titleLength = title.length();

        ssb.setSpan(titleSpan, 0, titleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(dataSpan, titleLength, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void appendFacebookDataText(SpannableStringBuilder ssb) {
        // Nothing is appended when both counts are 0. A negative count passes this check but is
        // then skipped by appendColorSpan, which leaves only the divider.
        if (facebookData.shares != 0 || facebookData.comments != 0) {
            Context context = StaticContextApplication.getAppContext();

            ssb.append(context.getString(R.string.dataDividerText));

            appendColorSpan(ssb, context.getString(R.string.dataLikeText), facebookData.shares,
                    SHARES_SPAN);

            appendColorSpan(ssb, context.getString(R.string.dataCommentsText),
                    facebookData.comments, COMMENTS_SPAN);
        }
    }

    /**
     * Appends the label as is, then the number, and colors only the digits. With 5 shares the
     * label is added, then "5", and the span covers that one character; a value below 1 adds
     * nothing.
     */
    private void appendColorSpan(SpannableStringBuilder ssb, String valueFormat, int value,
            Object spanObject) {
        if (value >= 1) {
            ssb.append(valueFormat);
            int length = ssb.length();

            ssb.append(String.valueOf(value));

            ssb.setSpan(spanObject, length, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void updateData(final Entity entity) {
        final Article article = (Article) entity;

        // With no picture of its own, the article takes the other's Picture object; otherwise it
        // copies the fields into the one it already has.
        if (picture == null) {
            picture = article.picture;
        } else {
            picture.updateData(article.picture);
        }

        title = article.title;
        type = article.type;
        text = article.text;
        lead = article.lead;
        facebookId = article.facebookId;
        url = article.url;
        videoNumber = article.videoNumber;
        contentType = article.contentType;
        id = article.id;
        galleryId = article.galleryId;
        date = article.date;
        // Only the counts are copied, so this article's lastRequest time is kept.
        facebookData.updateData(article.facebookData);
        columnId = article.columnId;
        articleHtml = article.articleHtml;
        // The existing list is cleared and refilled rather than replaced, so any holder of this
        // list sees the new items.
        relatedArticles.clear();
        if (article.relatedArticles != null) {
            relatedArticles.addAll(article.relatedArticles);
        }
    }

    /**
     * Sets the body HTML and the related articles and leaves every other field as it is.
     */
    public void updateData(final String articleHtml, final List<Article> relatedArticles) {
        this.articleHtml = articleHtml;
        this.relatedArticles.clear();
        if (relatedArticles != null) {
            this.relatedArticles.addAll(relatedArticles);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equals;

        // Ids are compared ignoring case, and any other object is equal only if it is this same
        // instance.
        if (o instanceof Article) {
            equals = id.equalsIgnoreCase(((Article) o).id);
        } else {
            equals = super.equals(o);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Uses the case-insensitive hash so that articles equal by id also share a hash code.
        return hashIgnoreCase(id);
    }

    /**
     * Any column id ending in Hir24, compared case-sensitively, is replaced with the fixed root
     * path; a null article or an empty id is left alone.
     */
    public static void fixColumnId(final Article article) {
        if (article != null) {
            if (!TextUtils.isEmpty(article.columnId) && article.columnId.endsWith(INVALID_HIR24)) {
                article.columnId = "/Root/Sites/Hir24";
            }
        }
    }
}
