/*
 * Holds the TV sections shown as pages, one fragment per section, in a fixed order: channels, now,
 * night, movies. The constructor keeps a section only when its boolean resource is true, so page
 * positions count only the enabled sections. getItem builds a fresh fragment from the stored class
 * name, and getPageTitle returns the stored title. getFragment finds a fragment the pager has
 * already added and needs setViewPager to have been called first.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.ui.fragment.TVChannelsFragment;
import hu.bririlio.hir24.ui.fragment.TVMoviesFragment;
import hu.bririlio.hir24.ui.fragment.TVNightFragment;
import hu.bririlio.hir24.ui.fragment.TVNowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding the enabled tv sections, one fragment per section.
 */
public class TVMainAdapter extends FragmentPagerAdapter {
	
	/**
	 * Kept so that getFragment can look up fragments the pager has already added.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Stays null until setViewPager is called; getFragment reads its id.
	 */
	private ViewPager mPager;
	/**
	 * Holds enabled sections only; for example, with showTvNow false, position 1 is the night
	 * section.
	 */
	private List<Section> mItems;
	
	/**
	 * Constructor. 
	 * @param fm the fragment manager
	 */
	public TVMainAdapter(FragmentManager fm) {
		super(fm);
		
		mFragmentManager = fm;
		mItems = new ArrayList<Section>();
		
		// The order of these calls sets the page order.
		add(R.bool.showTvChannels, new Section(R.string.tvSectionChannelsText, TVChannelsFragment.class));
		add(R.bool.showTvNow, new Section(R.string.tvSectionNowText, TVNowFragment.class));
		add(R.bool.showTvNight, new Section(R.string.tvSectionNightText, TVNightFragment.class));
		add(R.bool.showTvMovies, new Section(R.string.tvSectionMoviesText, TVMoviesFragment.class));
	}
	
	private void add(int showResId, Section section) {
		boolean show = StaticContextApplication.getStaticBoolean(showResId);
		
		if (show) {
			mItems.add(section);
		}
	}
	
	/**
	 * @param position the position of the requested fragment
	 * @return the <code>android.support.v4.app.Fragment</code> instance for the specified position.
	 */
	public Fragment getFragment(int position) {
		// This is the tag FragmentPagerAdapter gives each fragment it adds; the lookup returns
		// null if the pager has not created that page yet.
		String name = "android:switcher:" + mPager.getId() + ":" + getItemId(position);
		return mFragmentManager.findFragmentByTag(name);
	}
	
	/**
	 * Sets the <code>android.support.v4.view.ViewPager</code> to work with. 	
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
	}
	
	/*
	 (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		Context context = StaticContextApplication.getCurrentActivity();
		Section section = mItems.get(position);
		
		// Creates a new instance with no arguments; the pager calls getItem only when it has no
		// fragment stored for the position.
		return Fragment.instantiate(context, section.fragmentClassName);
	}
	
	/*
	 (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	/*
	 (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		Section section = mItems.get(position);
		return section.title;
	}
	
	/**
	 * The title is read once, at construction, and the class is stored by name for
	 * Fragment.instantiate.
	 */
	private static class Section {
		public String title;
		public String fragmentClassName;
		
		public Section(int titleResId, Class<? extends Fragment> clazz) {
			title = StaticContextApplication.getStaticString(titleResId);
			fragmentClassName = clazz.getName();
		}
	}
}
