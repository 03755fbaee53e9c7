/*
 * Loads a list of Day entities: start builds a request entity from a fixed URL template and passes
 * it to the base start, and the base's getCallable hook returns a DayCallable for that entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.DayCallable;
import hu.bririlio.hir24.entity.Day;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DayTask extends AbstractListTask<Day> {
	public DayTask(Handler handler, int message) {
		super(handler, message);
	}

	public void start() {
		DayTask.Entity entity = new DayTask.Entity();
		entity.url = "http://graph.facebook.com/?id=%s";
		start(entity);
	}

	@Override
	protected Callable<ArrayList<Day>> getCallable(Entity entity) {
		return new DayCallable(entity);
	}
}
