/*
 * Dialog fragment base that applies the app's dialog theme and gives subclasses a back-key hook;
 * instances are created by class name through instantiate.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import hu.bririlio.hir24.R;

public abstract class BaseDialogFragment extends DialogFragment {
	static final String TAG = BaseDialogFragment.class.getName();

	public static BaseDialogFragment instantiate(Context context, Class<? extends BaseDialogFragment> clazz) {
		// Fragment.instantiate builds the class through its public no-argument constructor, so
		// each subclass needs one.
		return (BaseDialogFragment) Fragment.instantiate(context, clazz.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
	}


	public boolean onBackKeyDown() {
		// Returning false tells the caller the back key was not handled here; subclasses return
		// true to consume it.
		return false;// default action was not performed
	}
}
