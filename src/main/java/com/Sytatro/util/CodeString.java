package com.Sytatro.util;

public class CodeString {

	/**
	 * Each character as a \\uXXXX escape, e.g. "洗a" -> "\\u6d17\\u0061"; null gives "".
	 */
	public static String string2unicode(String string) {
		StringBuilder unicode = new StringBuilder();
		if (string == null) {
			return "";
		}
		for (int i = 0; i < string.length(); i++) {
			unicode.append(String.format("\\u%04x", (int) string.charAt(i)));
		}
		return unicode.toString();
	}
}
