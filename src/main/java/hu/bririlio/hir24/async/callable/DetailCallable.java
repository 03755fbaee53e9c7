/*
 * Completes an existing Article in place from a detail JSON response fetched with the default
 * parameterized call. It sets column_id and article_html and rebuilds the related-articles list,
 * then returns the same instance it was given. If the text cannot be parsed, the error is logged
 * and the article is returned unchanged.
 */
package hu.bririlio.hir24.async.callable;

import android.util.Log;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCallable extends AbstractCallable<Article> {

    /* Private constants. */
    private static final String TAG = Utils.makeTag(DetailCallable.class);

    /* Private members. */
    private Article mArticle;

    public DetailCallable(AbstractTask.Entity entity, Article article) {
        super(entity);
        mArticle = article;
    }

    @Override
    protected Article processContent(String result) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
        } catch (JSONException ex) {
            Log.e(TAG, "", ex);
        }

        // With obj null, no field of the article is touched.
        if (obj != null) {
            // mArticle is the original article instance for which the detail content is loaded
            mArticle.columnId = obj.optString("column_id");
            mArticle.articleHtml = obj.optString("article_html");
            // The column id is adjusted right after it is overwritten, as ArticleCallable does.
            Article.fixColumnId(mArticle);

            JSONArray related = obj.optJSONArray("related_articles");
            // Clearing first keeps repeated loads from adding duplicates. A missing
            // "related_articles" key leaves the list empty.
            mArticle.relatedArticles.clear();
            for (int i = 0, relatedCount = related == null ? 0 : related.length(); i < relatedCount; i++) {
                JSONObject relatedObj = related.optJSONObject(i);
                Article article = new Article();
                // Related entries carry only title, url and date, and their titles are not
                // HTML-decoded.
                article.title = relatedObj.optString("title");
                article.url = relatedObj.optString("url");
                article.date = relatedObj.optLong("date");
                mArticle.relatedArticles.add(article);
            }
        }

        return mArticle;
    }
}
