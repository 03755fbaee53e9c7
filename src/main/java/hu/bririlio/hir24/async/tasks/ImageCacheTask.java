/*
 * Caches images for one article: start passes the base an entity with no URL or parameters set,
 * and getCallable gives the stored article and that entity to an ImageCacheCallable.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.ImageCacheCallable;
import hu.bririlio.hir24.entity.Article;

import java.util.concurrent.Callable;

public class ImageCacheTask extends AbstractTask<Article> {
	private Article mArticle;

	public ImageCacheTask(Article article, Handler handler, int message) {
		super(handler, message);
		mArticle = article;
	}

	public void start() {
		Entity entity = new Entity();
		start(entity);
	}

	@Override
	protected Callable<Article> getCallable(Entity entity) {
		return new ImageCacheCallable(mArticle, entity);
	}
}
