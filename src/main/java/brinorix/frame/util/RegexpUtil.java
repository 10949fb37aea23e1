package brinorix.frame.util;

import java.util.regex.Pattern;

public class RegexpUtil {

	/**
	 * True where the pattern is found anywhere in the value; a pattern anchors itself with ^ and $.
	 */
	public static boolean match(String regex, String value) {
		if (regex == null || value == null) {
			return false;
		}
		// The pattern is compiled on every call, and a bad pattern throws PatternSyntaxException.
		return Pattern.compile(regex).matcher(value).find();
	}
}
