/*
 * Fetches the full content of one article: start fills an entity with the article endpoint and a
 * content_id parameter, and getCallable passes that entity and the article to a DetailCallable.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.DetailCallable;
import hu.bririlio.hir24.entity.Article;

import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class DetailTask extends AbstractTask<Article> {
	private Article mArticle;

	public DetailTask(Article article, Handler handler, int message) {
		super(handler, message);
		mArticle = article;
	}

	public void start() {
		Entity entity = new Entity();
		entity.url = "http://www.newsportal.example/Content.mvc/GetArticle";
		// mArticle.id is read when start runs, so the article must already carry its id by then.
		entity.params.add(new BasicNameValuePair("content_id", mArticle.id));
		start(entity);
	}

	@Override
	protected Callable<Article> getCallable(Entity entity) {
		return new DetailCallable(entity, mArticle);
	}
}
