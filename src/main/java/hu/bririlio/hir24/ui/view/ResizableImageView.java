/*
 * An ImageView that can clip its drawing to a rectangle with a separate radius per corner and,
 * when its scale type is MATRIX, scales each new drawable to the display width less 20dp and
 * resizes its own layout to fit. onSizeChanged keeps the clip rectangle equal to the view bounds,
 * setCornersRadius supplies the radii, and onDraw rebuilds the rounded path from both on every
 * frame. Until setCornersRadius is called, drawing passes straight to ImageView with no clip.
 */
package hu.bririlio.hir24.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.util.Utils;

/**
 * Resizable image view
 */
public class ResizableImageView extends ImageView {

	/**
	 * View bounds in local coordinates, refreshed on each size change and used as the outline of
	 * the rounded clip.
	 */
	private RectF mContentRect = new RectF();
	private Path mClipPath = new Path();
	/**
	 * Eight values as (x, y) pairs, one pair per corner; null means no clipping in onDraw.
	 */
	private float[] mCornersRadius;

	public ResizableImageView(Context context) {
		this(context, null, 0);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Below Lollipop the view draws on a software layer, the mode in which the clipPath used
		// in onDraw is applied.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mContentRect.left = 0f;
		mContentRect.top = 0f;
		mContentRect.right = w;
		mContentRect.bottom = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is confined to this save level, so restoring it afterwards leaves the canvas
		// unclipped for whatever draws next.
		int saveCount = canvas.save();
		if (mCornersRadius != null) {
			// The path object is reused across frames, so it is cleared first; without this each
			// frame would add another rounded rectangle to it.
			mClipPath.reset();
			mClipPath.addRoundRect(mContentRect, mCornersRadius, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			// The matrix and layout size are set from the drawable's minimum size before ImageView
			// takes the drawable; a null drawable leaves both as they were.
			setImageMatrix(drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		super.setImageDrawable(drawable);
	}

	public void setCornersRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
		// Each corner gets the same x and y radius, which gives circular corners. This switches to
		// a software layer on every API level. Path.addRoundRect takes the corners clockwise from
		// the top left, so bottom right comes before bottom left.
		mCornersRadius = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

		mCornersRadius[0] = topLeftRadius;
		mCornersRadius[1] = topLeftRadius;

		mCornersRadius[2] = topRightRadius;
		mCornersRadius[3] = topRightRadius;

		mCornersRadius[4] = bottomRightRadius;
		mCornersRadius[5] = bottomRightRadius;

		mCornersRadius[6] = bottomLeftRadius;
		mCornersRadius[7] = bottomLeftRadius;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Scales by the display width, not the view width. For example, with a 1080px wide display,
	 * 20dp giving 60px and a 510 by 340 image, scale = (1080 - 60) / 510 = 2, and the layout
	 * becomes 1020 by 680. Other scale types are left untouched.
	 */
	protected void setImageMatrix(float width, float height) {
		if (getScaleType() == ImageView.ScaleType.MATRIX) {
			final Resources resources = StaticContextApplication.getStaticResources();
			final DisplayMetrics dm = resources.getDisplayMetrics();
			final float scale = (dm.widthPixels - Utils.getDipAsFloat(20f)) / width;

			Matrix m = new Matrix();
			m.postScale(scale, scale);

			setImageMatrix(m);

			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			// The casts to int truncate, so a fractional scaled size is rounded down.
			final int areaWidth = (int) (width * scale);
			final int areaHeight = (int) (height * scale);
			layoutParams.width = areaWidth;
			layoutParams.height = areaHeight;
			setLayoutParams(layoutParams);
		}
	}
}
