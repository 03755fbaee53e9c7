package hu.bririlio.hir24.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates of the feeds. The values carry no time zone, so they are read in the default
 * one. A new formatter is made for every call, so the methods can be called from any thread.
 */
public final class DateUtils {

	/**
	 * W3C date and time, with 'T' or a space between the date and the time, e.g.
	 * "2014-03-05 19:30" of the TV feeds.
	 */
	private static final String[] W3CDTF_MASKS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" };

	/**
	 * The gallery timestamps, e.g. "2014-03-05 10:15:00", and the Hungarian notation, e.g.
	 * "2014.03.05. 10:15".
	 */
	private static final String[] HU_MASKS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy.MM.dd. HH:mm:ss",
			"yyyy.MM.dd. HH:mm", "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd HH:mm", "yyyy-MM-dd", "yyyy.MM.dd.",
			"yyyy.MM.dd" };

	private DateUtils() {
		// Prevent object creation
	}

	/**
	 * Parses a W3C date and time.
	 * 
	 * @param value The text, e.g. "2014-03-05 19:30".
	 * @return The date, or null if the text is not a W3C date and time.
	 */
	public static Date parseW3CDTFDate(String value) {
		return parseUsingMasks(W3CDTF_MASKS, value);
	}

	/**
	 * Parses a gallery timestamp.
	 * 
	 * @param value The text, e.g. "2014-03-05 10:15:00".
	 * @return The date, or null if the text has none of the known formats.
	 */
	public static Date parseHUDate(String value) {
		return parseUsingMasks(HU_MASKS, value);
	}

	/**
	 * Tries the masks in order. A mask matches only if it reads the whole (trimmed) text.
	 */
	private static Date parseUsingMasks(String[] masks, String value) {
		String text = value.trim();

		for (String mask : masks) {
			SimpleDateFormat format = new SimpleDateFormat(mask, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}

		return null;
	}
}
