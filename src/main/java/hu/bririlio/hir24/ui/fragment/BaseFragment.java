/*
 * Fragment base that routes saved-state handling into two overridable hooks and loads remote
 * images unless safe mode is on. onCreate calls doRestoreInstanceState only when a saved bundle
 * exists, and onSaveInstanceState calls doSaveInstanceState, so subclasses handle state without
 * repeating the null checks. The safe-mode preference is read on each onResume and decides in
 * loadRemoteImage whether an image is hidden or fetched through the shared ImageLoader, which is
 * fetched on first use and dropped in onDestroy.
 */
package hu.bririlio.hir24.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.util.ViewUtils;

public abstract class BaseFragment extends Fragment {
	/**
	 * Cached on each resume, so a preference change takes effect when the fragment next resumes.
	 */
	private boolean mSafeModeState;
	
	protected ImageLoader mImageManager;
	
	/******************************************************************************
	 * Standard lifecycle methods *
	 ******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Runs inside onCreate, so anything a subclass's restore hook needs must exist before
			// super.onCreate is called.
			doRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mSafeModeState = PreferencesHandler.isSafeMode();
	}

	@Override
	public void onDestroy() {
		mImageManager = null;
		
		super.onDestroy();
	}

	protected void onPostDestroyView() {
		// Unbinds drawables from the fragment's root view; it is a hook for subclasses and is not
		// called from this class.
		View root = getView();

		ViewUtils.unbindDrawables(root);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/******************************************************************************
	 * State save methods *
	 ******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			doSaveInstanceState(outState);
		}
	}

	protected void doSaveInstanceState(Bundle outState) {
		// intentionally blank
	}

	protected void doRestoreInstanceState(Bundle savedInstanceState) {
		// intentionally blank
	}

	/**
	 * Uses the runtime class name, so each subclass gets its own name without overriding.
	 */
	public String getStackName() {
		return getClass().getName();
	}

	/******************************************************************************
	 * enhanced methods *
	 ******************************************************************************/

	public void onDisplayed() {
		// intentionally blank
	}

	/**
	 * Load remote picture
	 */
	protected void loadRemoteImage(ImageView imageView, String imageUrl) {
		// In safe mode the image is hidden and no request is made, so the row takes no space for
		// it.
		if (mSafeModeState) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			doLoadRemoteImage(imageView, imageUrl);
		}
	}

	/**
	 * Load remote picture
	 */
	protected void doLoadRemoteImage(ImageView imageView, String imageUrl) {
		// The ImageLoader singleton is fetched lazily here and released in onDestroy.
		if (mImageManager == null) {
			mImageManager = ImageLoader.getInstance();
		}
		mImageManager.displayImage(imageUrl, imageView);
	}
}
