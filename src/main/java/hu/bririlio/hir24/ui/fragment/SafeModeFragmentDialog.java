/*
 * Shows a dialog with a switch that reads the safe-mode preference and writes it at once on each
 * toggle, plus a close button. An optional dismiss listener set from outside runs after the base
 * dismiss handling.
 */
package hu.bririlio.hir24.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;

public class SafeModeFragmentDialog extends BaseDialogFragment {

	private DialogInterface.OnDismissListener mOnDismissListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.safe_mode_dialog, container, false);

		CompoundButton safeModeSwitcher = (CompoundButton) contentView.findViewById(R.id.safe_mode_dialog_safemode_switcher);
		// Shows the stored state; set before the listener, so nothing is written here.
		safeModeSwitcher.setChecked(PreferencesHandler.isSafeMode());
		safeModeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle is saved straight away, so closing the dialog needs no save step.
				PreferencesHandler.setSafeMode(isChecked);
			}
		});
		
		Button closeButton = (Button) contentView.findViewById(R.id.safe_mode_dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike plain dismiss, this also works after the host has saved its instance
				// state.
				dismissAllowingStateLoss();
			}
		});
		
		return contentView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// The listener is optional; when it is null, only the base dismiss handling runs.
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}
}
