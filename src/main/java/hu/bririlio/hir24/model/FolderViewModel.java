/*
 * Holds the ordered folder list inside a serializable wrapper, so the whole Vector is saved to and
 * restored from a Bundle under one key. Each insertion also asks the application's
 * GalleryViewModel to create image lists for the folders, keeping the two models in step.
 */
package hu.bririlio.hir24.model;

import android.os.Bundle;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.entity.Folder;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class FolderViewModel extends StatefulViewModel implements IViewModel<Folder> {
	private static final String KEY_FOLDER = "FolderViewModel::Folder";
	
	private static class FolderEntity implements Serializable {
		private static final long serialVersionUID = -2526559153051185923L;
		
		private Vector<Folder> mFolders;
		
		public FolderEntity() {
			mFolders = new Vector<Folder>();
		}
	}
	
	private FolderEntity mFolderEntity;
	
	
	public FolderViewModel() {
		mFolderEntity = new FolderEntity();
	}
	
	public void restoreInstanceState(Bundle state) {
		mFolderEntity = (FolderEntity) state.getSerializable(KEY_FOLDER);
	}
	
	public void saveInstanceState(Bundle state) {
		state.putSerializable(KEY_FOLDER, mFolderEntity);
	}
	
	@Override
	public int getCount() {
		return mFolderEntity.mFolders.size();
	}

	public void addAll(List<Folder> folders) {
		addAll(mFolderEntity.mFolders.size(), folders);
	}
	
	@Override
	public void addAll(int index, List<Folder> folders) {
		// index must lie between 0 and the current count, else Vector throws
		// IndexOutOfBoundsException; addAll(list) passes the count to append.
		mFolderEntity.mFolders.addAll(index, folders);
			
		//Hozzaadas utan, a kepekhez ures lista, hozzaasadas.
		AppData appdata = AppData.getInstance();
		GalleryViewModel gallerymodel = appdata.getGalleryModel();
		// Runs over every folder, not only the new ones; folders that already have an image list
		// keep it.
		gallerymodel.createLists(this);
	}

	@Override
	public boolean contains(Folder folder) {
		return mFolderEntity.mFolders.contains(folder);
	}

	@Override
	public int indexOf(Folder folder) {
		return mFolderEntity.mFolders.indexOf(folder); 
	}

	@Override
	public Folder getItemAt(int position) {
		return mFolderEntity.mFolders.get(position);
	}

}
