/*
 * Loads a list of articles: when the base task asks getCallable for work, this returns an
 * ArticleCallable bound to the entity that describes the request.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.ArticleCallable;
import hu.bririlio.hir24.entity.Article;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ArticleTask extends AbstractListTask<Article> {
	public ArticleTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<Article>> getCallable(Entity entity) {
		return new ArticleCallable(entity);
	}
}
