package hu.bririlio.hir24.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws its text with a custom typeface, text size and colour, optionally with fake
 * bold. Set the size and the colour before use. One instance can be set on many spannables; the
 * settings apply to all of them.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface mTypeface;

	/**
	 * The text size in pixels.
	 */
	private float mTextSize;

	private int mTextColor;

	private boolean mFakeBold;

	/**
	 * Creates a span with the given typeface.
	 *
	 * @param typeface the typeface
	 */
	public TypefaceSpan(Typeface typeface) {
		mTypeface = typeface;
	}

	/**
	 * Sets the text size.
	 *
	 * @param textSize the size in pixels
	 */
	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	/**
	 * Sets the text colour.
	 *
	 * @param textColor the colour
	 */
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	/**
	 * Makes the text drawn thicker, for typefaces without a bold face.
	 */
	public void setFakeBold() {
		mFakeBold = true;
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
		paint.setColor(mTextColor);
	}

	/**
	 * Sets what changes the text metrics: the typeface, the size and the fake bold.
	 */
	private void apply(TextPaint paint) {
		paint.setTypeface(mTypeface);
		paint.setTextSize(mTextSize);
		if (mFakeBold) {
			paint.setFakeBoldText(true);
		}
	}
}
