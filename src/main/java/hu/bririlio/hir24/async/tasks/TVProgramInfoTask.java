/*
 * Loads info for one TV program and routes it to a given TextView: start builds the request URL
 * from the program id, getCallable creates a TVProgramInfoCallable around the same program, and
 * sendMessage pairs the result with the view.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import hu.bririlio.hir24.async.callable.TVProgramInfoCallable;
import hu.bririlio.hir24.entity.TVProgram;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TVProgramInfoTask extends AbstractListTask<TVProgram> {
	private final TVProgram mTVProgram;
	private final TextView mDataView;

	public TVProgramInfoTask(Handler handler, int message, TVProgram tvProgram, TextView dataView) {
		super(handler, message);
		mTVProgram = tvProgram;
		mDataView = dataView;
	}

	public void start() {
		Entity entity = new Entity();
		// The %d conversion needs an integral id; any other type makes String.format throw
		// IllegalFormatConversionException.
		entity.url = String.format("http://www.tvguide.example/api/tv.php?method=getProgramInfo&program=%d", mTVProgram.id);
		start(entity);
	}

	/**
	 * Wrapping the result in a Result tells the handler which TextView to update for this program.
	 */
	@Override
	protected void sendMessage(Object result) {
		mHandler.sendMessage(Message.obtain(mHandler, mMessage, new TVProgramInfoTask.Result(result, mDataView)));
	}

	@Override
	protected Callable<ArrayList<TVProgram>> getCallable(Entity entity) {
		return new TVProgramInfoCallable(entity, mTVProgram);
	}

	/**
	 * Same shape as FacebookDataTask.Result but a separate type, so handlers must cast to this
	 * one.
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
