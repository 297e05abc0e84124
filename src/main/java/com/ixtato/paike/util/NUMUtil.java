package com.ixtato.paike.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number, time and text formatting of the lists.
 */
public class NUMUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Turns the \\uXXXX escapes of a server reply into the characters they stand for. Escapes of a
	 * quote, a backslash or a control character stay, so a JSON reply remains valid JSON.
	 */
	public static String decode1(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
				char decoded = (char) Integer.parseInt(s.substring(i + 2, i + 6), 16);
				if (decoded == '"' || decoded == '\\' || decoded < 0x20) {
					sb.append(s, i, i + 6);
				} else {
					sb.append(decoded);
				}
				i += 6;
			} else if (c == '\\' && i + 1 < s.length()) {
				// Any other escape is kept whole, so an escaped backslash is not read as a \\u.
				sb.append(c).append(s.charAt(i + 1));
				i += 2;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Date and time of a unix time in seconds.
	 */
	public static String getAcDeadline(long seconds) {
		return getAcDeadline2(seconds * 1000L);
	}

	/**
	 * Date and time of a time in milliseconds.
	 */
	public static String getAcDeadline2(long millis) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * Duration in seconds as mm:ss, or HH:mm:ss from an hour on.
	 */
	public static String getStandardTime(int seconds) {
		return TimeUtil.formatSeconds(seconds);
	}

	public static String getStandardTime1(long seconds) {
		return TimeUtil.formatSeconds(seconds);
	}

	/**
	 * Date and time of a unix time in seconds given as text; "" when there is none.
	 */
	public static String stampToDate(String seconds) {
		if (seconds == null || seconds.length() == 0) {
			return "";
		}
		return getAcDeadline(Long.parseLong(seconds.trim()));
	}

	/**
	 * Whole number of a decimal text such as "3.0", rounded up.
	 */
	public static int stringToInt(String number) {
		return (int) Math.ceil(Double.parseDouble(number));
	}

	/**
	 * UTF-8 URL encoding of a parameter value.
	 */
	public static String toURLEncoded(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
