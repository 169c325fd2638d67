/*
 * Returns the first substring of text matching the pattern, or null; the pattern is compiled on
 * every call.
 */
package com.velleza.smartrobot.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	public static String findFirstMatch(String text, String patternStr) {
		Pattern netFs = Pattern.compile(patternStr);
		Matcher matcher = netFs.matcher(text);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}
