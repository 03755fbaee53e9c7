/*
 * Narrows the task base so that its result is an ArrayList of a single entity type, for tasks that
 * load lists.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import java.util.ArrayList;

public abstract class AbstractListTask<E extends hu.bririlio.hir24.entity.Entity> extends AbstractTask<ArrayList<E>> {
	public AbstractListTask(Handler handler, int message) {
		super(handler, message);
	}
}
