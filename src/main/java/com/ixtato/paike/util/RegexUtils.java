package com.ixtato.paike.util;

import java.util.regex.Pattern;

/**
 * Form input checks.
 */
public class RegexUtils {

	/**
	 * Whether the whole input matches the regex; null input never matches.
	 */
	public static boolean mPattern(String regex, String input) {
		return input != null && Pattern.compile(regex).matcher(input).matches();
	}
}
