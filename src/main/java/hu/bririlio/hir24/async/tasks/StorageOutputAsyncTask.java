/*
 * Runs a storage write that yields no value: getCallable passes the request entity to a
 * StorageOutputCallable, and the nested Entity subclass carries a Storage object for callers to
 * fill before starting.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.StorageOutputCallable;
import hu.bririlio.hir24.entity.Storage;

import java.util.concurrent.Callable;

public class StorageOutputAsyncTask extends AbstractTask<Void> {

	public StorageOutputAsyncTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<Void> getCallable(AbstractTask.Entity entity) {
		return new StorageOutputCallable(entity);
	}

	/**
	 * Each instance starts with its own new Storage, so storageEntity is not null unless it is
	 * reassigned.
	 */
	public static class Entity extends AbstractTask.Entity {
		public Storage storageEntity;

		public Entity() {
			this.storageEntity = new Storage();
		}
	}
}
