/*
 * Overwrites the fields of one existing Article from the "contents" array of a JSON response
 * fetched with the default parameterized call. Unlike ArticleCallable, it does not HTML-decode
 * text and does not set the column id or the Facebook counts. If parsing fails or the array is
 * missing, the article is returned unchanged.
 */
package hu.bririlio.hir24.async.callable;

import android.util.Log;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.Picture;
import hu.bririlio.hir24.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedArticlesCallable extends AbstractCallable<Article> {

    /* Private constants. */
    private static final String TAG = Utils.makeTag(RelatedArticlesCallable.class);

    /* Private members. */
    private Article mArticle;

    public RelatedArticlesCallable(Article article, AbstractTask.Entity entity) {
        super(entity);
        mArticle = article;
    }

    @Override
    protected Article processContent(String result) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (JSONException ex) {
            Log.e(TAG, "Can not parse the content: " + result, ex);
        }

        JSONArray array = obj == null ? null : obj.optJSONArray("contents");
        // Each element overwrites the same fields, so with three elements the article ends up
        // holding the third one's values.
        for (int i = 0, count = array == null ? 0 : array.length(); i < count; i++) {
            JSONObject articleObj = array.optJSONObject(i);
            mArticle.title = articleObj.optString("title");
            mArticle.type = articleObj.optString("type");
            mArticle.text = articleObj.optString("text");
            mArticle.lead = articleObj.optString("lead");
            mArticle.facebookId = articleObj.optString("facebook_id");
            mArticle.url = articleObj.optString("url");
            mArticle.videoNumber = articleObj.optInt("videonumber");
            mArticle.contentType = articleObj.optString("content_type");
            mArticle.id = articleObj.optString("id");
            mArticle.galleryId = articleObj.optInt("slideshow_id");
            mArticle.date = articleObj.optLong("date");

            JSONObject pictureObj = articleObj.optJSONObject("picture");
            // A new Picture replaces the old one, with empty fields if "picture" is absent;
            // columnImage is not set.
            Picture picture = new Picture();
            if (pictureObj != null) {
                picture.articleImage = pictureObj.optString("ArticleImage");
                picture.focusImage = pictureObj.optString("FocusImage");
                picture.mobileImage = pictureObj.optString("MobileImage");
            }
            // The picture is replaced on every pass, so it also comes from the last element.
            mArticle.picture = picture;
        }

        return mArticle;
    }
}
