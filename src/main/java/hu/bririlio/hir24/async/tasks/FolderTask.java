/*
 * Loads a list of Folder entities: when the base task asks getCallable for work, this returns a
 * FolderCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.FolderCallable;
import hu.bririlio.hir24.entity.Folder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FolderTask extends AbstractListTask<Folder> {
	public FolderTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<Folder>> getCallable(Entity entity) {
		return new FolderCallable(entity);
	}
}
