package hu.bririlio.hir24.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shades a button while it is pressed. The events are not consumed, so the view still gets its
 * clicks and check changes. One instance can serve any number of views.
 */
public class ShadingTouchListener implements View.OnTouchListener {

	/**
	 * The alpha of a pressed view.
	 */
	private static final float SHADED_ALPHA = 0.5F;

	private static final float NORMAL_ALPHA = 1.0F;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				view.setAlpha(SHADED_ALPHA);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				view.setAlpha(NORMAL_ALPHA);
				break;
			default:
				break;
		}
		return false;
	}
}
