package hu.bririlio.hir24.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import hu.bririlio.hir24.R;

/**
 * Draws a short line for each page of a ViewPager, the current page's line in the selected colour.
 * Once bound with setViewPager it is the pager's page change listener and passes every event on to
 * the listener set through setOnPageChangeListener.
 */
public class LinePageIndicator extends View implements PageIndicator {

	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	/**
	 * Whether the lines are centred horizontally; otherwise they start at the left padding.
	 */
	private boolean mCentered;
	private float mLineWidth;
	private float mGapWidth;

	/**
	 * Redraws the lines when the pager's adapter reports new pages.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiLinePageIndicatorStyle);
	}

	public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The defaults come from resources; the XML attributes and the theme style override them.
		// android:background is applied by View itself.
		final Resources res = getResources();
		final int defaultSelectedColor = res.getColor(R.color.default_line_indicator_selected_color);
		final int defaultUnselectedColor = res.getColor(R.color.default_line_indicator_unselected_color);
		final float defaultLineWidth = res.getDimension(R.dimen.default_line_indicator_line_width);
		final float defaultGapWidth = res.getDimension(R.dimen.default_line_indicator_gap_width);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_line_indicator_stroke_width);
		final boolean defaultCentered = res.getBoolean(R.bool.default_line_indicator_centered);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyle, 0);

		mCentered = a.getBoolean(R.styleable.LinePageIndicator_centered, defaultCentered);
		mLineWidth = a.getDimension(R.styleable.LinePageIndicator_lineWidth, defaultLineWidth);
		mGapWidth = a.getDimension(R.styleable.LinePageIndicator_gapWidth, defaultGapWidth);
		setStrokeWidth(a.getDimension(R.styleable.LinePageIndicator_strokeWidth, defaultStrokeWidth));
		mPaintUnselected.setColor(a.getColor(R.styleable.LinePageIndicator_unselectedColor, defaultUnselectedColor));
		mPaintSelected.setColor(a.getColor(R.styleable.LinePageIndicator_selectedColor, defaultSelectedColor));

		a.recycle();
	}

	/**
	 * Sets the colour of the current page's line.
	 *
	 * @param selectedColor the colour
	 */
	public void setSelectedColor(int selectedColor) {
		mPaintSelected.setColor(selectedColor);
		invalidate();
	}

	/**
	 * Sets the colour of the other pages' lines.
	 *
	 * @param unselectedColor the colour
	 */
	public void setUnselectedColor(int unselectedColor) {
		mPaintUnselected.setColor(unselectedColor);
		invalidate();
	}

	/**
	 * Sets the thickness of the lines, which is also the height of the view without padding.
	 *
	 * @param strokeWidth the thickness in pixels
	 */
	public void setStrokeWidth(float strokeWidth) {
		mPaintSelected.setStrokeWidth(strokeWidth);
		mPaintUnselected.setStrokeWidth(strokeWidth);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mViewPager.getAdapter().registerDataSetObserver(mDataSetObserver);
		mCurrentPage = mViewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The width of a wrap_content indicator follows the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mViewPager == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}

		final float lineWidthAndGap = mLineWidth + mGapWidth;
		final float indicatorWidth = (count * lineWidthAndGap) - mGapWidth;
		final float paddingTop = getPaddingTop();
		final float paddingLeft = getPaddingLeft();
		final float paddingRight = getPaddingRight();

		// The lines run through the vertical middle of the content area.
		final float verticalOffset = paddingTop + ((getHeight() - paddingTop - getPaddingBottom()) / 2.0F);
		float horizontalOffset = paddingLeft;
		if (mCentered) {
			horizontalOffset += ((getWidth() - paddingLeft - paddingRight) / 2.0F) - (indicatorWidth / 2.0F);
		}

		for (int i = 0; i < count; i++) {
			float dx1 = horizontalOffset + (i * lineWidthAndGap);
			float dx2 = dx1 + mLineWidth;
			canvas.drawLine(dx1, verticalOffset, dx2, verticalOffset, (i == mCurrentPage) ? mPaintSelected : mPaintUnselected);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Without an exact width the view is as wide as its lines and gaps, at most the offered width.
	 */
	private int measureWidth(int measureSpec) {
		float result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
			result = specSize;
		} else {
			final int count = mViewPager.getAdapter().getCount();
			result = getPaddingLeft() + getPaddingRight() + (count * mLineWidth) + (Math.max(count - 1, 0) * mGapWidth);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return (int) Math.ceil(result);
	}

	/**
	 * Without an exact height the view is as high as a line, at most the offered height.
	 */
	private int measureHeight(int measureSpec) {
		float result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mPaintSelected.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return (int) Math.ceil(result);
	}
}
