/*
 * Hosts the TV section as a pager of list pages under a sliding tab strip. onCreate builds the
 * adapter once per fragment instance on the child fragment manager, and onCreateView binds pager,
 * adapter and tab strip, opens page POSITION_OF_NOW without animation and then calls lock() on the
 * pager. When a tab is selected, every page fragment the adapter already holds that is resumed
 * gets its UI state reset. View references are dropped in onDestroyView, the adapter only in
 * onDestroy.
 */
package hu.bririlio.hir24.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.ui.adapters.TVMainAdapter;
import hu.bririlio.hir24.ui.view.LockableViewPager;
import hu.bririlio.hir24.util.Utils;

public class TVMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Page index opened first in onCreateView, selected with smooth scrolling turned off.
     */
    private static final int POSITION_OF_NOW = 1;

    private TVMainAdapter mAdapter;
    private LockableViewPager mPager;
    private PagerSlidingTabStrip mTabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so the same adapter is reused when the view is
        // recreated; the child fragment manager nests the pages inside this fragment.
        mAdapter = new TVMainAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.tv_main, container, false);
        mPager = (LockableViewPager) content.findViewById(R.id.tv_main_pager);
        mTabStrip = (PagerSlidingTabStrip) content.findViewById(R.id.tv_main_pager_tab_strip);
        mPager.setAdapter(mAdapter);
        // The adapter is handed the pager only after setAdapter, so both sides refer to each
        // other.
        mAdapter.setViewPager(mPager);
        mTabStrip.setIndicatorColorResource(R.color.tvHeaderSelector);
        mTabStrip.setIndicatorHeight(Utils.getDipAsInt(4.0F));
        mTabStrip.setTypeface(Utils.fontMedium, Typeface.NORMAL);
        mTabStrip.setTextColor(getResources().getColor(R.color.tvHeaderText));
        mTabStrip.setShouldExpand(true);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setViewPager(mPager);
        // The listener goes on the tab strip, not the pager: setViewPager installs the strip's own
        // listener on the pager, and the strip forwards page events to this one.
        mTabStrip.setOnPageChangeListener(this);
        // The start page is chosen before lock() is called on the pager.
        mPager.setCurrentItem(POSITION_OF_NOW, false);
        mPager.lock();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        TagManager.tagPageVisit(Tags.TV);
    }

    @Override
    public void onDestroyView() {
        // Cleared so the destroyed views are not held while the fragment itself lives on.
        mPager = null;
        mTabStrip = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages the adapter has not created yet come back null and are skipped; the cast assumes
        // every page is a TVListFragment and throws otherwise.
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            TVListFragment<?> fragment = (TVListFragment<?>) mAdapter.getFragment(i);
            if (fragment != null && fragment.isResumed()) {
                fragment.resetUIState();
            }
        }
    }
}
