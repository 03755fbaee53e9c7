/*
 * Loads social data for one article and routes it to a given TextView: start builds the request
 * URL from the article's facebookId, getCallable creates a FacebookDataCallable with the article
 * and view, and sendMessage pairs the result with that view.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import hu.bririlio.hir24.async.callable.FacebookDataCallable;
import hu.bririlio.hir24.entity.Article;

import java.util.concurrent.Callable;

public class FacebookDataTask extends AbstractTask<Article> {
	private final Article mArticle;
	private final TextView mDataView;

	public FacebookDataTask(Article article, Handler handler, int message, TextView dataView) {
		super(handler, message);
		mArticle = article;
		mDataView = dataView;
	}

	public void start() {
		Entity entity = new Entity();
		entity.url = String.format("http://graph.facebook.com/?id=%s", mArticle.facebookId);
		start(entity);
	}

	@Override
	protected Callable<Article> getCallable(Entity entity) {
		return new FacebookDataCallable(entity, mArticle, mDataView);
	}

	/**
	 * The message object is a Result rather than the bare result, so the handler receiving
	 * mMessage can tell which TextView the data belongs to.
	 */
	@Override
	protected void sendMessage(Object result) {
		mHandler.sendMessage(Message.obtain(mHandler, mMessage, new Result(result, mDataView)));
	}

	/**
	 * Immutable pair of the task result and its target view, read on the handler side.
	 */
	public static class Result {
		public final Object result;
		public final TextView dataView;

		public Result(Object result, TextView dataView) {
			this.result = result;
			this.dataView = dataView;
		}
	}
}
