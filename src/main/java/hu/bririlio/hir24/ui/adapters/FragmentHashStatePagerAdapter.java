package hu.bririlio.hir24.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import hu.bririlio.hir24.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment pager adapter that, like FragmentStatePagerAdapter, keeps only the fragments of the
 * pages the pager holds and saves the state of the others. The states are kept by the fragments'
 * {@link BaseFragment#getStackName()} instead of by position, and a live fragment moves with its
 * name when the data is reordered, so a page keeps its state wherever its item goes.
 * Subclasses create the fragments in {@link #getItem(int)}; these must be {@link BaseFragment}s.
 */
public abstract class FragmentHashStatePagerAdapter extends PagerAdapter {

	private static final String KEY_STATES = "states";

	/**
	 * Prefix of the keys of the live fragments in the saved state, followed by the position.
	 */
	private static final String KEY_FRAGMENT_PREFIX = "f";

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;

	/**
	 * The live fragments by position; null where the pager holds no page.
	 */
	private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

	/**
	 * The saved states of destroyed pages by stack name.
	 */
	private HashMap<String, Fragment.SavedState> mSavedState = new HashMap<String, Fragment.SavedState>();

	private Fragment mCurrentPrimaryItem;

	public FragmentHashStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * Creates the fragment of a page. It is also called to learn the stack name of a position, so
	 * it must only create the fragment, and the fragment must answer getStackName() right away.
	 *
	 * @param position the position
	 * @return a new {@link BaseFragment}
	 */
	public abstract Fragment getItem(int position);

	/**
	 * Returns the live fragment of a page.
	 *
	 * @param position the position
	 * @return the fragment, or null if the pager holds no page there
	 */
	public BaseFragment getFragment(int position) {
		return position < mFragments.size() ? mFragments.get(position) : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager may ask again for a page it already holds.
		BaseFragment fragment = getFragment(position);
		if (fragment != null) {
			return fragment;
		}

		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}

		fragment = (BaseFragment) getItem(position);
		Fragment.SavedState savedState = mSavedState.get(fragment.getStackName());
		if (savedState != null) {
			fragment.setInitialSavedState(savedState);
		}
		while (mFragments.size() <= position) {
			mFragments.add(null);
		}
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		BaseFragment fragment = (BaseFragment) object;

		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}

		// The name is taken now: a fragment may not answer getStackName() once it is destroyed. A
		// fragment that was never added keeps the state it was created with.
		if (fragment.isAdded()) {
			mSavedState.put(fragment.getStackName(), mFragmentManager.saveFragmentInstanceState(fragment));
		}
		// Looked up by the object: after notifyDataSetChanged the pager passes the old position.
		int index = mFragments.indexOf(fragment);
		if (index >= 0) {
			mFragments.set(index, null);
		}
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/**
	 * Moves the live fragments to the new positions of their stack names before the pager asks
	 * {@link #getItemPosition(Object)}. A fragment whose name is gone is dropped; the pager then
	 * destroys it and its state is kept for its name.
	 */
	@Override
	public void notifyDataSetChanged() {
		Map<String, BaseFragment> liveFragments = new HashMap<String, BaseFragment>();
		for (BaseFragment fragment : mFragments) {
			if (fragment != null) {
				liveFragments.put(fragment.getStackName(), fragment);
			}
		}

		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		int count = getCount();
		// Stops once every live fragment has its place, so without live fragments no item is
		// created.
		for (int i = 0; i < count && !liveFragments.isEmpty(); i++) {
			String name = ((BaseFragment) getItem(i)).getStackName();
			fragments.add(liveFragments.remove(name));
		}
		mFragments = fragments;

		super.notifyDataSetChanged();
	}

	/**
	 * @return the position the fragment was moved to by {@link #notifyDataSetChanged()}, or
	 * POSITION_NONE if its item is gone
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = mFragments.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (!mSavedState.isEmpty()) {
			state = new Bundle();
			Bundle states = new Bundle();
			for (Map.Entry<String, Fragment.SavedState> entry : mSavedState.entrySet()) {
				states.putParcelable(entry.getKey(), entry.getValue());
			}
			state.putBundle(KEY_STATES, states);
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			if (fragment != null && fragment.isAdded()) {
				if (state == null) {
					state = new Bundle();
				}
				mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			mSavedState.clear();
			mFragments.clear();

			Bundle states = bundle.getBundle(KEY_STATES);
			if (states != null) {
				for (String name : states.keySet()) {
					mSavedState.put(name, (Fragment.SavedState) states.getParcelable(name));
				}
			}

			// The fragments themselves were restored by the FragmentManager; only their positions
			// are read here.
			for (String key : bundle.keySet()) {
				if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
					int index = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
					BaseFragment fragment = (BaseFragment) mFragmentManager.getFragment(bundle, key);
					if (fragment != null) {
						while (mFragments.size() <= index) {
							mFragments.add(null);
						}
						fragment.setMenuVisibility(false);
						mFragments.set(index, fragment);
					}
				}
			}
		}
	}
}
