// Stand-in for com.slidingmenu.lib.SlidingMenu (SlidingMenu library, not served in this package):
// a FrameLayout with the menu ("behind" view) under the content ("above" view). Open: the menu is
// visible and the content is shifted right so that only behindOffset of it stays on screen.
// Closed: the menu is GONE and the content is in place. With sliding enabled, a rightward drag
// that starts on the content's left margin (or anywhere, if the touch mode is not MARGIN) pulls
// the content along and opens the menu when released past half way; while open, a tap or a
// leftward drag on the content closes it. Only the menu on the LEFT is provided.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left of the content. */
    public static final int LEFT = 0;
    /** A drag opens the menu only when it starts on the content's left margin. */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private static final int MARGIN_DP = 48;

    private View mBehind;
    private View mContent;
    private boolean mOpen;
    private boolean mSlidingEnabled = true;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mShadowWidth;
    private Drawable mShadow;
    private final Paint mFadePaint = new Paint();
    private OnOpenedListener mOpenedListener;
    private OnCloseListener mCloseListener;

    private final int mTouchSlop;
    private final int mMarginPx;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mTracking;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginPx = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mFadePaint.setColor(Color.BLACK);
    }

    /** Puts the menu view under the content (replacing an earlier one); it stays hidden until opened. */
    public void setMenu(View menu) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = menu;
        mBehind.setVisibility(mOpen ? VISIBLE : GONE);
        addView(mBehind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the content view above the menu (replacing an earlier one). */
    public void setContent(View content) {
        int index = mBehind != null ? 1 : 0;
        if (mContent != null) {
            index = indexOfChild(mContent);
            removeView(mContent);
        }
        mContent = content;
        addView(mContent, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset(mOpen ? behindWidth() : 0);
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("Only SlidingMenu.LEFT is provided, got " + mode);
        }
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
        if (!enabled && mDragging) {
            settle(mOpen);
        }
    }

    /** How much of the content stays visible at the right while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How much the half-covered menu is darkened while sliding: 0 none, 1 black when closed. */
    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalArgumentException("The fade degree must be between 0 and 1");
        }
        mFadeDegree = degree;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** The drawable drawn along the content's left edge while the menu shows. */
    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void showContent() {
        settle(false);
    }

    public void toggle() {
        settle(!mOpen);
    }

    private void settle(boolean open) {
        mDragging = false;
        mTracking = false;
        boolean wasOpen = mOpen;
        mOpen = open;
        applyOffset(open ? behindWidth() : 0);
        if (open && !wasOpen && mOpenedListener != null) {
            mOpenedListener.onOpened();
        } else if (!open && wasOpen && mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float currentOffset() {
        return mContent == null ? 0 : mContent.getTranslationX();
    }

    private void applyOffset(float offset) {
        if (mBehind != null) {
            int visibility = (mOpen || offset > 0) ? VISIBLE : GONE;
            if (mBehind.getVisibility() != visibility) {
                mBehind.setVisibility(visibility);
            }
        }
        if (mContent != null) {
            mContent.setTranslationX(offset);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mBehind != null && mBehind.getVisibility() != GONE) {
            int width = Math.max(0, getMeasuredWidth() - mBehindOffset);
            mBehind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mDragging && mContent != null) {
            // The open offset depends on the width, known only now.
            mContent.setTranslationX(mOpen ? behindWidth() : 0);
        }
    }

    /**
     * Views added with RelativeLayout parameters (MenuActivity's editor bar) keep their size and
     * margins; ALIGN_PARENT_BOTTOM becomes bottom gravity.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LayoutParams lp = p instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
        if (p instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) p).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
            lp.gravity = Gravity.BOTTOM;
        }
        return lp;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float offset = currentOffset();
        if (child == mContent && mShadow != null && mShadowWidth > 0 && offset > 0) {
            int right = mContent.getLeft() + (int) offset;
            mShadow.setBounds(right - mShadowWidth, mContent.getTop(), right, mContent.getBottom());
            mShadow.draw(canvas);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mBehind && mFadeDegree > 0 && offset > 0) {
            int width = behindWidth();
            float covered = width > 0 ? 1f - Math.min(1f, offset / width) : 0f;
            int alpha = (int) (mFadeDegree * covered * 255);
            if (alpha > 0) {
                mFadePaint.setAlpha(alpha);
                canvas.drawRect(mBehind.getLeft(), mBehind.getTop(), mBehind.getLeft() + offset,
                        mBehind.getBottom(), mFadePaint);
            }
        }
        return more;
    }

    private boolean canStartAt(float x) {
        if (mOpen) {
            return x >= behindWidth();
        }
        return mTouchModeAbove != TOUCHMODE_MARGIN || x <= mMarginPx;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = currentOffset();
                mTracking = canStartAt(mDownX);
                mDragging = false;
                // While open, touches on the content belong to the menu (a tap closes it).
                return mOpen && mTracking;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mDragging = true;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = currentOffset();
                mTracking = canStartAt(mDownX);
                mDragging = false;
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    float offset = Math.max(0, Math.min(behindWidth(), mStartOffset + dx));
                    applyOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                if (mDragging) {
                    settle(currentOffset() > behindWidth() / 2f);
                } else if (mOpen) {
                    settle(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle(mOpen);
                }
                mTracking = false;
                return true;
            default:
                return mTracking;
        }
    }
}
