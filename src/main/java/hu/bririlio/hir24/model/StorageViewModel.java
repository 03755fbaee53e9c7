package hu.bririlio.hir24.model;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.DetailTask;
import hu.bririlio.hir24.async.tasks.ImageCacheTask;
import hu.bririlio.hir24.async.tasks.StorageOutputAsyncTask;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Containing Articles which user marked to store.
 * 
 * Listeners can be registered as collection changed listeners.
 * If the collection has any modification listeners will be informed.
 * 
 */
public class StorageViewModel extends StatefulViewModel implements Handler.Callback {
	/** The define of the current class tag */
	private static final String TAG = Utils.makeTag(StorageViewModel.class);
	
	/** Storage file name on the local storage */
	private static final String STORAGE_FILE = "storage_articles.data";
	/** KEY for restore the Articles */
	private static final String KEY_ARTICLES = "StorageViewModel::Articles";
	/** Handler message for listeners */
	private static final int MESSAGE_STORE = 1;
	/** Handler message for Details */
	private static final int MESSAGE_DETAIL = 2;
	
	/** The hold Articles. */
	private Vector<Article> mStoredArticles;
	/** Stored change listeners */
	private transient List<OnChangeListener<StorageViewModel>> mChangeListeners;
	/** Handler for coordinate messages */
	private transient Handler mHandler = new Handler(this);
	
	/**
	 * Create a new ViewModel for storing articles.
	 * Loads the stored articles from the local storage.
	 */
	public StorageViewModel() {
		super();
		mStoredArticles = new Vector<Article>();
		mChangeListeners = new ArrayList<OnChangeListener<StorageViewModel>>();
		
		FileInputStream fin = null;
		ByteArrayOutputStream buffer = null;
		String jsonString = null;
		try {
			// open the input stream
			fin = StaticContextApplication.getAppContext().openFileInput(STORAGE_FILE);
			buffer = new ByteArrayOutputStream();
			Utils.copyStream(fin, buffer);
			
			// get Json String
			jsonString = new String(buffer.toByteArray(), "utf-8");
		} catch (FileNotFoundException fe) {
			// no file found
			Log.e(TAG, "Can not find the storage file");
			return;
		} catch (IOException ie) {
			// IO error
			Log.e(TAG, "IO error while executing the storage read request", ie);
			return;
		} finally {
			Utils.closeInputStream(fin, "Can not close input stream");
			Utils.closeOutputStream(buffer, "Can not close output stream");
		}
		
		// An empty file is treated as no stored articles.
		if (TextUtils.isEmpty(jsonString)) {
			// the file is empty
			return;
		}
		
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(jsonString).getAsJsonObject();
			// The file holds an object with a "storedArticles" array. If that key is missing the array
			// is null and nothing is added.
			JsonArray array = jsonObject.getAsJsonArray("storedArticles");
			
			// parse the elements to Entity objects
			Gson gson = new Gson();
			int size = (array == null) ? 0: array.size();
			for (int i = 0; i < size; i++) {
				Article article = gson.fromJson(array.get(i), Article.class);
				mStoredArticles.add(article);
			}
		} catch (JsonParseException | IllegalStateException ex) {
			// A truncated or malformed file keeps only the articles read before the fault; the next
			// write replaces it.
			Log.e(TAG, "Can not parse the storage file", ex);
		}
	}
	
	/**
	 * Restore the stored articles from a Bundle.
	 * @param savedInstanceState the Bundle object
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		// Replaces the current list with a new Vector filled from the Bundle.
		ArrayList<Article> storedArticles = (ArrayList<Article>) savedInstanceState.getSerializable(KEY_ARTICLES);
		mStoredArticles = new Vector<Article>();
		mStoredArticles.addAll(storedArticles);
	}
	
	/**
	 * Save the StorageViewModel instance data into a Bundle
	 * @param outState the Bundle object
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		// Copied to an ArrayList because restoreInstanceState casts the value back to ArrayList.
		ArrayList<Article> storedArticles = new ArrayList<Article>();
		storedArticles.addAll(mStoredArticles);
		outState.putSerializable(KEY_ARTICLES, storedArticles);
	}
	
	/**
	 * Add a new Collection change listener.
	 * The listener is called once right away and after every change.
	 * @param listener the OnChangeListener which you want to add.
	 */
	public void addChangeListener(OnChangeListener<StorageViewModel> listener) {
		mChangeListeners.add(listener);
		listener.onCollectionChanged(this);
	}
	
	/**
	 * Remove a Collection change listener.
	 * @param listener the listener which you want to remove
	 */
	public void removeChangeListener(OnChangeListener<StorageViewModel> listener) {
		mChangeListeners.remove(listener);
	}
	
	/**
	 * Execute a Storage write request on the local storage.
	 */
	protected void callCollectionChangedListeners() {
		StorageOutputAsyncTask.Entity entity = new StorageOutputAsyncTask.Entity();
		entity.storageEntity.addAll(mStoredArticles);
		StorageOutputAsyncTask outTask = new StorageOutputAsyncTask(mHandler, MESSAGE_STORE);
		outTask.start(entity);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Handler(this) is bound to the Looper of the thread that built this object, so listeners
		// run on that thread.
		if (msg.what == MESSAGE_STORE) {
			// call all of the listeners which listen to changes
			mChangeListeners.removeAll(Collections.<OnChangeListener<StorageViewModel>>singleton(null));
			for (OnChangeListener<StorageViewModel> listener : mChangeListeners) {
				if (listener != null) { listener.onCollectionChanged(this); }
			}
		} else if (msg.what == MESSAGE_DETAIL) {
			// store detail task finished call all listeners
			callCollectionChangedListeners();
		} else {
			// Any other what, such as the -1 given to ImageCacheTask, is left unhandled.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Remove all stored items and execute a write request on the local storage by calling
	 * {@code callCollectionChangedListeners()} from this execution thread.
	 * @see {@link StorageViewModel#callCollectionChangedListeners()}
	 */
	public void clearArticles() {
		mStoredArticles.clear();
		callCollectionChangedListeners();
	}
	
	/**
	 * Add a new Article to store.
	 * Store the data on the background.
	 * This means only add to the {@link StorageViewModel#mStoredArticles}.
	 * 
	 * @param article the article to store
	 */
	public void storeArticle(Article article) {
		mStoredArticles.add(article);
		
		// The dialog is shown only when the first article is added, when the size goes from 0 to
		// 1.
		if (mStoredArticles.size() == 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(StaticContextApplication.getCurrentActivity());
			dialog.setTitle(R.string.dialogHasFavoriteTitle);
			dialog.setMessage(R.string.dialogHasFavoriteText);
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show();
		}
		
		// Either way a MESSAGE_DETAIL arrives, so the write runs once the HTML is loaded or right
		// away if it is already there.
		if (TextUtils.isEmpty(article.articleHtml)) {
			DetailTask detailTask = new DetailTask(article, mHandler, MESSAGE_DETAIL);
			detailTask.start();
		} else { mHandler.sendEmptyMessage(MESSAGE_DETAIL); }
		
		ImageCacheTask cacheTask = new ImageCacheTask(article, mHandler, -1);
		cacheTask.start();
	}
	
	/**
	 * Remove and delete the record from the local storage.
	 * 
	 * @param article which you want to remove
	 */
	public void removeArticle(Article article) {
		mStoredArticles.remove(article);
		callCollectionChangedListeners();
	}
	
	/**
	 * @return stored articles list size
	 */
	public int size() {
		return mStoredArticles.size();
	}

	public int indexOf(Article entity) {
		return mStoredArticles.indexOf(entity);
	}

	public Article get(int position) {
		return mStoredArticles.get(position);
	}

	public boolean contains(Article entity) {
		return mStoredArticles.contains(entity);
	}

	public void addAll(List<Article> data) {
		mStoredArticles.addAll(data);
	}
	
	public void addAll(int index, List<Article> data) {
		mStoredArticles.addAll(index, data);
	}

	public void getAll(List<Article> data) {
		// Appends to the caller's list without clearing it first.
		data.addAll(mStoredArticles);
	}
}
