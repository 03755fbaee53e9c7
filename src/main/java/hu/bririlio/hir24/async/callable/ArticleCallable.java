/*
 * Parses a JSON object with a top-level "id" and a "contents" array into Article objects,
 * appending one per array element to mResults and returning that list. It reaches this method
 * through the default parameterized fetch. Missing keys fall back to the optX defaults: an empty
 * string, 0 or 0L. If the text is not valid JSON, the error is logged and mResults is returned
 * without new entries.
 */
package hu.bririlio.hir24.async.callable;

import android.text.Html;
import android.util.Log;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Picture;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCallable extends AbstractListCallable<Article> {

    /* Private constants. */
    private static final String TAG = Utils.makeTag(ArticleCallable.class);

    public ArticleCallable(AbstractTask.Entity entity) {
        super(entity);
    }

    @Override
    protected ArrayList<Article> processContent(String result) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (JSONException ex) {
            Log.e(TAG, "Can not parse: " + result, ex);
        }

        // A failed parse leaves obj null, so count becomes 0 and the loop is skipped.
        JSONArray array = obj == null ? null : obj.optJSONArray("contents");
        int count = array == null ? 0 : array.length();

        for (int i = 0; i < count; i++) {
            JSONObject articleObj = array.optJSONObject(i);

            Article article = new Article();
            // The column id comes from the top-level "id", not the element, so every article from
            // one response starts with the same value.
            article.columnId = obj.optString("id");
            // Html.fromHtml turns markup into plain text; "A &amp; B<br>" becomes "A & B" plus a
            // line break.
            article.title = Html.fromHtml(articleObj.optString("title")).toString();
            article.type = articleObj.optString("type");
            article.text = Html.fromHtml(articleObj.optString("text")).toString();
            article.lead = Html.fromHtml(articleObj.optString("lead")).toString();
            article.facebookId = articleObj.optString("facebook_id");
            article.url = articleObj.optString("url");
            article.videoNumber = articleObj.optInt("videonumber");
            article.contentType = articleObj.optString("content_type");
            article.id = articleObj.optString("id");
            article.galleryId = articleObj.optInt("slideshow_id");
            // A value of 0 keeps these counts apart from the timestamp that FacebookDataCallable
            // stores once it has fetched its own counts.
            article.facebookData.lastRequest = 0;
            article.facebookData.comments = articleObj.optInt("comment_count");
            // Shares are filled from the "like_count" key.
            article.facebookData.shares = articleObj.optInt("like_count");
            article.date = articleObj.optLong("date");

            // Every article gets a non-null Picture, which stays empty when the element has no
            // "picture" object.
            article.picture = new Picture();
            JSONObject pictureObj = articleObj.optJSONObject("picture");
            if (pictureObj != null) {
                article.picture.articleImage = pictureObj.optString("ArticleImage");
                article.picture.columnImage = pictureObj.optString("ColumnImage");
                article.picture.focusImage = pictureObj.optString("FocusImage");
                article.picture.mobileImage = pictureObj.optString("MobileImage");
            }

            // The column id is adjusted only after all fields are set and before the article is
            // added.
            Article.fixColumnId(article);
            mResults.add(article);
        }

        return mResults;
    }
}
