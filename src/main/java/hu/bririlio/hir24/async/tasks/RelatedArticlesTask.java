/*
 * Fetches several related articles in parallel and reports only once, after all of them are
 * finished. startMultiple is the only working entry point: it pairs each entity with the article
 * at the same index and runs each pair on its own pool thread, and a watcher thread posts the
 * article list once every future is done.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;
import android.os.Message;

import hu.bririlio.hir24.async.callable.RelatedArticlesCallable;
import hu.bririlio.hir24.entity.Article;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class RelatedArticlesTask extends AbstractTask<Article> {
	private List<Article> mArticles;

	public RelatedArticlesTask(List<Article> articles, Handler handler, int message) {
		super(handler, message);
		mArticles = articles;
	}

	/**
	 * Single-entity starts are refused, so the base start path cannot drive this task.
	 */
	@Override
	public void start(Entity entity) {
		throw new UnsupportedOperationException("Related articles must been fetched together!");
	}

	@Override
	protected Callable<Article> getCallable(Entity entity) {
		throw new UnsupportedOperationException("Related articles must been fetched together!");
	}

	/**
	 * Entity i is matched with mArticles.get(i), so if there are more entities than articles,
	 * getCallableAt throws IndexOutOfBoundsException; with zero entities, newFixedThreadPool
	 * throws IllegalArgumentException.
	 */
	public void startMultiple(Entity... entities) {
		final ExecutorService executor = Executors.newFixedThreadPool(entities.length);
		final FutureTask<Article>[] tasks = new FutureTask[entities.length];
		for (int i = 0, l = tasks.length; i < l; i++) {
			final Callable<Article> callable = getCallableAt(entities[i], i);
			tasks[i] = new FutureTask<>(callable);
			executor.execute(tasks[i]);
		}

		// The watcher runs on its own thread so that startMultiple returns at once.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Spin until every related article has been fetched
				while (!areDone(tasks)) {
				}
				// shutdown lets the pool threads exit now that every task has finished.
				executor.shutdown();
				// The message carries mArticles itself, not the values returned by the futures.
				mHandler.sendMessage(Message.obtain(mHandler, mMessage, mArticles));
			}

			// Returns false at the first unfinished task; isDone is also true for a failed or
			// cancelled task, so a failed fetch still lets the message be sent.
			private boolean areDone(FutureTask<Article>[] tasks) {
				synchronized (tasks) {
					for (FutureTask<Article> task : tasks) {
						if (!task.isDone()) {
							return false;
						}
					}
					return true;
				}
			}
		});
		// As a daemon, the watcher does not keep the process alive, and it runs one step below
		// normal thread priority.
		t.setDaemon(true);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	/**
	 * Builds the callable for one position from the article at that index.
	 */
	protected Callable<Article> getCallableAt(Entity entity, int position) {
		return new RelatedArticlesCallable(mArticles.get(position), entity);
	}
}
