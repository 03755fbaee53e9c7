/*
 * Loads a list of TV programs: when the base task asks getCallable for work, this returns a
 * TVProgramsCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.TVProgramsCallable;
import hu.bririlio.hir24.entity.TVProgram;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TVProgramsTask extends AbstractListTask<TVProgram> {
	public TVProgramsTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<TVProgram>> getCallable(Entity entity) {
		return new TVProgramsCallable(entity);
	}
}
