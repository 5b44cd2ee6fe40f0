package com.wm.lang.ns.search;

import com.wm.lang.ns.NSSignature;

import java.util.regex.Pattern;

/**
 * Matching rules of the searches.
 */
public class SearchUtil {

	/**
	 * @return whether the regular expression is found in the text
	 */
	public static boolean matches(String regex, String text) {
		return Pattern.compile(regex).matcher(text).find();
	}

	/**
	 * @return the field when it names the searched pipeline path, else null
	 */
	public static String matchExpressions(String field, String searchPath, NSSignature pipeline, String[] loopArrays) {
		return field.replaceFirst("^/+", "").equals(searchPath.replaceFirst("^/+", "")) ? field : null;
	}
}
