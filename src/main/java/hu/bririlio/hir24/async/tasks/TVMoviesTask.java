/*
 * Loads a list of TV movies as TVProgram entities: when the base asks getCallable for work, this
 * returns a TVMoviesCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.TVMoviesCallable;
import hu.bririlio.hir24.entity.TVProgram;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TVMoviesTask extends AbstractListTask<TVProgram> {
	public TVMoviesTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<TVProgram>> getCallable(Entity entity) {
		return new TVMoviesCallable(entity);
	}
}
