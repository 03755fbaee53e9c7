/*
 * Supplies the pager's pages, one per visible section. The adapter follows the sections model, and
 * on each change it rebuilds mItems through a filter, notifies the pager and then calls the
 * optional OnAdapterChangedListener. getItem builds a fragment either from a class name stored in
 * the section's url or as a news list for the section. The constructor does not fill the list, so
 * pages appear only after the model reports a change, and destroy() must be called to unregister.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.OnChangeListener;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.ui.fragment.BaseFragment;
import hu.bririlio.hir24.ui.fragment.NewsListFragment;
import hu.bririlio.hir24.ui.fragment.WebListFragment;
import hu.bririlio.hir24.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentHashStatePagerAdapter {
    /**
     * Prefix marking a section url that names a fragment class rather than a web address.
     */
    private final static String PACKAGE_NAME = "hu.bririlio.hir24";

    private List<Section> mItems = new ArrayList<Section>();
    private OnAdapterChangedListener mAdapterChangedListener;
    private SectionsChangedListener mSectionsChangedListener = new SectionsChangedListener();

    public interface OnAdapterChangedListener {
        void onAdapterChanged();
    }

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        // register listener
        AppData appdata = AppData.getInstance();
        SectionViewModel sectionsModel = appdata.getSectionsModel();
        sectionsModel.addChangeListener(mSectionsChangedListener);
    }

    /**
     * Stops following the sections model, so the shared model no longer holds this adapter.
     */
    public void destroy() {
        AppData appdata = AppData.getInstance();
        appdata.getSectionsModel().removeChangeListener(mSectionsChangedListener);
    }

    @Override
    public Fragment getItem(int position) {
        // Getting the section
        Section section = mItems.get(position);

        // If the base url is hir24 package, we make an instantiate with its href value
        BaseFragment fragment;
        // A url starting with the package prefix is taken as a fully qualified fragment class name
        // and instantiated by reflection, and that class must extend BaseFragment or the cast
        // fails.
        if (section.url.url.startsWith(PACKAGE_NAME)) {
            Context context = StaticContextApplication.getCurrentActivity();
            fragment = (BaseFragment) Fragment.instantiate(context, section.url.url);
        } else {
            fragment = NewsListFragment.instantiate(section);
        }
        return fragment;
    }

    public Section getSectionAt(int position) {
        return mItems.get(position);
    }

    /**
     * Returns 0 when no visible section is home or the list is empty, so the pager falls back to
     * the first page.
     */
    public int getHomePosition() {
        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            Section section = mItems.get(i);
            if (SectionViewModel.isHomeSection(section)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Getting the Section
        String title;
        // Out-of-range positions get a fixed placeholder title instead of throwing.
        if (position > -1 && position < mItems.size()) {
            Section section = mItems.get(position);
            title = section.title;
        } else {
            title = "WUT THE FUCK?!";
        }
        return title;
    }

    public int indexOf(Section section) {
        return mItems.indexOf(section);
    }

    public void setActive(BaseFragment fragment, boolean isVisibleToUser) {
        // Only WebListFragment pages track whether they are visible, and other pages are ignored.
        if (fragment instanceof WebListFragment) {
            ((WebListFragment) fragment).setActive(isVisibleToUser);
        }
    }

    public void checkSafeMode() {
        AppData appdata = AppData.getInstance();
        SectionViewModel viewmodel = appdata.getSectionsModel();
        // If the model decides the sections changed, its notification rebuilds this adapter
        // through SectionsChangedListener.
        viewmodel.safeModeMayChanged();
    }

    private class SectionsChangedListener implements OnChangeListener<SectionViewModel> {

        @Override
        public void onCollectionChanged(SectionViewModel sender) {
            boolean safeModeState = PreferencesHandler.isSafeMode();
            AppData appdata = AppData.getInstance();
            SectionViewModel viewmodel = appdata.getSectionsModel();
            mItems.clear();
            int count = viewmodel.getCount();
            for (int i = 0; i < count; i++) {
                Section section = viewmodel.getItemAt(i);
                boolean isInHeader = ArrayUtils.contains(SectionViewModel.HEADER_URLS, section.url);
                // A section is kept unless it is a header or is filtered out. Without safe mode it
                // must be checked and non-static, and in safe mode it must be checked and allowed
                // in safe mode, whether static or not. For example, a checked static section is
                // dropped outside safe mode but kept in safe mode if allowed there.
                if ((isInHeader || // if its in header
                        (safeModeState == false && (section.checked == false || section.isStatic == true)) || // not checked by user or static in no Safemode
                        (safeModeState == true && (section.checked == false || section.visibleInSafeMode == false))) == false
                        ) {
                    // its correct
                    mItems.add(section);
                }
            }
            // The pager is notified before the external listener, so that listener already sees
            // the new count and positions.
            notifyDataSetChanged();
            if (mAdapterChangedListener != null) {
                mAdapterChangedListener.onAdapterChanged();
            }
        }
    }

    public OnAdapterChangedListener getAdapterChangedListener() {
        return mAdapterChangedListener;
    }

    public void setAdapterChangedListener(OnAdapterChangedListener listener) {
        mAdapterChangedListener = listener;
    }
}
