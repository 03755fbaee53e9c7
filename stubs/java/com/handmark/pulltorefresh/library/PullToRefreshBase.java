// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh library,
// not served in this package): a vertical LinearLayout holding a header (spinner + label, GONE when
// idle) above the refreshable view. No row is added to the refreshable view itself.
// A downward drag that starts while the view is at its top shows the header ("pull" label); once
// the finger has travelled PULL_THRESHOLD_DP the label says "release", and releasing there starts
// refreshing: the header shows the spinner and the "refreshing" label, isRefreshing() is true and
// OnRefreshListener.onRefresh is called. onRefreshComplete() hides the header again. Mode.DISABLED
// turns the gesture off. Labels are the app's pull_to_refresh_*_label strings when present.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Finger travel (in dp) a pull needs to start a refresh when released. */
    static final int PULL_THRESHOLD_DP = 80;

    public enum Mode {
        /** No pull gesture. */
        DISABLED,
        /** Pull down from the top of the view (the default). */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final Header mHeader;
    private final int mTouchSlop;
    private final int mThresholdPx;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mShowIndicator = true;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;

    private float mDownX;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThresholdPx = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mHeader = new Header(context);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        if (mode == Mode.DISABLED && mPulling) {
            endPull(false);
        }
    }

    /** Only recorded: this stand-in draws no edge indicator. */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.show(Header.IDLE);
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull()) {
                    mPulling = true;
                    mHeader.show(Header.PULL);
                }
                return mPulling;
            default:
                return mPulling;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list).
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mPulling && dy > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                if (mPulling) {
                    mHeader.show(dy >= mThresholdPx ? Header.RELEASE : Header.PULL);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    endPull(ev.getY() - mDownY >= mThresholdPx);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    endPull(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void endPull(boolean refresh) {
        mPulling = false;
        if (refresh) {
            mRefreshing = true;
            mHeader.show(Header.REFRESHING);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            }
        } else {
            mHeader.show(Header.IDLE);
        }
    }

    /** The header: a spinner (while refreshing) and a label. */
    private static final class Header extends LinearLayout implements ILoadingLayout {
        static final int IDLE = 0;
        static final int PULL = 1;
        static final int RELEASE = 2;
        static final int REFRESHING = 3;

        private final ProgressBar mSpinner;
        private final TextView mLabel;

        Header(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            mSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mSpinner.setIndeterminate(true);
            mSpinner.setVisibility(GONE);
            addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLabel = new TextView(context);
            mLabel.setPadding(pad, 0, 0, 0);
            addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void show(int state) {
            setVisibility(state == IDLE ? GONE : VISIBLE);
            mSpinner.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            if (state == PULL) {
                mLabel.setText(label("pull_to_refresh_pull_label", "Pull to refresh…"));
            } else if (state == RELEASE) {
                mLabel.setText(label("pull_to_refresh_release_label", "Release to refresh…"));
            } else if (state == REFRESHING) {
                mLabel.setText(label("pull_to_refresh_refreshing_label", "Loading…"));
            }
        }

        private String label(String name, String fallback) {
            int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
            return id != 0 ? getResources().getString(id) : fallback;
        }

        @Override
        public void setTextColor(int color) {
            mLabel.setTextColor(color);
        }

        @Override
        public void setColorFilter(int color) {
            if (mSpinner.getIndeterminateDrawable() != null) {
                mSpinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void setTextTypeface(Typeface typeface) {
            mLabel.setTypeface(typeface);
        }
    }
}
