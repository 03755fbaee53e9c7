/*
 * Side menu that lists sections in a drag-sort list and opens a chosen section or edits the order.
 * A tap on a title opens its section: static sections launch an activity named by their URL, and
 * the others are selected and handed to LaunchActivity. A long press on a title enters edit mode,
 * which shows the editor bar, enables dragging in the adapter and adds padding below the list;
 * save applies and stores the new order, while cancel only leaves. changeCurrentSelection keeps a
 * selection in mTempSection while the views do not exist and applies it on the next resume.
 * setAnimationTargetView must provide the editor bar before edit mode can be entered.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.ui.AnimationHub;
import hu.bririlio.hir24.ui.activity.LaunchActivity;
import hu.bririlio.hir24.ui.adapters.MenuListAdapter;
import hu.bririlio.hir24.util.Utils;

public class MenuListFragment extends BaseFragment implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Key of the nested bundle that holds the adapter's own saved state.
	 */
	private static final String STATE_DATA = "MenuListFragment::DataState";

	private DragSortListView mMenuListView;
	private MenuListAdapter mListAdapter;
	private DragSortController mDragController;

	private AnimationHub mMenuEditorAnimation;
	private View mRootView;

	/**
	 * Selection requested while the adapter or list view was missing, applied and cleared in
	 * onResume.
	 */
	private Section mTempSection;

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop in the same place is ignored; otherwise the dragged section is passed to
			// insert at the target position.
			if (from != to) {
				Section item = (Section) mListAdapter.getItem(from);

				mListAdapter.insert(item, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			mListAdapter.remove(mListAdapter.getItem(which));
		}
	};

	private static DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);

		controller.setDragHandleId(R.id.drag_handle);
		// Removing by swipe is turned off, so the remove listener is only reached if this setting
		// changes.
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);

		return controller;
	}

	public static String getFragmentTag() {
		return MenuListFragment.class.getName();
	}

	/******************************************************************************
	 * Standard lifecycle methods *
	 ******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is built before super.onCreate because that call runs
		// doRestoreInstanceState, which hands saved state to this adapter.
		mListAdapter = new MenuListAdapter();
		mListAdapter.attachMenuFragment(this);
		mListAdapter.setOnClickListener(this);
		mListAdapter.setOnLongClickListener(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.sortable_list, container, false);
		mMenuListView = (DragSortListView) mRootView.findViewById(R.id.listview);

		mMenuListView.setAdapter(mListAdapter);

		mDragController = buildController(mMenuListView);
		mMenuListView.setFloatViewManager(mDragController);
		mMenuListView.setOnTouchListener(mDragController);
		// Dragging starts disabled; setSortEnabled switches it on and off.
		mMenuListView.setDragEnabled(false);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mTempSection != null) {
			changeCurrentSelection(mTempSection);
			mTempSection = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMenuListView.setDropListener(onDrop);
		mMenuListView.setRemoveListener(onRemove);

		if (savedInstanceState != null) {
			// After recreation, the restored adapter may still report edit mode, so it re-enters
			// it; the editor bar and padding are not restored here.
			if (mListAdapter.isEditMode())
				mListAdapter.enterEditMode();
		}
	}

	@Override
	public void onDestroyView() {
		mDragController = null;
		mMenuListView = null;
		mRootView = null;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mListAdapter.destroy();
		mListAdapter = null;

		super.onDestroy();
	}

	/******************************************************************************
	 * State save methods *
	 ******************************************************************************/
	@Override
	protected void doRestoreInstanceState(Bundle savedInstanceState) {
		super.doRestoreInstanceState(savedInstanceState);

		// If no nested bundle was saved, the adapter receives null.
		Bundle state = savedInstanceState.getBundle(STATE_DATA);
		mListAdapter.restoreDataStateInstance(state);
	}

	@Override
	protected void doSaveInstanceState(Bundle outState) {
		super.doSaveInstanceState(outState);

		Bundle state = new Bundle();
		mListAdapter.saveDataStateInstance(state);
		outState.putBundle(STATE_DATA, state);
	}

	/**
	 * @param enabled
	 *            the list's sort property
	 */
	public void setSortEnabled(boolean enabled) {
		mMenuListView.setDragEnabled(enabled);
	}

	/******************************************************************************
	 * Launches inside Edit Mode methods *
	 ******************************************************************************/

	/**
	 * @return whether we are inside edit mode or sth else
	 */
	public boolean isEditMode() {
		return mListAdapter.isEditMode();
	}

	/**
	 * Tries to enter edit mode
	 */
	public void enterEditMode() {
		// The editor bar must have been set through setAnimationTargetView first.
		mMenuEditorAnimation.show(true);
		mListAdapter.enterEditMode();
		// Adds 40dp of bottom padding to the root while the editor bar is shown; leaveEditMode
		// sets it back to 0.
		mRootView.setPadding(0, 0, 0, Utils.getDipAsInt(40));

	}

	/**
	 * Tries to leave edit mode
	 */
	public void leaveEditMode() {
		mMenuEditorAnimation.hide(true);
		mListAdapter.leaveEditMode();
		mRootView.setPadding(0, 0, 0, Utils.getDipAsInt(0));
	}

	/******************************************************************************
	 * Listener methods *
	 ******************************************************************************/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_list_item_title) {
			// Invoked when a section title is clicked; the tag holds its position
			Integer tag = (Integer) v.getTag();
			if (tag != null) {
				openItem(tag);
			}
		} else if (v.getId() == R.id.menu_editor_layout_cancel) {
			// Cancel and save act only while the editor bar is shown, so a tap during any other
			// state is ignored.
			if (mMenuEditorAnimation.isShown()) {
				leaveEditMode();
			}
		} else if (v.getId() == R.id.menu_editor_layout_save) {
			if (mMenuEditorAnimation.isShown()) {
				// The edited order is applied and stored before edit mode ends.
				saveExistingData();
				leaveEditMode();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		if (v.getId() == R.id.menu_list_item_title) {
			if (!isEditMode()) {
				enterEditMode();
				// Returning true consumes the long press, so a tap is not also handled; in edit
				// mode it returns false.
				result = true;
			}
		}
		return result;
	}
	
	private void openItem(int pos) {
		Section section = (Section) mListAdapter.getItem(pos);
		openSection(section);
	}
	
	public void openSection(Section section) {
		LaunchActivity activity = (LaunchActivity) getActivity();
		// For a static section, url.url is read as an activity class name; if no such class
		// exists, the error is printed and nothing opens.
		if (section.isStatic) {
			// Static section clicked
			try {
				Intent intent = new Intent(activity,
						Class.forName(section.url.url));
				activity.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			// Tapping the section that is already selected only closes the menu.
			if (section.equals(mListAdapter.getSelected())) {
				activity.closeMenu();
			} else {
				mListAdapter.select(section);
				mListAdapter.notifyDataSetChanged();
				activity.selectSection(section);
			}
		}
	}

	private void saveExistingData() {
		// The adapter applies its edited list first, then the shared section model stores the
		// section list.
		mListAdapter.applyNewData();

		AppData appdata = AppData.getInstance();
		SectionViewModel sectionsModel = appdata.getSectionsModel();
		sectionsModel.storeSectionList();
	}

	// Sets the editor bar that is animated in and out in edit mode.
	public void setAnimationTargetView(LinearLayout menuEditorLayout) {
		// The bar is hidden at once and shown only when edit mode is entered.
		menuEditorLayout.setVisibility(View.GONE);
		if (mMenuEditorAnimation == null) {
			mMenuEditorAnimation = new AnimationHub();
		}
		mMenuEditorAnimation.setTargetView(menuEditorLayout);
	}

	/**
	 * @param s
	 *            The current selected Section.
	 */
	public void changeCurrentSelection(Section s) {
		// Before onCreateView or after onDestroyView the list view is null, so the section is kept
		// and applied in onResume.
		if (mListAdapter != null && mMenuListView != null) {
			mListAdapter.select(s);
			mListAdapter.notifyDataSetChanged();
			int pos = mListAdapter.indexOf(s);
			mMenuListView.smoothScrollToPosition(pos);

		} else {
			this.mTempSection = s;
		}

	}
}
