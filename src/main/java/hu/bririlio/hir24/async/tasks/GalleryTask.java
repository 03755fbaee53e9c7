/*
 * Loads a list of Image entities: when the base task asks getCallable for work, this returns a
 * GalleryCallable bound to the request entity.
 */
package hu.bririlio.hir24.async.tasks;

import android.os.Handler;

import hu.bririlio.hir24.async.callable.GalleryCallable;
import hu.bririlio.hir24.entity.Image;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class GalleryTask extends AbstractListTask<Image> {
	public GalleryTask(Handler handler, int message) {
		super(handler, message);
	}

	@Override
	protected Callable<ArrayList<Image>> getCallable(Entity entity) {
		return new GalleryCallable(entity);
	}
}
