package hu.bririlio.hir24.util;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image utils.
 */
public final class ImageUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private ImageUtils() {
		// Prevent object creation
	}

	/**
	 * Makes a file name for a cached image: the MD5 of the URL in hex. The same URL always gives
	 * the same name, and the name has no path separator.
	 * 
	 * @param url The image URL.
	 * @return The file name, 32 characters without extension.
	 */
	public static String generateFileNameFromUrl(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			// every Java platform has MD5
			throw new IllegalStateException(ex);
		} catch (UnsupportedEncodingException ex) {
			// every Java platform has UTF-8
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Scales the bitmap down, keeping its aspect ratio, so that neither side exceeds maxSize.
	 * 
	 * @param bitmap The bitmap to scale.
	 * @param maxSize The maximal width and height in pixels.
	 * @return A new scaled bitmap, or the given one if it already fits.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width <= maxSize && height <= maxSize) {
			return bitmap;
		}

		float ratio = (float) maxSize / Math.max(width, height);
		int newWidth = Math.max(1, Math.round(width * ratio));
		int newHeight = Math.max(1, Math.round(height * ratio));

		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
