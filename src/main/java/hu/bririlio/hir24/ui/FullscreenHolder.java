package hu.bririlio.hir24.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The black container of a web view's fullscreen custom view, laid over the whole window. It takes
 * every touch its child leaves, so none reaches the screen below.
 */
public class FullscreenHolder extends FrameLayout {

	public FullscreenHolder(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
