/*
 * Process-wide holder for the app's six view models, created once through a lazy holder singleton.
 * The constructor links the article model's lists to the section model. saveInstanceState and
 * restoreInstanceState round-trip every model through its own nested Bundle under a fixed key, so
 * the models' state can be carried across Activity recreation.
 */
package hu.bririlio.hir24;

import android.os.Bundle;

import hu.bririlio.hir24.model.ArticleViewModel;
import hu.bririlio.hir24.model.CalendarViewModel;
import hu.bririlio.hir24.model.FolderViewModel;
import hu.bririlio.hir24.model.GalleryViewModel;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.model.StatefulViewModel;
import hu.bririlio.hir24.model.StorageViewModel;

public class AppData
{
    //region Constants

    private static final String KEY_SECTIONS_MODEL = "AppData::SectionsModel";
    private static final String KEY_ARTICLES_MODEL = "AppData::ArticlesModel";
    private static final String KEY_FOLDER_MODEL = "AppData::FolderModel";
    private static final String KEY_GALLERY_MODEL = "AppData::GalleryModel";
    private static final String KEY_STORAGE_MODEL = "AppData::StorageModel";
    private static final String KEY_CALENDAR_MODEL = "AppData::CalendarModel";

    //endregion Constants

    //region Variables

    private SectionViewModel mSectionsModel = new SectionViewModel();
    private ArticleViewModel mArticlesModel = new ArticleViewModel();
    private FolderViewModel mFolderModel = new FolderViewModel();
    private GalleryViewModel mGalleryModel = new GalleryViewModel();
    private StorageViewModel mStorageModel = new StorageViewModel();
    private CalendarViewModel mCalendarModel = new CalendarViewModel();

    //endregion Variables

    //region Methods

    public static AppData getInstance()
    {
        // The JVM initialises InstanceHolder on the first call here, so the instance is created
        // lazily and exactly once without explicit locking.
        return InstanceHolder.sInstance;
    }

    //endregion Methods

    //region Creation

    AppData()
    {
        // Runs after the field initialisers, so the section model already exists when the article
        // lists are built from it.
        mArticlesModel.createLists(mSectionsModel);
    }

    /**
     * Expects a non-null Bundle, as written by saveInstanceState; a null argument throws when
     * getBundle is called on it.
     */
    public void restoreInstanceState(Bundle savedInstanceState)
    {
        restoreStateFromBundleWithKey(savedInstanceState, mSectionsModel, KEY_SECTIONS_MODEL);
        restoreStateFromBundleWithKey(savedInstanceState, mArticlesModel, KEY_ARTICLES_MODEL);
        restoreStateFromBundleWithKey(savedInstanceState, mFolderModel, KEY_FOLDER_MODEL);
        restoreStateFromBundleWithKey(savedInstanceState, mGalleryModel, KEY_GALLERY_MODEL);
        restoreStateFromBundleWithKey(savedInstanceState, mStorageModel, KEY_STORAGE_MODEL);
        restoreStateFromBundleWithKey(savedInstanceState, mCalendarModel, KEY_CALENDAR_MODEL);
    }

    private void restoreStateFromBundleWithKey(Bundle savedInstanceState, StatefulViewModel viewModel, String key)
    {
        // Bundle.getBundle returns null when the key is absent, and that null is handed to the
        // model unchanged.
        Bundle bundle = savedInstanceState.getBundle(key);
        viewModel.restoreInstanceState(bundle);
    }

    public void saveInstanceState(Bundle outState)
    {
        saveStateIntoBundleWithKey(outState, mSectionsModel, KEY_SECTIONS_MODEL);
        saveStateIntoBundleWithKey(outState, mArticlesModel, KEY_ARTICLES_MODEL);
        saveStateIntoBundleWithKey(outState, mFolderModel, KEY_FOLDER_MODEL);
        saveStateIntoBundleWithKey(outState, mGalleryModel, KEY_GALLERY_MODEL);
        saveStateIntoBundleWithKey(outState, mStorageModel, KEY_STORAGE_MODEL);
        saveStateIntoBundleWithKey(outState, mCalendarModel, KEY_CALENDAR_MODEL);
    }

    private void saveStateIntoBundleWithKey(Bundle outState, StatefulViewModel viewModel, String key)
    {
        // A fresh Bundle per model keeps the models' own keys from colliding with each other in
        // outState.
        Bundle bundle = new Bundle();
        viewModel.saveInstanceState(bundle);
        outState.putBundle(key, bundle);
    }

    //endregion Creation

    //region Accessor and mutator

    public SectionViewModel getSectionsModel()
    {
        return mSectionsModel;
    }

    public ArticleViewModel getArticlesModel()
    {
        return mArticlesModel;
    }

    public FolderViewModel getFolderModel()
    {
        return mFolderModel;
    }

    public GalleryViewModel getGalleryModel()
    {
        return mGalleryModel;
    }

    public StorageViewModel getStorageModel()
    {
        return mStorageModel;
    }

    public CalendarViewModel getCalendarModel()
    {
        return mCalendarModel;
    }

    //endregion Accessor and mutator

    //region Holder

    private static class InstanceHolder
    {
        /**
         * Initialised on first access to InstanceHolder, not when AppData itself is loaded.
         */
        public static AppData sInstance = new AppData();
    }

    //endregion Holder
}
