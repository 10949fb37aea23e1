/*
 * Holds the rules of one form field, as filled by Dom4jValidate.getField, and checks text against
 * them. Each check method can be called on its own, and regex, range and length all pass empty
 * content; test runs them in turn and stops at the first failure. The content and the range bounds
 * go through toNumber, either as plain numbers or as dates in milliseconds, so one pair of bounds
 * serves both.
 */
package brinorix.frame.validate.object;

import brinorix.frame.util.RegexpUtil;
import brinorix.frame.validate.inter.Field;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * One field's rules; test gives the name of the first rule broken, in the order required, regex,
 * range, length, or null when the content passes. Empty content on a field that is not required
 * passes every rule.
 */
public class ValidateField implements Field {

	private String name;
	private String format;
	private String regex;
	private boolean required;
	private String minRange;
	private String maxRange;
	private int minLength;
	private int maxLength;
	// 0 counts characters, 1 counts UTF-8 bytes
	private int charMode;

	public String test(String content) {
		// This overload checks content; the no-argument isRequired below is only the getter of the
		// flag.
		if (!isRequired(content)) {
			return "required";
		}
		// Ends the checks here, so regex, range and length never see empty text.
		if (isEmpty(content)) {
			return null;
		}
		if (!isRegex(content)) {
			return "regex";
		}
		if (!isRange(content)) {
			return "range";
		}
		if (!isLength(content)) {
			return "length";
		}
		return null;
	}

	public boolean isRequired(String content) {
		return !required || !isEmpty(content);
	}

	public boolean isRegex(String content) {
		if (isEmpty(regex) || isEmpty(content)) {
			return true;
		}
		// Uses find, not a full match: regex "[0-9]+" passes "ab1" unless it is written as
		// "^[0-9]+$".
		return RegexpUtil.match(regex, content);
	}

	public boolean isRange(String content) {
		if (isEmpty(content) || (isEmpty(minRange) && isEmpty(maxRange))) {
			return true;
		}
		try {
			double value = toNumber(content);
			// Both bounds are inclusive: with minRange "1" and maxRange "10", "10" passes and
			// "10.5" fails; content or a bound that does not parse also fails the range.
			if (!isEmpty(minRange) && value < toNumber(minRange)) {
				return false;
			}
			if (!isEmpty(maxRange) && value > toNumber(maxRange)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isLength(String content) {
		if (isEmpty(content)) {
			return true;
		}
		// charMode 1 counts UTF-8 bytes, so "é" is 2 long; any other value counts chars, where it
		// is 1.
		int length = charMode == 1 ? content.getBytes(StandardCharsets.UTF_8).length : content.length();
		// A limit of 0 or less is not checked.
		if (minLength > 0 && length < minLength) {
			return false;
		}
		if (maxLength > 0 && length > maxLength) {
			return false;
		}
		return true;
	}

	/**
	 * A number when the format is empty or "number", otherwise a date read with the format.
	 */
	private double toNumber(String value) throws Exception {
		if (isEmpty(format) || format.equals("number")) {
			return Double.parseDouble(value.trim());
		}
		// Strict parsing rejects dates such as "2020-13-01" under format "yyyy-MM-dd"; the bounds
		// are parsed with the same format and compared as milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		return dateFormat.parse(value.trim()).getTime();
	}

	private static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getMinRange() {
		return minRange;
	}

	public void setMinRange(String minRange) {
		this.minRange = minRange;
	}

	public String getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(String maxRange) {
		this.maxRange = maxRange;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getCharMode() {
		return charMode;
	}

	public void setCharMode(int mode) {
		this.charMode = mode;
	}
}
