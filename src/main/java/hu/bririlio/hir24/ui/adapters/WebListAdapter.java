/*
 * Base list adapter that shows a paged list of entities held in a WebListItem view model and
 * appends a shared "loading more" row to the last visible item. getView creates or reuses a row
 * through the subclass hooks newView and bindView, then calls bindLoadView on the last position
 * unless updates are locked. addAll merges incoming pages into the model: entities it already
 * holds are updated in place, new ones are inserted, and any growth unlocks updates. Every
 * data-change notification first detaches the loading row so it can be attached to a row again.
 * Rows are shown only while the adapter is active.
 */
package hu.bririlio.hir24.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bririlio.hir24.AbstractAdapter;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Entity;
import hu.bririlio.hir24.model.IViewModel;
import hu.bririlio.hir24.util.AnimationUtils;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

import java.util.List;

public abstract class WebListAdapter<T extends Entity> extends AbstractAdapter {
	protected interface WebListItem<E extends Entity> extends IViewModel<E> {

		void destroy();

	}

	protected LayoutInflater mInflater;

	/**
	 * Set by lockUpdates and cleared by unlockUpdates, resetState or an addAll that grew the list;
	 * while set, no loading row is attached to the last item.
	 */
	private boolean mLock;
	protected WebListItem<T> mItem;

	/**
	 * A single loading row shared by the whole adapter, with a rotating progress image and paging
	 * text; it can sit in only one parent at a time.
	 */
	protected View mLoadView;

	/**
	 * Starts false, so the constructor's setActive(true) counts as a change and triggers a
	 * notification.
	 */
	private boolean mActive;

	/******************************************************************************
	 * Constructor *
	 ******************************************************************************/
	public WebListAdapter() {
		// The inflater is bound to whichever activity is current when the adapter is built, so a
		// later layout is inflated with that activity's context.
		final Activity activity = StaticContextApplication.getCurrentActivity();
		mInflater = LayoutInflater.from(activity);

		// Inflated with no parent because bindLoadView attaches it to a row later.
		mLoadView = mInflater.inflate(R.layout.more_list_item, null);

		AnimationUtils.setRotationAnimation(mLoadView.findViewById(R.id.more_list_item_progress));
		
		TextView loadingText = (TextView) mLoadView.findViewById(R.id.more_list_item_text);
		loadingText.setText(R.string.pagingArticlesText);
		
		ImageView progressImage = (ImageView) mLoadView.findViewById(R.id.more_list_item_progress);
		progressImage.startAnimation(android.view.animation.AnimationUtils.loadAnimation(mInflater.getContext(), R.anim.refresh));
		
		Utils.setTypeface(loadingText, Utils.fontThin);

		setActive(true);
	}

	/**
	 * Releases the view model and drops the inflater and loading row; the inflate helper and
	 * getLayoutInflater depend on the inflater dropped here.
	 */
	public void destroy() {
		if (mItem != null) {
			mItem.destroy();
			mItem = null;
		}

		mInflater = null;
		mLoadView = null;
	}

	@Override
	public int getCount() {
		// Reports 0 while inactive or when no model is set, so the list draws no rows even when
		// the model holds data.
		return isActive() ? (mItem != null ? mItem.getCount() : 0) : 0;
	}

	public int getLastPosition() {
		return mItem.getCount() - 1;
	}

	@Override
	public boolean isEmpty() {
		// Unlike getCount, this ignores the active flag and is false when no model is set, so an
		// inactive adapter with data is not reported as empty.
		return mItem != null && mItem.getCount() == 0;
	}

	@Override
	public Object getItem(int position) {
		// Only 0 to count-1 are valid; any other position raises IllegalArgumentException instead
		// of reaching the model.
		if (position > -1 && position < mItem.getCount()) {
			return mItem.getItemAt(position);
		} else {
			throw new IllegalArgumentException("WHAT THE FUCK ARE YOU DOING?!");
		}
	}

	public void filter(String filter) {
		// intentionally blank
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void resetState() {
		mLock = false;
	}

	/**
	 * Subclasses can override this to force a fresh row, for example when the recycled row has a
	 * different layout for that position.
	 */
	protected boolean isNewViewNeeded(View convertView, int position) {
		return convertView == null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isNewViewNeeded(convertView, position)) {
			convertView = newView(position, parent);
		}
		bindView(convertView, position);
		// The loading row goes only on the last model position; for a model of 5 items that is
		// position 4.
		if (position == getLastPosition() && !mLock) {
			bindLoadView(convertView, position, mLoadView);
		}
		return convertView;
	}

	protected abstract void bindLoadView(View convertView, int position, View loadView);

	protected abstract void bindView(View itemView, int position);

	protected abstract View newView(int position, ViewGroup parent);

	public void addAll(List<T> items, boolean refresh) {
		addAll(mItem.getCount(), items, refresh);
	}

	/**
	 * Example: the model holds [A,B] and items is [B,C] at position 0; B's data is copied into the
	 * held B, B is removed from items, then C is inserted, giving [C,A,B], and since the count
	 * rose from 2 to 3, updates are unlocked.
	 */
	public void addAll(int position, List<T> items, boolean refresh) {
		int lastCount = mItem.getCount();
		int size = items == null ? 0 : items.size();

		for (int i = 0; i < size; i++) {
			T article = items.get(i);
			if (mItem.contains(article)) {
				int index = mItem.indexOf(article);
				T oldArticle = mItem.getItemAt(index);
				oldArticle.updateData(article);
				// Removing from the caller's list shifts later entries down, so size and i are
				// stepped back to re-check the same index; the caller ends up holding only the new
				// entities.
				items.remove(article);
				size--;
				i--;
			}
		}

		if (items != null && !items.isEmpty()) {
			mItem.addAll(position, items);
		}

		// A page that brought only duplicates leaves the count unchanged and keeps any lock in
		// place.
		if (lastCount < mItem.getCount()) {
			unlockUpdates();
		}
		
		notifyDataSetChanged();
	}

	public boolean isLocked() {
		return mLock;
	}

	public void lockUpdates() {
		mLock = true;
	}

	public void unlockUpdates() {
		mLock = false;
	}
	
	public boolean isActive() {
		synchronized (this) {
			return mActive;
		}
	}
	
	public void setActive(boolean active) {
		synchronized (this) {
			// Notifies only on a real change, so repeated calls with the same value do not redraw
			// the list.
			if (mActive != active) {
				mActive = active;
				
				notifyDataSetChanged();				
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Detaching first lets the next getView attach the loading row to whichever row is now
		// last.
		ViewUtils.removeParent(mLoadView);
		
		super.notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	// ViewMethods
	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	protected View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		return mInflater.inflate(resource, root, attachToRoot);
	}

	// StateInstance
	public void restoreDataStateInstance(Bundle savedState) {
		// intentionally blank
	}

	public void saveDataStateInstance(Bundle bundle) {
		// intentionally blank

	}
}
