package hu.bririlio.hir24.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. A locked pager changes pages only through
 * setCurrentItem, for example from a tab strip.
 */
public class LockableViewPager extends ViewPager {

	private boolean mLocked;

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns swiping off.
	 */
	public void lock() {
		mLocked = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A locked pager leaves every touch to its pages.
		return !mLocked && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !mLocked && super.onTouchEvent(event);
	}
}
