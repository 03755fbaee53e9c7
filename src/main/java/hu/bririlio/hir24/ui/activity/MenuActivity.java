/*
 * Builds a left sliding menu around the launch layout. Sliding is off in onCreate, and run()
 * builds the shadow, the bottom editor bar, the menu list, the search header and the quick
 * buttons, then turns sliding on. On first creation run() is posted after DELAY_SEARCH; after
 * recreation it runs at once and reuses the fragments the fragment manager restored. Search text
 * is debounced through mSearchHandler: each change cancels the queued search, and three or more
 * characters queue a new one. The search then shows SearchListFragment in place of the menu list
 * on the back stack, and empty text pops it. Quick buttons carry a Section in their tag and open
 * SectionActivity for it.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.net.Urls;
import hu.bririlio.hir24.net.spns.SpnsManager;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.ui.fragment.MenuListFragment;
import hu.bririlio.hir24.ui.fragment.SearchListFragment;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public class MenuActivity extends SlidingFragmentActivity implements Runnable, View.OnClickListener,
		SlidingMenu.OnCloseListener, TextWatcher, Handler.Callback, View.OnKeyListener {

	/**
	 * Message code for a queued search in mSearchHandler.
	 */
	private static final int MESSAGE_SEARCH= 2;
	
	/**
	 * Milliseconds; used both as the search debounce and as the delay before the first run() after
	 * a fresh start.
	 */
	private static final int DELAY_SEARCH= 1000;
	
	private SlidingMenu mSlidingMenu;
	private MenuListFragment mMenuListFragment;
	private SearchListFragment mSearchListFragment;
	private View mFastMenuView;
	private View mHeaderView;

	private LinearLayout mMenuEditorLayout;
	private Button mMenuSaveButton;
	private Button mMenuCancelButton;
	
	/**
	 * Made in run(); afterTextChanged and handleMessage lock on it while changing the queued
	 * search.
	 */
	private Handler mSearchHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Registered before super.onCreate and removed only after super.onDestroy, so the whole
		// lifecycle of this activity lies in between.
		StaticContextApplication.addActivity(this);
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.menu_frame_left);
		setContentView(R.layout.launch);
		setSlidingActionBarEnabled(false);

		mSlidingMenu= getSlidingMenu();
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				TagManager.tagPageVisit(Tags.MENU);
			}
		});
		
		// Stays off until run() has built the menu and turns sliding back on.
		mSlidingMenu.setSlidingEnabled(false);

		if(savedInstanceState== null)
		{
			quickInitialization();
		}
		else
		{
			// After recreation the fragment manager already holds these fragments; fetching them
			// by tag stops run() from adding duplicates. A search list that was not added comes
			// back null, and run() makes a new one.
			mMenuListFragment= (MenuListFragment) findFragmentByTag(MenuListFragment.getFragmentTag());
			mSearchListFragment= (SearchListFragment) findFragmentByTag(SearchListFragment.getFragmentTag());
			
			runOnUiThread(this);
		}
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
        SpnsManager.ping();
	}

    @Override
	public void onDestroy()
	{
		mMenuListFragment= null;
		mSearchListFragment= null;
		mSlidingMenu= null;
		mHeaderView= null;
		// A search still waiting for its delay would run on the destroyed activity.
		if(mSearchHandler!= null)
			mSearchHandler.removeMessages(MESSAGE_SEARCH);
		mSearchHandler= null;

		mMenuEditorLayout= null;
		mMenuSaveButton= null;
		mMenuCancelButton= null;
		
		// Both the disk and memory caches of the shared ImageLoader are cleared on every destroy,
		// including one caused by recreation.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		
	    super.onDestroy();
	    
		StaticContextApplication.removeActivity(this);
	}

	protected void quickInitialization()
	{
		mSlidingMenu.postDelayed(this, DELAY_SEARCH);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
			// Back first leaves menu edit mode, then closes a shown search; either one consumes
			// the key.
			if(mMenuListFragment!= null && mMenuListFragment.isEditMode())
			{
				mMenuListFragment.leaveEditMode();
				return true;
			}
			else if(mSearchListFragment!= null && mSearchListFragment.isAdded())
			{
				clearSearch();
				return true;
			}
		}
		else if(keyCode== KeyEvent.KEYCODE_MENU)
		{
			mSlidingMenu.toggle();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void run()
	{
	    // The posted run() may come after the activity began finishing; nothing is built then.
	    if (isFinishing())
	    	return;
	    
	    // mSlidingMenu is null after onDestroy, so a late run() does nothing.
	    if(mSlidingMenu!= null)
	    {
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			
			mSlidingMenu.setFadeDegree(0.35f);

			mSlidingMenu.setMode(SlidingMenu.LEFT);
			mSlidingMenu. setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			mSlidingMenu.setSlidingEnabled(true);
			
			mSlidingMenu.setOnCloseListener(this);


			ImageButton menu= (ImageButton)this.findViewById(R.id.launch_function_button);
			menu.setOnClickListener(this);
	
			LayoutInflater inflater= getLayoutInflater();
			// Inflated against the menu only for layout params, then added at the bottom while
			// invisible; the menu fragment gets it as its animation target.
			View v= inflater.inflate(R.layout.menu_editor_layout, mSlidingMenu, false);
			v.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.MATCH_PARENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mSlidingMenu.addView(v, lParams);

			mMenuEditorLayout= (LinearLayout)v.findViewById(R.id.menu_editor_layout_root);
			mMenuSaveButton= (Button)v.findViewById(R.id.menu_editor_layout_save);
			mMenuCancelButton= (Button)v.findViewById(R.id.menu_editor_layout_cancel);

			// Only when no restored fragment exists; a restored one is already in the container.
			if(mMenuListFragment== null)
			{
				mMenuListFragment= new MenuListFragment();
				mMenuListFragment.setAnimationTargetView(mMenuEditorLayout);

				FragmentManager fm= getSupportFragmentManager();
				FragmentTransaction ft= fm.beginTransaction();
				ft.replace(R.id.menu_content_left, mMenuListFragment);
				// This may run after state was saved, when a plain commit would throw
				// IllegalStateException.
				ft.commitAllowingStateLoss();
			}
			
			if(mSearchListFragment== null)
			{
				mSearchListFragment= new SearchListFragment();
			}
			
			// Save and cancel clicks go straight to the menu fragment.
			mMenuSaveButton.setOnClickListener(mMenuListFragment);
			mMenuCancelButton.setOnClickListener(mMenuListFragment);
			
	    	Utils.setTypeface(mMenuSaveButton, Utils.fontLight);
	    	Utils.setTypeface(mMenuCancelButton, Utils.fontLight);
			
			// Made before the header adds this activity as text watcher, so afterTextChanged never
			// locks on a null handler.
			mSearchHandler= new Handler(this);
	
	        ViewGroup menuHeader= (ViewGroup)findViewById(R.id.menu_header_left);
	    	createHeaderViewInto(menuHeader);
	    	createFastMenu(menuHeader);
	    }
	}

	private void createHeaderViewInto(ViewGroup menuHeader)
	{
		mHeaderView= getLayoutInflater().inflate(R.layout.menu_search_item, menuHeader, false);

    	EditText et= (EditText)mHeaderView.findViewById(R.id.menu_search_item_edittext);
    	et.addTextChangedListener(this);
    	et.setOnKeyListener(this);
    	Utils.setTypeface(et, Utils.fontLight);

    	ImageButton btn= (ImageButton)mHeaderView.findViewById(R.id.menu_search_item_clear_button);
    	btn.setOnClickListener(this);

    	menuHeader.addView(mHeaderView);
	}

	private void createFastMenu(ViewGroup menuHeader)
	{
		mFastMenuView= getLayoutInflater().inflate(R.layout.menu_fast_menu, menuHeader, false);

	    AppData appdata= AppData.getInstance();
	    SectionViewModel viewmodel= appdata.getSectionsModel();

    	Button weather= (Button)mFastMenuView.findViewById(R.id.menu_fast_menu_weather);
    	// Each button gets its Section from the shared sections model by URL. A boolean resource
    	// may hide a button, but its tag and listener are still set.
    	Section section= viewmodel.getSectionByUrl(Urls.WEATHER);
    	weather.setTag(section);
    	weather.setOnClickListener(this);
    	weather.setVisibility(StaticContextApplication.getStaticBoolean(R.bool.useWeather) ? View.VISIBLE : View.GONE);

    	Button tvshows= (Button)mFastMenuView.findViewById(R.id.menu_fast_menu_tvshows);
    	section= viewmodel.getSectionByUrl(Urls.TV);
    	tvshows.setTag(section);
    	tvshows.setOnClickListener(this);
    	tvshows.setVisibility(StaticContextApplication.getStaticBoolean(R.bool.useTV) ? View.VISIBLE : View.GONE);
    	
    	Button camera= (Button)mFastMenuView.findViewById(R.id.menu_fast_menu_camera);
    	section= viewmodel.getSectionByUrl(Urls.SUBMIT);
    	camera.setTag(section);
    	camera.setOnClickListener(this);
    	camera.setVisibility(StaticContextApplication.getStaticBoolean(R.bool.useSubmit) ? View.VISIBLE : View.GONE);
    	
    	Button favorites= (Button)mFastMenuView.findViewById(R.id.menu_fast_menu_favorites);
    	section= viewmodel.getSectionByUrl(Urls.STORAGE);
    	favorites.setTag(section);
    	favorites.setOnClickListener(this);
    	favorites.setVisibility(StaticContextApplication.getStaticBoolean(R.bool.useFavorites) ? View.VISIBLE : View.GONE);
    	
    	Utils.setTypeface(weather, Utils.fontLight);
    	Utils.setTypeface(tvshows, Utils.fontLight);
    	Utils.setTypeface(camera, Utils.fontLight);
    	Utils.setTypeface(favorites, Utils.fontLight);

    	menuHeader.addView(mFastMenuView);
	}
	
	private Fragment findFragmentByTag(String tag)
	{
		FragmentManager fm= getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}
	
	public void closeMenu()
	{
		// Does nothing when the menu is already closed.
		if(mSlidingMenu.isMenuShowing())
		{
			mSlidingMenu.showContent();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The function button toggles the menu, and the clear button empties the search field. Any
		// other view with a Section tag opens that section.
		if(v.getId()== R.id.launch_function_button)
		{
			toggle();
		}
		else if(v.getId()== R.id.menu_search_item_clear_button)
		{
			clearSearch();
		}
		else if(v.getTag() instanceof Section)
		{
			Section section= (Section)v.getTag();
			startSectionActivityWith(section);
		}
	}

	public void startSectionActivityWith(Section section)
	{
        Intent intent= new Intent(this, SectionActivity.class);
        intent.putExtra(SectionActivity.EXTRA_SECTION, section);
        startActivity(intent);
	}

	private void clearSearch()
	{
    	EditText et= (EditText)mHeaderView.findViewById(R.id.menu_search_item_edittext);
    	// Setting empty text runs afterTextChanged with length 0, which pops the search fragment
    	// off the back stack.
    	et.setText("");
	}
	
	@Override
	public void onClose()
	{
		ViewUtils.hideKeyboard(this);
		if(mMenuListFragment.isEditMode())
		{
			mMenuListFragment.leaveEditMode();
		}
	}

	public void searchFor(String keyword)
	{
		// If the list is already showing, it searches in place. Otherwise the keyword is stored
		// and the list replaces the menu on the back stack, so a pop brings the menu back.
		if(mSearchListFragment.isAdded())
		{
			mSearchListFragment.searchFor(keyword);
		}
		else
		{
			mSearchListFragment.setKeyword(keyword);
			
    		FragmentManager fm= getSupportFragmentManager();
    		FragmentTransaction ft= fm.beginTransaction();
    		ft.addToBackStack(null);
    		ft.replace(R.id.menu_content_left, mSearchListFragment);
    		ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// The listener receives both key down and key up, so afterTextChanged can run twice; the
		// second call just replaces the queued search. The key is always consumed, and the search
		// still waits DELAY_SEARCH.
		if(keyCode== KeyEvent.KEYCODE_ENTER ||
				keyCode== KeyEvent.KEYCODE_SEARCH ||
				keyCode== KeyEvent.KEYCODE_DPAD_CENTER)
		{
			EditText editText= (EditText)v;
			afterTextChanged(editText.getText());
			return true;
		}
		
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable)
	{
		synchronized (mSearchHandler)
		{
			mSearchHandler.removeMessages(MESSAGE_SEARCH);
	
			// One or two characters only cancel the queued search. For example, "ab" does nothing,
			// and "abc" queues "abc" for 1000 ms; typing "abcd" within that time replaces it.
			if(editable.length()== 0)
			{
				FragmentManager fm= getSupportFragmentManager();
				fm.popBackStackImmediate();
			}
			else if(editable.length()>= 3)
			{
				// The message carries a String copy, since the Editable keeps changing after this
				// call.
				Message msg= Message.obtain(mSearchHandler, MESSAGE_SEARCH, editable.toString());
				mSearchHandler.sendMessageDelayed(msg, DELAY_SEARCH);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Other message codes return false so the Handler treats them as unhandled.
		if(msg.what== MESSAGE_SEARCH)
		{
			synchronized (mSearchHandler)
			{
				String keyword= (String)msg.obj;
				searchFor(keyword);
				return true;
			}
		}
		return false;
	}

	protected void changeMenuSelection(Section section)
	{
		// LaunchActivity calls this on each page change to highlight the matching entry in the
		// menu list.
		mMenuListFragment.changeCurrentSelection(section);
	}
}
