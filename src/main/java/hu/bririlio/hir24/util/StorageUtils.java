package hu.bririlio.hir24.util;

import android.os.Environment;

import hu.bririlio.hir24.StaticContextApplication;

import java.io.File;

/**
 * External storage utils.
 */
public final class StorageUtils {

	private StorageUtils() {
		// Prevent object creation
	}

	/**
	 * @return true if the external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Gives the absolute path of a file in the app's folder on the external storage; the folder is
	 * created if needed. The storage must be writable (see isExternalStorageWritable).
	 * 
	 * @param fileName The name of the file.
	 * @return The absolute path of the file.
	 */
	public static String getExternalFilePath(String fileName) {
		File dir = StaticContextApplication.getAppContext().getExternalFilesDir(null);
		return new File(dir, fileName).getAbsolutePath();
	}
}
