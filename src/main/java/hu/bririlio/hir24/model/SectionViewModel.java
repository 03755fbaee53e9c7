package hu.bririlio.hir24.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.net.Url;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

/**
 * This class holds the sections and manage their data.
 * This class will hold the rss sections and their descriptors.
 * For example their names, urls are titles.
 * 
 */
public class SectionViewModel extends StatefulViewModel implements IViewModel<Section> {
	/** The current Class Tag */
	private static final String TAG = Utils.makeTag(SectionViewModel.class);
	/** The local storage file */
	private static final String FILENAME = "SectionsFile.v3";
	/** KEY used to store the sections collection into a Bundle */
	private static final String KEY_SECTIONS = "SectionViewModel::Sections";
	/** Preference key of the selected home section url */
	private static final String KEY_HOME = "HOME_KEY";
	
	/** Contains every static section name which must be ordered after the others */
	private static final String[] STATIC_SECTIONS = { StaticContextApplication.getStaticString(R.string.infoTitleText) };
	/** Contains the only visible items in the Safe mode */
	private static final String[] SAFEMODE_SECTIONS = { StaticContextApplication.getStaticString(R.string.storageTitleText), StaticContextApplication.getStaticString(R.string.section_title_1) };
	/** The home section url used when none was selected */
	private static final Url DEFAULT_HOME = Urls.HOME;
	/** Stores the header URLs for referencing */
	public static final Url[] HEADER_URLS = new Url[] { Urls.WEATHER, Urls.TV, Urls.SUBMIT, Urls.STORAGE };
	
	static {
		// sorted for the binary searches
		Arrays.sort(STATIC_SECTIONS);
		// Both arrays must be sorted because loadNewSections uses binarySearch on them. They are
		// initialised above, before this block runs.
		Arrays.sort(SAFEMODE_SECTIONS);
	}
	
	/** Stores the section collection after load/change */
	private Vector<Section> mSections;
	/** Stores change listeners */
	private transient List<OnChangeListener<SectionViewModel>> mChangeListeners = new ArrayList<OnChangeListener<SectionViewModel>>();
	/** Remember the safe mode state */
	private boolean mLastSafeModeState;
	
	/**
	 * Create an entity which stores every section
	 * from the local data storage and actualize them
	 */
	public SectionViewModel() {
		// The order matters: saved sections come first so the user's order and checked state
		// survive, new URLs are merged into that list, URLs no longer in Urls.URLS are dropped,
		// and the merged result is written back.
		mLastSafeModeState = PreferencesHandler.isSafeMode();
		loadSavedSections();
		loadNewSections();
		removeUnwantedSections();
		storeSectionList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		// restore sections
		if (mSections != null && mSections.isEmpty()) {
			ArrayList<Section> sections = (ArrayList<Section>)savedInstanceState.getSerializable(KEY_SECTIONS);
			mSections.addAll(sections);
		}
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_SECTIONS, mSections);
	}
	
	@Override
	public int getCount() {
		return mSections.size();
	}
	
	public void addAll(List<Section> data) {
		mSections.addAll(data);
	}
	
	public void addAll(int index, List<Section> data) {
		mSections.addAll(index, data);
	}
	
	public boolean contains(Section entity) {
		return mSections.contains(entity);
	}
	
	public int indexOf(Section entity) {
		return mSections.indexOf(entity);
	}
	
	public Section getItemAt(int position) {
		return mSections.get(position);
	}
	
	/**
	 * Try to restore the section from local file/storage
	 */
	private void loadSavedSections() {
		// Starts with an empty list, so a missing, unreadable or non-array file leaves no saved
		// sections and only the merge in loadNewSections fills it.
		mSections = new Vector<Section>();
		
		FileInputStream fin = null;
		ByteArrayOutputStream buffer = null;
		String jsonString = null;
		try {
			// open the file input stream
			Context context = StaticContextApplication.getAppContext();
			fin = context.openFileInput(FILENAME);
			buffer = new ByteArrayOutputStream();
			Utils.copyStream(fin, buffer);
			
			// get a json String object
			jsonString = new String(buffer.toByteArray(), "utf-8");
		} catch (FileNotFoundException fe) {
			// file not found
			return;
		} catch (IOException ie) {
			// io error
			Log.e(TAG, "Can not write the file", ie);
			return;
		} finally {
			Utils.closeInputStream(fin, "Can not close input stream");
			Utils.closeOutputStream(buffer, "Can not close output stream");
		}
		
		JsonParser parser = new JsonParser();
		JsonElement root = parser.parse(jsonString);
		// Only a JSON array is read. Any other root leaves the list empty.
		if (root.isJsonArray()) {
			// parse the elements to Entity objects
			JsonArray array = root.getAsJsonArray();
			Gson gson = new Gson();
			int size = (array == null) ? 0 : array.size();
			for (int i = 0; i < size; i++) {
				Section section = gson.fromJson(array.get(i), Section.class);
				mSections.add(section);
			}
		}
	}
	
	/**
	 * Store the section list to the local storage
	 */
	public void storeSectionList() {
		Gson gson = new Gson();
		// get a Source byte array from the Json String
		byte[] bytes = EncodingUtils.getBytes(gson.toJson(mSections), "utf-8");
		
		FileOutputStream fos = null;
		try {
			// write all bytes to the file
			Context context = StaticContextApplication.getAppContext();
			// The old file is deleted first, so the new JSON never lands on top of stale bytes.
			context.deleteFile(FILENAME);
			fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(bytes);
		} catch (FileNotFoundException fe) {
			// file not found
			Log.e(TAG, "Can not find the section file");
			return;
		} catch (IOException ie) {
			// io error
			Log.e(TAG, "Can not write the file", ie);
			return;
		} finally {
			Utils.closeOutputStream(fos, "");
		}
	}
	
	/**
	 * List the new sections which were added or renamed.
	 */
	private void loadNewSections() {
		int count = Urls.URLS.length;
		
		for (int i = 0; i < count; i++) {
			Section section = new Section();
			section.url = Urls.URLS[i];
			section.title = section.url.title;
			
			section.checked = true;
			// binarySearch gives a negative value when the title is missing, so only an exact
			// title match marks the section.
			section.isStatic = (Arrays.binarySearch(STATIC_SECTIONS, section.url.title) > -1);
			section.visibleInSafeMode = (Arrays.binarySearch(SAFEMODE_SECTIONS, section.url.title) > -1);
			
			if (mSections.contains(section)) {
				// update data
				int index = mSections.indexOf(section);
				mSections.get(index).updateData(section);
			} else if (i == 0) {
				// add to the start
				mSections.add(0, section);
			} else if (i == count - 1) {
				// skip the static section
				int startIndex = mSections.size() - 1;
				// Walks back from the end over the trailing static sections, so the last URL is
				// inserted just before them, not after.
				while (mSections.get(startIndex).isStatic) {
					startIndex--;
				}
				mSections.add(startIndex + 1, section);
			} else {
				// add to the position
				int index = getPreviousIndex(Urls.URLS[i - 1]);
				mSections.add(index + 1, section);
			}
		}
	}
	
	/**
	 * Remove the sections which are not available.
	 */
	private void removeUnwantedSections() {
		int count = mSections.size();
		
		for (int i = 0; i < count; i++) {
			Section section = mSections.get(i);
			if (!contains(Urls.URLS, section.url)) {
				mSections.remove(i);
				// Removal shifts later items down one place, so i and count both step back to look
				// at the shifted item next without reading past the end.
				i--;
				count--;
			}
		}
	}
	
	/**
	 * Check that the array contains the given value
	 * @param array the values
	 * @param url the value which you want to check
	 * @return true if the given value present in the array
	 */
	private boolean contains(Url[] array, Url url) {
		for (Url item : array) {
			if (url.equals(item)) { return true; }
		}
		return false;
	}
	
	/**
	 * Find the position of the section with the given url.
	 * @param url the search param
	 * @return the section position, or the last index if not found
	 */
	private int getPreviousIndex(Url url) {
		int count = mSections.size();
		for (int j = 0; j < count; j++) {
			if (url.equals(mSections.get(j).url)) {
				return j;
			}
		}
		
		// On an empty list this returns -1, so the caller inserts at index 0.
		return count - 1;
	}
	
	public void addChangeListener(OnChangeListener<SectionViewModel> listener) {
		mChangeListeners.add(listener);
		// A new listener is called once right away with the current state.
		listener.onCollectionChanged(this);
	}
	
	public void removeChangeListener(OnChangeListener<SectionViewModel> listener) {
		mChangeListeners.remove(listener);
	}
	
	/**
	 * Call all change listeners because the array content modified
	 */
	protected void callCollectionChangedListeners() {
		// Drops every null entry first, so the loop below only sees registered listeners.
		mChangeListeners.removeAll(Collections.<OnChangeListener<SectionViewModel>>singleton(null));
		for (OnChangeListener<SectionViewModel> listener : mChangeListeners) {
			if (listener != null) { listener.onCollectionChanged(this); }
		}
	}
	
	/**
	 * Check if the section is home section
	 * 
	 * @param section
	 *            the section which you want to verify
	 * @return true if the section currently selected as a home section
	 */
	public static boolean isHomeSection(Section section) {
		Context context = StaticContextApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// get preference
		String homeKey = prefs.getString(KEY_HOME, DEFAULT_HOME.toString());
		// The compare ignores case. When no home was saved, DEFAULT_HOME is used.
		return homeKey.equalsIgnoreCase(section.url.toString());
	}
	
	/**
	 * Change the home section
	 * 
	 * @param section
	 *            which you want to save.
	 * @return true if the operation is executed successfully, false if not
	 */
	public static boolean saveHomeSection(Section section) {
		Context context = StaticContextApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		
		// apply home section
		edit.putString(KEY_HOME, section.url.toString());
		
		// return if the home section saved up successfully
		return edit.commit();
	}
	
	/**
	 * Get the home section
	 * 
	 * @return The stored Home section or the first section from the sections
	 */
	public Section getHomeSection() {
		int index = getHomeSectionPosition();
		return mSections.get(index);
	}
	
	/**
	 * Get the home section position in the section list.
	 * 
	 * @return the position of the checked home section, or 0
	 */
	private int getHomeSectionPosition() {
		int count = mSections.size();
		
		for (int i = 0; i < count; i++) {
			Section section = mSections.get(i);
			if (isHomeSection(section)) {
				// The stored home counts only while it is checked. Otherwise position 0 is used.
				if (section.checked) { return i; }
			}
		}
		
		return 0;
	}
	

	/**
	 * Change the section listing.
	 * 
	 * @param itemList the new section order
	 */
	public void applySectionChanges(List<Section> itemList) {
		List<Section> previousSections = new ArrayList<Section>();
		previousSections.addAll(mSections);
		
		// remove deleted sections
		mSections.clear();
		// update positions
		mSections.addAll(itemList);
		for (Section section : previousSections) {
			// Old sections missing from itemList are appended after the new order instead of
			// dropped.
			if (!mSections.contains(section)) { mSections.add(section); }
		}
		
		// place in order static sections as well
		Collections.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section lhs, Section rhs) {
				if (lhs.isStatic) {
					if (rhs.isStatic) {
						return comparePositions(lhs, rhs);
					} else {
						// static > other
						return 1;
					}
				} else {
					if (rhs.isStatic) {
						// other < static
						return -1;
					} else {
						return comparePositions(lhs, rhs);
					}
				}
			}
			
			/**
			 * Compare two sections position
			 */
			private int comparePositions(Section lhs, Section rhs) {
				int lpos = mSections.indexOf(lhs);
				int rpos = mSections.indexOf(rhs);
				return compareInt(lpos, rpos);
			}
			
			/**
			 * Compare two integer
			 */
			private int compareInt(int lhs, int rhs) {
				return (lhs == rhs) ? 0 : (lhs < rhs) ? -1 : 1;
			}
			
		});
		
		callCollectionChangedListeners();
	}
	
	/**
	 * get a section by its url
	 * @param sectionUrl the url to look for
	 * @return the matching section, or null
	 */
	public Section getSectionByUrl(Url sectionUrl) {
		for (Section section : mSections) {
			if (sectionUrl.equals(section.url)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Check if the PreferenceHandler.isSafeMode() value is changed.
	 * If the safe mode changed, then indicate that with collectionChangedListeners
	 */
	public void safeModeMayChanged() {
		boolean safeModeState = PreferencesHandler.isSafeMode();
		// Listeners fire only when the safe mode value differs from the last one seen here.
		if (mLastSafeModeState != safeModeState) {
			mLastSafeModeState = safeModeState;
			callCollectionChangedListeners();
		}
	}
}
