/*
 * Loads a list of TV channel types: when the base task asks getCallable for work, this returns a
 * TVChannelTypeCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.TVChannelTypeCallable;
import hu.bririlio.hir24.entity.TVChannelType;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TVChannelTypeTask extends AbstractListTask<TVChannelType> {
	public TVChannelTypeTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<TVChannelType>> getCallable(Entity entity) {
		return new TVChannelTypeCallable(entity);
	}
}
