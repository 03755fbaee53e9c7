// Stand-in for com.astuetz.viewpager.extensions.PagerSlidingTabStrip (PagerSlidingTabStrip library,
// not served in this package): a HorizontalScrollView with one TextView tab per page of the
// ViewPager's adapter, titled by getPageTitle. The current page's tab is selected (setSelected)
// and underlined by the indicator, which follows the pager while it scrolls; thin dividers
// separate the tabs. A tap on a tab shows its page. Page changes of the pager are passed on to
// setOnPageChangeListener's listener. Tabs are rebuilt when the adapter's data set changes
// (watched while the strip is attached).
// With setShouldExpand(true) the tabs share the width equally.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final int mTabPadding;
    private final int mDividerWidth;
    private int mIndicatorHeight;
    private int mTextColor = Color.BLACK;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;
    private boolean mShouldExpand;

    private ViewPager mPager;
    private PagerAdapter mObservedAdapter;
    private ViewPager.OnPageChangeListener mDelegate;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
            if (mDelegate != null) {
                mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (mDelegate != null) {
                mDelegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegate != null) {
                mDelegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        mTabPadding = (int) (24 * density);
        mDividerWidth = Math.max(1, (int) density);
        mIndicatorHeight = (int) (8 * density);
        mIndicatorPaint.setColor(0xFF666666);
        mDividerPaint.setColor(0x1A000000);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("The ViewPager has no adapter");
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
            observeAdapter(false);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        observeAdapter(isAttachedToWindow());
        rebuildTabs();
    }

    // The adapter may outlive this view (a fragment keeps it across views), so it is observed only
    // while the strip is attached.
    private void observeAdapter(boolean observe) {
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (observe == (mObservedAdapter != null)) {
            return;
        }
        if (observe) {
            if (adapter != null) {
                mObservedAdapter = adapter;
                adapter.registerDataSetObserver(mAdapterObserver);
            }
        } else {
            mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
            mObservedAdapter = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPager != null) {
            observeAdapter(true);
            rebuildTabs();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        observeAdapter(false);
        super.onDetachedFromWindow();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorPaint.setColor(getResources().getColor(resId, getContext().getTheme()));
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerPaint.setColor(getResources().getColor(resId, getContext().getTheme()));
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        styleTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        styleTabs();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        rebuildTabs();
    }

    private void rebuildTabs() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // The public library makes icon tabs when the adapter implements its IconTabProvider
            // and by default shows titles in capitals; this stub always makes a TextView with the
            // title as given.
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabs.addView(tab, lp);
        }
        styleTabs();
        mCurrentOffset = 0f;
        select(mPager.getCurrentItem());
    }

    private void styleTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(mTextColor);
            tab.setTypeface(mTypeface, mTypefaceStyle);
        }
    }

    private void select(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // Keep the selected tab in sight.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + mDividerWidth, height * 3 / 4f, mDividerPaint);
        }
        View current = mTabs.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabs.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The public library also draws a thin full-width underline along the bottom of the strip;
        // this stub draws only the dividers and the indicator.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
