/*
 * Backs the side menu list of sections, where each row shows a title, a check box for showing the
 * section, a radio button for the home section and a drag handle. The adapter follows the shared
 * sections model and rebuilds its own list of copied sections whenever the model changes or edit
 * mode is toggled. Normal mode lists the checked sections, and edit mode lists every non-static
 * one so it can be checked, made home or dragged. Check box edits stay on the copies until
 * applyNewData hands the list back, while a new home is saved at once. destroy() must be called to
 * unregister from the model.
 */
package hu.bririlio.hir24.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.bririlio.hir24.AbstractAdapter;
import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.model.OnChangeListener;
import hu.bririlio.hir24.model.SectionViewModel;
import hu.bririlio.hir24.ui.fragment.MenuListFragment;
import hu.bririlio.hir24.util.ArrayUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends AbstractAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle keys used by saveDataStateInstance and restoreDataStateInstance.
     */
    private final static String STATE_SELECTION = "MenuListAdapter::SelectionState";
    private final static String STATE_EDITMODE = "MenuListAdapter::EditMode";

    private MenuListFragment mMenuFragment;
    private List<Section> mItemList = new ArrayList<Section>();

    /**
     * Starts as the model's home section, and bindView highlights the row equal to it.
     */
    private Section mSelectedSection;
    private boolean mEditMode;
    private SectionsChangedListener mSectionsChangedListener = new SectionsChangedListener();

    public MenuListAdapter() {
        AppData appdata = AppData.getInstance();
        SectionViewModel viewmodel = appdata.getSectionsModel();
        // The list stays empty until the model reports a change or edit mode is toggled, because
        // the constructor does not fill mItemList.
        viewmodel.addChangeListener(mSectionsChangedListener);
        mSelectedSection = viewmodel.getHomeSection();
    }

    public void attachMenuFragment(MenuListFragment menuFragment) {
        mMenuFragment = menuFragment;
    }

    public void detachMenuFragment() {
        mMenuFragment = null;
    }

    /**
     * Stops following the sections model, so the shared model no longer holds this adapter.
     */
    public void destroy() {
        AppData.getInstance().getSectionsModel().removeChangeListener(mSectionsChangedListener);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position rather than the section, so after insert moves a section its
        // id changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private View newView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Inflation uses the current activity's inflater, so a foreground activity must exist when
        // rows are created.
        Activity activity = StaticContextApplication.getCurrentActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.menu_list_item, parent, false);
        // bindView reads this holder back from the tag of recycled rows, so the tag must be set on
        // every new row.
        view.setTag(holder);
        holder.checkView = (CompoundButton) view.findViewById(R.id.menu_list_item_checkmark);
        holder.titleView = (TextView) view.findViewById(R.id.menu_list_item_title);
        holder.homeView = (CompoundButton) view.findViewById(R.id.menu_list_item_home);
        holder.grabView = (ImageButton) view.findViewById(R.id.drag_handle);

        // bindView tags the title with its row position, so these shared listeners can tell which
        // row was tapped.
        holder.titleView.setOnClickListener(mClickListener);
        holder.titleView.setOnLongClickListener(mLongClickListener);
        Utils.setTypeface(holder.titleView, Utils.fontLight);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder and listeners, and only new rows are inflated.
        if (convertView == null) {
            convertView = newView(position, convertView, parent);
        }
        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View convertView) {
        int resid = R.color.menuTextColor;
        Section item = (Section) getItem(position);
        // This uses equals rather than identity because the list holds copies, and the selection
        // may be the model's instance or a restored one.
        if (item.equals(mSelectedSection)) {
            resid = R.color.menuActiveTextColor;
        }
        int textColor = StaticContextApplication.getStaticColor(resid);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.titleView.setTextColor(textColor);
        holder.titleView.setText(item.title);
        holder.titleView.setTag(position);
        // The home and check buttons work only in edit mode, and they carry the section copy as
        // their tag so onCheckedChanged knows which copy to change.
        holder.homeView.setEnabled(mEditMode);
        holder.homeView.setTag(item);
        holder.checkView.setEnabled(mEditMode);
        holder.checkView.setTag(item);
        setCompoundButtonState(holder.homeView, SectionViewModel.isHomeSection(item));
        setCompoundButtonState(holder.checkView, item.checked);
        // Title taps and long taps are turned off while editing, so a tap cannot switch sections
        // mid-edit.
        holder.titleView.setClickable(!mEditMode);
        holder.titleView.setLongClickable(!mEditMode);
        holder.grabView.setClickable(mEditMode == false);
    }

    /**
     * The listener is detached while the state is set, so binding a recycled row does not fire
     * onCheckedChanged and write the old row's state into the new section.
     */
    private void setCompoundButtonState(CompoundButton button, boolean checked) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }



    public Section getSelected() {
        return mSelectedSection;
    }

    public void select(Section selectedSection) {
        mSelectedSection = selectedSection;
    }

    public void select(int position) {
        // The position indexes the current filtered list, so an out-of-range value throws.
        mSelectedSection = mItemList.get(position);
    }

    public void restoreDataStateInstance(Bundle savedInstanceState) {
        // Only the selection and the flag are restored here, and the rows are refilled by the next
        // model change or edit mode call.
        mSelectedSection = (Section) savedInstanceState.getSerializable(STATE_SELECTION);
        mEditMode = savedInstanceState.getBoolean(STATE_EDITMODE);

    }

    public void saveDataStateInstance(Bundle outState) {
        outState.putSerializable(STATE_SELECTION, mSelectedSection);
        outState.putBoolean(STATE_EDITMODE, mEditMode);
    }

    /* ========================= Drag'n'Drop ========================= */
    public void remove(Object object) {
        // Removes by equals and redraws.
        mItemList.remove(object);
        notifyDataSetChanged();
    }

    public void insert(Object object, int index) {
        // The item is removed first so a drop moves it rather than duplicating it, and the index
        // then applies to the shortened list. For example, insert(A, 2) on [A, B, C] gives [B, C]
        // and then [B, C, A].
        if (mItemList.contains(object)) {
            mItemList.remove(object);
        }
        mItemList.add(index, (Section) object);

        notifyDataSetChanged();
    }

    public int indexOf(Section entity) {
        return mItemList.indexOf(entity);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Section section = (Section) button.getTag();
        if (button instanceof RadioButton) {
            // set new home
            SectionViewModel.saveHomeSection(section);
            notifyDataSetChanged();
            // The home was saved anyway, so the user is only warned that it is hidden.
            if (section.checked == false) { // home is hidden
                ViewUtils.showSimpleDialog(R.string.dialogHideHomeTitle, R.string.dialogHidedHomeText);
            }
        } else {
            section.checked = isChecked;
            checkStates(section);
        }
    }

    /**
     * The scan stops at the first checked section, and i reaches count only if none is checked.
     * For example, if A is the only checked section and the user clears it, no section is found, A
     * is flipped back to checked and redrawn, and the dialog explains why.
     */
    private void checkStates(Section section) {
        int i = 0;
        int count = mItemList.size();
        for (; i < count; i++) {
            Section s = mItemList.get(i);
            if (s.checked == true) {
                break;
            }
        }
        if (i == count) { // no section left checked: undo and warn
            section.checked = !section.checked;
            notifyDataSetChanged();
            // dialog
            ViewUtils.showSimpleDialog(R.string.dialogLastCheckTitle, R.string.dialogLastCheckText);

        } else if (SectionViewModel.isHomeSection(section) && section.checked == false) {
            // its a home so dialog
            ViewUtils.showSimpleDialog(R.string.dialogHideHomeTitle, R.string.dialogHideHomeText);
        }
    }

    /**
     * Caches a row's views so bindView can skip findViewById on recycled rows.
     */
    private static class ViewHolder {
        public TextView titleView;
        public CompoundButton checkView;
        public CompoundButton homeView;
        public ImageButton grabView;

    }

    private class SectionsChangedListener implements OnChangeListener<SectionViewModel> {

        @Override
        public void onCollectionChanged(SectionViewModel sender) {
            // The rebuild always uses the normal-mode filter, whatever mEditMode holds, and
            // replaces the copies edited so far.
            collectItemsWithState(false);
            notifyDataSetChanged();
        }

    }

    /* === EDIT === */

    public boolean isEditMode() {
        return mEditMode;
    }

    public void enterEditMode() {
        editModeChanged(true);
    }

    public void leaveEditMode() {
        editModeChanged(false);
    }

    /**
     * The fragment must be attached before this is called, because its sort switch is updated
     * first and the list is then rebuilt with the matching filter.
     */
    private void editModeChanged(boolean editable) {
        mEditMode = editable;
        mMenuFragment.setSortEnabled(editable);
        collectItemsWithState(editable);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds mItemList from the model, skipping header sections and filtering by mode and safe
     * mode. isChecked applies only outside edit mode and isNotStatic only in edit mode. For
     * example, in safe mode while editing, a non-static section with visibleInSafeMode false is
     * skipped, and outside edit mode a checked static section stays in safe mode.
     */
    private void collectItemsWithState(boolean editable) {
        boolean safeModeState = PreferencesHandler.isSafeMode();
        AppData appdata = AppData.getInstance();
        SectionViewModel sectionsModel = appdata.getSectionsModel();
        mItemList.clear();
        int count = sectionsModel.getCount();
        for (int i = 0; i < count; i++) {
            Section section = sectionsModel.getItemAt(i);
            boolean isChecked = !editable && section.checked;
            boolean isNotStatic = editable && !section.isStatic;
            boolean isCheckedInSafeMode;
            if (isChecked && (section.visibleInSafeMode || section.isStatic)) {
                isCheckedInSafeMode = true;
            } else {
                isCheckedInSafeMode = false;
            }
            boolean isNotStaticInSafeMode = isNotStatic && section.visibleInSafeMode;
            boolean isInHeader = ArrayUtils.contains(SectionViewModel.HEADER_URLS, section.url);
            // A section is kept only if it is not a header and, without safe mode, is editable or
            // checked, or, in safe mode, is checked and allowed in safe mode or editable and
            // allowed in safe mode.
            if (isInHeader || !((safeModeState == false && (isNotStatic || isChecked)) || (safeModeState == true && (isCheckedInSafeMode || isNotStaticInSafeMode)))) {
                continue;
            }
            // copy the section's data into a new section and add it to the list
            Section copy = new Section();
            copy.copyData(section);
            mItemList.add(copy);
        }
    }

    public void applyNewData() {
        AppData appdata = AppData.getInstance();
        SectionViewModel sectionsModel = appdata.getSectionsModel();
        // Passes the copies in their current order with their check flags, so drag order and
        // visibility edits take effect only here.
        sectionsModel.applySectionChanges(mItemList);
    }

}
