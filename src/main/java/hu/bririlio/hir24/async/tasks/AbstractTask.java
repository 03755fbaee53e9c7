package hu.bririlio.hir24.async.tasks;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the background jobs. start(entity) runs the subclass' callable on a background thread
 * and posts its result to the handler given in the constructor.
 * 
 * @param <T>
 *            The result type of the callable.
 */
public abstract class AbstractTask<T> {
	private static final String TAG = Utils.makeTag(AbstractTask.class);

	/** The handler the result is posted to. */
	protected Handler mHandler;

	/** The what of the result message. */
	protected int mMessage;

	public AbstractTask(Handler handler, int message) {
		mHandler = handler;
		mMessage = message;
	}

	/**
	 * Runs the callable of the entity on a daemon thread below normal priority, then passes its
	 * result to sendMessage on that thread. A callable that throws is logged and reported with a
	 * null result, so the receiver always gets one reply per start.
	 * 
	 * @param entity The request description; the callable gets this very instance.
	 */
	public void start(Entity entity) {
		final Callable<T> callable = getCallable(entity);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				try {
					result = callable.call();
				} catch (Exception ex) {
					Log.e(TAG, "The background task failed", ex);
				}
				sendMessage(result);
			}
		});
		t.setDaemon(true);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	/**
	 * Posts Message(mMessage, result) to mHandler. Subclasses override it to wrap the result.
	 * 
	 * @param result The result of the callable, or null if it failed.
	 */
	protected void sendMessage(Object result) {
		mHandler.sendMessage(Message.obtain(mHandler, mMessage, result));
	}

	/**
	 * Creates the callable that does the work of this task.
	 * 
	 * @param entity The entity given to start.
	 * @return The callable to run in the background.
	 */
	protected abstract Callable<T> getCallable(Entity entity);

	/**
	 * Describes a request: the URL, the query parameters (an empty list after construction) and
	 * the optional Basic authorization.
	 */
	public static class Entity {
		/** The URL to request. */
		public String url;

		/** The query parameters, appended in order. */
		public List<BasicNameValuePair> params;

		public Entity() {
			params = new ArrayList<BasicNameValuePair>();
		}

		/**
		 * @return true if the request needs an Authorization header.
		 */
		public boolean hasAuthorization() {
			return getAuthorization() != null;
		}

		/**
		 * The credentials that follow "Basic " in the Authorization header. A plain Entity has none;
		 * a subclass that needs them overrides this.
		 * 
		 * @return The encoded credentials, or null.
		 */
		public String getAuthorization() {
			return null;
		}
	}
}
