/*
 * Decodes image bytes into bitmaps with downsampling and measures bitmap memory. A caller can read
 * the smaller image side with getSmallerExtentFromBytes, turn it into a power-of-two sample size
 * with findOptimalSampleSize, and pass that to decodeBitmapFromBytes, which copies the shared
 * OPTIONS settings into its own Options object. getByteCount picks the API 12 call or a row-based
 * product depending on API level.
 */
package hu.bririlio.hir24.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Bitmap utils.
 */
public class BitmapUtil {

	/**
	 * Shared, mutable decode settings: RGB_565 uses 2 bytes per pixel and has no alpha channel.
	 * decodeBitmapFromBytes copies them instead of changing this instance.
	 */
	public static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
	private static final int ONE = 1;

	static {
		OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
		OPTIONS.inPurgeable = true;
	}

	private BitmapUtil() {
		// Prevent object creation
	}

	static int getSmallerExtentFromBytes(byte[] decodedBytes) {
		BitmapFactory.Options justBounds = new BitmapFactory.Options();
		// Only the image header is read, so no pixel memory is allocated; the decode returns no
		// bitmap and just fills outWidth and outHeight.
		justBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, justBounds);
		return Math.min(justBounds.outWidth, justBounds.outHeight);
	}

	/**
	 * Doubles the sample size while halving the side still leaves at least 80% of the target. With
	 * 1000 and 200 the threshold is 160: 500 gives 2, 250 gives 4, then 125 stops, returning 4.
	 * Non-positive input returns 1.
	 */
	public static int findOptimalSampleSize(int origSmallerExtent, int targetExtent) {
		if (targetExtent < 1 || origSmallerExtent < 1) {
			return ONE;
		}

		// Find the maximum allowed sample size
		int powerOfTwo = ONE;
		while ((origSmallerExtent >> 1) >= (targetExtent * 0.8f)) {
			powerOfTwo <<= 1;
			origSmallerExtent >>= 1;
		}
		return powerOfTwo;
	}

	static Bitmap decodeBitmapFromBytes(byte[] input, int sampleSize) {
		BitmapFactory.Options tempOptions = new BitmapFactory.Options();
		tempOptions.inPreferredConfig = OPTIONS.inPreferredConfig;
		tempOptions.inPurgeable = OPTIONS.inPurgeable;
		// The sample size is set only when above 1, so the Options default of 1 stays otherwise.
		if (sampleSize > ONE) {
			tempOptions.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeByteArray(input, 0, input.length, tempOptions);
	}

	static int getByteCount(Bitmap bitmap) {
		// Below HONEYCOMB_MR1, the byte count is rows times row size.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return GetByteCountApi1.getByteCount(bitmap);
		} else {
			return GetByteCountApi12.getByteCount(bitmap);
		}
	}

	@TargetApi(Build.VERSION_CODES.BASE)
	private static class GetByteCountApi1 {
		public static int getByteCount(Bitmap bitmap) {
			// We need to do this because of GingerBread and lower because
			// getByteCount
			// is only available since API12
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static class GetByteCountApi12 {
		public static int getByteCount(Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	}
}
