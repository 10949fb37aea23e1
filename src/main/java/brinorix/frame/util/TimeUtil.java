/*
 * Converts between epoch milliseconds and text through SimpleDateFormat patterns, in both
 * directions; getLocalTime formats the current time in the default zone.
 */
package brinorix.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time formatting; a null zone means the default one.
 */
public class TimeUtil {

	/**
	 * A new SimpleDateFormat on every call, since that class keeps mutable state and is not safe
	 * to share between threads.
	 */
	private static SimpleDateFormat getFormat(String pattern, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (zone != null) {
			format.setTimeZone(zone);
		}
		return format;
	}

	public static String changeTimeInMillis(long millis, String pattern, TimeZone zone) {
		return getFormat(pattern, zone).format(new Date(millis));
	}

	/**
	 * parse throws ParseException when the text does not fit the pattern, and it reaches the
	 * caller through throws Exception.
	 */
	public static long changeTimeInMillis(String time, String pattern, TimeZone zone) throws Exception {
		return getFormat(pattern, zone).parse(time).getTime();
	}

	public static String getLocalTime(String pattern) {
		return changeTimeInMillis(System.currentTimeMillis(), pattern, null);
	}
}
