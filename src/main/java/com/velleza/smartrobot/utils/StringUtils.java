package com.velleza.smartrobot.utils;

public class StringUtils {

	/**
	 * Converts the string "null" to an empty string.
	 * 
	 * @param source the source
	 * @return the string
	 */
	public static String nullToEmpty(String source) {
		// Only the literal text "null" is converted. A null reference is returned unchanged.
		return "null".equals(source) ? "" : source;
	}
}
