/*
 * Hosts the main section pager: it builds a SectionsPagerAdapter early and attaches it to a
 * ViewPager only when run() fires. After that, every page change keeps the title text, the menu
 * selection, page-visit tagging and which fragments are active in step with the selected page. On
 * the first launch with no stored version name, it turns on breaking-news notifications. Once the
 * splash ends, devices with a small heap get a safe-mode dialog the first time, and the rate
 * dialog follows. A full-screen advert opens when the user swipes one page onto the page lying
 * ADVERT_POSITION pages from a root page. The advert position and the root page survive recreation
 * through the saved-state bundle.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.valdavex.appirater.Appirater;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.net.Url;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.net.adverticum.AdverticumUtils;
import hu.bririlio.hir24.net.spns.SpnsManager;
import hu.bririlio.hir24.net.tagging.Tag;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.ui.AdverticumHandler;
import hu.bririlio.hir24.ui.LinePageIndicator;
import hu.bririlio.hir24.ui.adapters.SectionsPagerAdapter;
import hu.bririlio.hir24.ui.fragment.BaseFragment;
import hu.bririlio.hir24.ui.fragment.SafeModeFragmentDialog;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class LaunchActivity extends SplashActivity implements ViewPager.OnPageChangeListener, SectionsPagerAdapter.OnAdapterChangedListener
{

    /**
     * Preference key for the last stored version name; reading INVALID_VERSION back means nothing
     * was stored yet.
     */
    private static final String KEY_VERSION = "VersionName";
    private static final String INVALID_VERSION = "0.0";
	
	public static final String KEY_ADVERT_POSITION_INT = "hu.bririlio.hir24.ui.activity.LaunchActivity::AdvertPosition";
	public static final String KEY_ROOT_POSITION_INT = "hu.bririlio.hir24.ui.activity.LaunchActivity::RootPosition";
	
	/**
	 * Distance in pages from mRootPage to the advert page; for example, root 5 makes pages 2 and 8
	 * candidates.
	 */
	private static final int ADVERT_POSITION = 3;
	
	private ViewPager mViewPager;
	/**
	 * Set to null in onDestroy; several callbacks test it for null to notice that this activity is
	 * already destroyed.
	 */
	private volatile SectionsPagerAdapter mSectionsPagerAdapter;
	private TextView mTitleView;
	
	private AdverticumHandler mAdvertHandler;
	/**
	 * -1 while no advert page is chosen; otherwise the page index whose one-step swipe opens the
	 * advert.
	 */
	private int mAdvertPosition;
	/**
	 * Page that ADVERT_POSITION is measured from: the home page at first, then whatever
	 * resetAdvertPosition makes it.
	 */
	private int mRootPage;
	
	/**
	 * Last selected page; onPageSelected compares against it to tell swipe direction, and
	 * selectSection sets it to -10 for menu jumps.
	 */
	private int mCurrentPage;
	
	/**
	 * Maps a section URL to its page-visit tag; Urls.registerPageTags fills it in place, and
	 * onAdapterChanged reads it.
	 */
	private HashMap<Url, Tag> mPageTags;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	// Shared app data is restored before the adapter and super.onCreate run.
    	if(savedInstanceState!= null)
    		AppData.getInstance().restoreInstanceState(savedInstanceState);

    	mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    	mSectionsPagerAdapter.setAdapterChangedListener(this);

    	mPageTags = new HashMap<Url, Tag>();
    	Urls.registerPageTags(mPageTags);

    	super.onCreate(savedInstanceState);

    	Fabric.with(this, new Crashlytics());

    	final Context ctx = StaticContextApplication.getAppContext();
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	// Any stored value other than INVALID_VERSION skips the first-install block below.
    	final String oldVersion = prefs.getString(KEY_VERSION, INVALID_VERSION);
    	// INVALID_VERSION is expected on a new install, so we can enable SPNS as default behaviour.
    	if (INVALID_VERSION.equals(oldVersion)) {
    	    SpnsManager.enableBreakingNewsNotifications(this);
    	    final SharedPreferences.Editor edit = prefs.edit();
    	    // With a real version stored, later launches skip this block, so notifications are
    	    // enabled by default only once.
    	    edit.putString(KEY_VERSION, Utils.getVersionName());
            edit.apply();
            SpnsManager.saveTags();
    	}

    	// A fresh start has no advert page yet and roots at home; after recreation both come from
    	// the keys written in onSaveInstanceState.
    	mAdvertPosition = savedInstanceState == null ? -1 : savedInstanceState.getInt(KEY_ADVERT_POSITION_INT);
    	mRootPage = savedInstanceState == null ? mSectionsPagerAdapter.getHomePosition() : savedInstanceState.getInt(KEY_ROOT_POSITION_INT);
	}

    @Override
    public void onStart()
    {
        super.onStart();
        // Once the splash has already been shown, the safe-mode check and rate dialog run here,
        // because onSplashGone will not run them.
        if (isSplashShown()) {
            mSectionsPagerAdapter.checkSafeMode();
            displayRateDialog();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    	AppData.getInstance().saveInstanceState(savedInstanceState);
    	// Stored under the keys that onCreate reads back on recreation.
    	savedInstanceState.putInt(KEY_ADVERT_POSITION_INT, mAdvertPosition);
    	savedInstanceState.putInt(KEY_ROOT_POSITION_INT, mRootPage);
    }
    
    @Override
    protected void onSplashGone()
    {
        super.onSplashGone();
        // A splash that ends after this activity was destroyed (e.g. turned) offers nothing.
        if (mSectionsPagerAdapter == null) {
            return;
        }
        // devices with less than 48 MB Java heap should start in Safe Mode
        final int minHeapForImages = 48;
        // For example, a memory class of 32 takes the safe-mode path, while 64 goes straight to
        // the rate dialog.
        if (Utils.getMemoryClass() < minHeapForImages) {
            tryEnableSafeModeAuto();
        } else {
        	displayRateDialog();
        }
    }

    private void tryEnableSafeModeAuto() {
        // Preference flag that becomes true the first time the safe-mode dialog is dismissed,
        // whatever way it was dismissed.
        final String safeModeForced_key = "safeModeForced";
        final SharedPreferences prefs     = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean safeModeForced = prefs.getBoolean(safeModeForced_key, false);
        // Once the flag is set, the safe-mode dialog is not shown again and the rate dialog comes
        // at once.
        if (!safeModeForced) {
            SafeModeFragmentDialog smfd = new SafeModeFragmentDialog();
            smfd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    prefs.edit().putBoolean(safeModeForced_key, true).apply();
                    // The dialog is also dismissed when this activity is destroyed, e.g. on a
                    // rotation; then there is no screen left to update.
                    if (mSectionsPagerAdapter != null) {
                        mSectionsPagerAdapter.checkSafeMode();
                        displayRateDialog();
                    }
                }
            });
            // The splash may end after the user left the app, once the state is saved.
            getSupportFragmentManager().beginTransaction().add(smfd, "").commitAllowingStateLoss();
        } else {
            displayRateDialog();
        }
    }
    
    private void displayRateDialog()
    {
        // A new Appirater is made on each call; whether a prompt actually appears is decided
        // inside appLaunched.
        final Appirater ar = new Appirater(this);
        ar.appLaunched(true);
    }
    
    @Override
	public void onDestroy()
    {
    	if(mPageTags!= null)
    	{
    		mPageTags.clear();
    		mPageTags= null;
    	}
		
    	if(mAdvertHandler!= null)
    	{
    		mAdvertHandler= null;
    	}
    	
    	if(mViewPager!= null)
    	{
    		// The pager drops the adapter before the adapter itself is destroyed below.
    		mViewPager.setAdapter(null);
    		mViewPager= null;
    	}

    	if(mSectionsPagerAdapter!= null)
    	{
    		// Detach the listener so the adapter cannot call back into this destroyed activity, and
    		// the adapter from the shared sections model.
    		mSectionsPagerAdapter.setAdapterChangedListener(null);
    		mSectionsPagerAdapter.destroy();
    		mSectionsPagerAdapter= null;
    	}

    	super.onDestroy();
	}
    
	@Override
	public void run()
	{
	    // run() may arrive late from a delayed post, after the activity began finishing or was
	    // destroyed (e.g. turned during the splash).
	    if (isFinishing() || mSectionsPagerAdapter == null) {
	        return;
	    }
		// Order matters: the base run goes first, then the advert handler is hooked onto the
		// sliding menu, then the pager is built.
		super.run();
		
		// Made only once; a later run reuses the existing handler.
		if(mAdvertHandler== null)
		{
			mAdvertHandler= new AdverticumHandler(this, AdverticumUtils.getFullScreenZoneId());
			mAdvertHandler.addViewToRoot(getSlidingMenu());
		}

		addHomePage();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is taken first by ViewUtils.onBackPressed, then by closing an open advert; only
		// otherwise does default handling run.
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
			if(ViewUtils.onBackPressed())
			{
				return true;
			}
			else if(mAdvertHandler!= null && mAdvertHandler.isOpened())
			{
				mAdvertHandler.closeAdvert();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void addHomePage()
	{
    	final LinePageIndicator titleStrip = (LinePageIndicator)findViewById(R.id.launch_pager_title_strip);
    	titleStrip.setSelectedColor(StaticContextApplication.getStaticColor(R.color.activeTab));
    	titleStrip.setUnselectedColor(StaticContextApplication.getStaticColor(R.color.inactiveTab));
    	titleStrip.setStrokeWidth(Utils.getDipAsFloat(4));

    	mTitleView = (TextView)findViewById(R.id.launch_pager_title_text);
    	Utils.setTypeface(mTitleView, Utils.fontMedium);
    	
    	// Starts on the home page and sets its title before the pager is attached.
    	mCurrentPage= mSectionsPagerAdapter.getHomePosition();
		mTitleView.setText(mSectionsPagerAdapter.getSectionAt(mCurrentPage).title);
    	
    	mViewPager = (ViewPager)findViewById(R.id.launch_pager);
    	mViewPager.setAdapter(mSectionsPagerAdapter);

    	titleStrip.setViewPager(mViewPager);
    	// The listener is set on the indicator, not on the pager, so page selections reach
    	// onPageSelected through the title strip.
    	titleStrip.setOnPageChangeListener(this);
    	
    	// False means no scroll animation, so the pager appears already on the home page.
    	mViewPager.setCurrentItem(mCurrentPage, false);
	}

	public void selectSection(Section section)
	{
	    // -10 matches no neighbour of any page, so a menu jump never opens the advert. For
	    // example, target 3 checks 2 and 4, never -10. The page on screen is not selected again,
	    // so its index is set back here.
	    mCurrentPage= -10;
	    // A section not in the adapter gives a negative index; then the pager stays put and
	    // mCurrentPage stays -10 until the next selection.
	    int pos= mSectionsPagerAdapter.indexOf(section);
	    if(pos> -1)
	    {
	    	mViewPager.setCurrentItem(pos, true);
	    	mCurrentPage= pos;
	    	closeMenu();
	    }
	}

	@Override
	public void onClick(View v)
	{
		if(R.id.prevText== v.getId())
		{
			// Prev and next step the pager by one page; currText selects the page that is already
			// current.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
		else if(R.id.currText== v.getId())
		{
			mViewPager.setCurrentItem(mViewPager.getCurrentItem());
		}
		else if(R.id.nextText== v.getId())
		{
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
		else
		{
			super.onClick(v);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		// The advert page is fixed only while unset: the first selected page exactly
		// ADVERT_POSITION from root wins. For example, with root 5, selecting 8 sets it to 8,
		// while selecting 6 leaves it at -1.
		if(mAdvertPosition< 0)
		{
			mAdvertPosition= position== mRootPage - ADVERT_POSITION ||
				position== mRootPage + ADVERT_POSITION ? position : -1;
		}
		
		// Opens only on a one-step move onto the advert page. Going from 7 to 8 opens it from the
		// right, 9 to 8 from the left, and a menu jump (-10) opens nothing.
		if(mAdvertPosition== position)
		{
			if(mCurrentPage== position - 1)
			{
				mAdvertHandler.openAdvertViewFromRight();
			}
			else if(mCurrentPage== position + 1)
			{
				mAdvertHandler.openAdvertViewFromLeft();
			}
		}
		
		mCurrentPage= position;
		// Reuses the adapter-change refresh so the title, menu, tags and active fragments follow
		// the new page.
		onAdapterChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onAdapterChanged()
	{
		int count= mSectionsPagerAdapter.getCount();
		
		for(int i = 0; i< count; i++)
		{
			BaseFragment fragment= mSectionsPagerAdapter.getFragment(i);
			if(fragment!= null)
			{
				// Only the current page and its direct neighbours stay active; for example, with
				// current page 4, pages 3, 4 and 5 are active. Pages with no fragment yet are
				// skipped.
				boolean active= i== mCurrentPage - 1 || i== mCurrentPage || i== mCurrentPage + 1;
				mSectionsPagerAdapter.setActive(fragment, active);
			}
		}

		Section section= mSectionsPagerAdapter.getSectionAt(mCurrentPage);

		changeMenuSelection(section);
		mTitleView.setText(section.title); 
		
		// Only sections whose URL has a registered tag count as a page visit.
		Tag tag= mPageTags.get(section.url);
		if(tag!= null)
		{
			TagManager.tagPageVisit(tag);
		}

		BaseFragment current= mSectionsPagerAdapter.getFragment(mCurrentPage);
		if(current!= null)
		{
		    current.onDisplayed();
		}
	}
	
	/**
	 * Makes the page on screen the new root and clears the advert page, so a page ADVERT_POSITION
	 * away from it can be chosen next.
	 */
	public void resetAdvertPosition()
	{
		mAdvertPosition= -1;
		mRootPage= mCurrentPage;
	}
}
