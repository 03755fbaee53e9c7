/*
 * Maps each folder to its list of images and saves the map into a Bundle under one key; lookups
 * rely on Folder's equals and hashCode.
 */
package hu.bririlio.hir24.model;

import android.os.Bundle;

import hu.bririlio.hir24.entity.Folder;
import hu.bririlio.hir24.entity.Image;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryViewModel extends StatefulViewModel {
	private static final String KEY_IMAGES = "GalleryViewModel::Images";
	
	private HashMap<Folder, ArrayList<Image>> mImages;
	
	public GalleryViewModel() {
		mImages = new HashMap<Folder, ArrayList<Image>>();
	}
	
	public void restoreInstanceState(Bundle state) {
		mImages = (HashMap<Folder, ArrayList<Image>>)
				state.getSerializable(KEY_IMAGES);
	}
	
	public void saveInstanceState(Bundle state) {
		state.putSerializable(KEY_IMAGES, mImages);
	}
	
	public ArrayList<Image> getImageListOfFolder(Folder folder) {
		// Returns null for a folder that createLists has not seen.
		return mImages.get(folder);
	}
	
	public void createLists(FolderViewModel folderModel) {
		int count = folderModel.getCount();
		for (int i = 0; i < count; ++i) {
			Folder folder = folderModel.getItemAt(i);
			// Existing lists are kept, so repeated calls only add empty lists for new folders.
			if (!mImages.containsKey(folder)) {
				mImages.put(folder, new ArrayList<Image>());
			}
		}
	}
}
