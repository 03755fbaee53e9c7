package hu.bririlio.hir24.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typeface utils. For caching fonts.
 */
public final class TypefaceUtils {

	/**
	 * Keyed by path only. On a hit the asset manager argument is ignored, and entries live for the
	 * whole process.
	 */
	private static final Map<String, Typeface> CACHE = new HashMap<>();

	private TypefaceUtils() {
		// Prevent object creation.
	}

	/**
	 * Returns the {@link Typeface} represented by the specified {@code filePath}.
	 *
	 * @param assetManager the asset manager to access assets
	 * @param filePath the font file path
	 * @return the font represented by {@code filePath}
	 */
	public static Typeface get(AssetManager assetManager, String filePath) {
		// The check and the put are under one lock, so each path is created once. If
		// createFromAsset throws, nothing is cached.
		synchronized (CACHE) {
			if (!CACHE.containsKey(filePath)) {
				Typeface typeface = Typeface.createFromAsset(assetManager, filePath);
				CACHE.put(filePath, typeface);
			}

			return CACHE.get(filePath);
		}
	}
}
