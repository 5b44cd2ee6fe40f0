/*
 * isEmpty is true for null and "", but false for whitespace.
 */
package com.wm.util;

/**
 * String helpers.
 */
public class Strings {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
