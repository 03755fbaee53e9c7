/*
 * Loads a list of TV channels: when the base task asks getCallable for work, this returns a
 * TVChannelsCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.TVChannelsCallable;
import hu.bririlio.hir24.entity.TVChannel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TVChannelsTask extends AbstractListTask<TVChannel> {
	public TVChannelsTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<TVChannel>> getCallable(Entity entity) {
		return new TVChannelsCallable(entity);
	}
}
