/*
 * Refreshes an article's comment and share counts from a small JSON response and returns the same
 * Article. It overrides call() to use the plain httpGet, so no parameters are appended to the URL.
 * The TextView argument is not stored.
 */
package hu.bririlio.hir24.async.callable;

import android.util.Log;
import android.widget.TextView;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.entity.FacebookData;
import hu.bririlio.hir24.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataCallable extends AbstractCallable<Article> {

    private static final String TAG = Utils.makeTag(FacebookDataCallable.class);
    private Article mArticle;

    public FacebookDataCallable(AbstractTask.Entity entity, Article article, TextView dataView) {
        super(entity);
        mArticle = article;
    }

    @Override
    public Article call() throws Exception {
        return httpGet();
    }

    @Override
    protected Article processContent(String result) {
        FacebookData data = mArticle.facebookData;
        // The timestamp is set before parsing, so a failed parse still records a request time
        // while the old counts stay.
        data.lastRequest = System.currentTimeMillis();

        try {
            JSONObject obj = new JSONObject(result);
            data.comments = obj.optInt("comments");
            data.shares = obj.optInt("shares");
        } catch (JSONException ex) {
            Log.e(TAG, "Can not parse the content: " + result, ex);
        }

        return mArticle;
    }
}
