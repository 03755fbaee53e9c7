package hu.bririlio.hir24.util;

/**
 * ArrayUtils
 */
public final class ArrayUtils {

	private ArrayUtils() {
		// Prevent object creation
	}

	/**
	 * Checks whether the array contains the given item.
	 * 
	 * @param array array.
	 * @param itemToFind item to find.
	 * @param <T> template type.
	 * @return true if array contains the given item.
	 */
	public static <T> boolean contains(T[] array, T itemToFind) {
		boolean res = false;

		// Null entries match only a null item; other entries are compared with equals. An empty
		// array gives false, and a null array throws.
		for (T v : array) {
			if (v == null ? itemToFind == null : v.equals(itemToFind)) {
				res = true;
				break;
			}
		}

		return res;
	}
}
