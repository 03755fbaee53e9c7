// Stand-in for com.slidinglayer.SlidingLayer (SlidingLayer library, not served in this package; the
// app also passes stick-to value -6, which released versions lack): a FrameLayout layer that
// slides in over its parent from one side and out again. Closed, the layer is shifted a full width
// out to its side (so it neither shows nor takes touches); open, it lies in place and takes the
// touches on it. The side is STICK_TO_RIGHT (-1, the default) or STICK_TO_LEFT (-2); any other
// stick-to value (such as -6) keeps the side used so far. openLayer/closeLayer(true) slide over
// ANIMATION_MS, (false) jump. OnInteractListener hears onOpen/onClose when a change starts and
// onOpened/onClosed when it is done.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;

    static final int ANIMATION_MS = 300;

    public interface OnInteractListener {
        void onOpen();

        void onOpened();

        void onClose();

        void onClosed();
    }

    private int mSide = STICK_TO_RIGHT;
    private boolean mOpened;
    private boolean mSliding;
    private OnInteractListener mListener;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches on the open layer stay with it instead of reaching the views below.
        setClickable(true);
        setTranslationX(closedTranslation());
    }

    public void setStickTo(int stickTo) {
        if (stickTo == STICK_TO_RIGHT || stickTo == STICK_TO_LEFT) {
            mSide = stickTo;
        }
        if (!mOpened && !mSliding) {
            setTranslationX(closedTranslation());
        }
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnim) {
        if (mOpened) {
            return;
        }
        mOpened = true;
        if (mListener != null) {
            mListener.onOpen();
        }
        slideTo(0f, smoothAnim, true);
    }

    public void closeLayer(boolean smoothAnim) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        if (mListener != null) {
            mListener.onClose();
        }
        slideTo(closedTranslation(), smoothAnim, false);
    }

    private float closedTranslation() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return mSide == STICK_TO_LEFT ? -width : width;
    }

    private void slideTo(float translation, boolean smooth, final boolean opened) {
        animate().cancel();
        Runnable done = new Runnable() {
            @Override
            public void run() {
                mSliding = false;
                if (mListener != null && mOpened == opened) {
                    if (opened) {
                        mListener.onOpened();
                    } else {
                        mListener.onClosed();
                    }
                }
            }
        };
        if (smooth) {
            mSliding = true;
            animate().translationX(translation).setDuration(ANIMATION_MS).withEndAction(done);
        } else {
            setTranslationX(translation);
            done.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mOpened && !mSliding) {
            setTranslationX(closedTranslation());
        }
    }
}
