/*
 * Reads system properties as typed settings, falling back to the default when a value is absent or
 * blank, or, for ints, not a number.
 */
package com.wm.util;

/**
 * Server settings. The watt.* settings are JVM system properties.
 */
public class Config {

	private static String getProperty(String key) {
		String value = System.getProperty(key);
		// Trimming lets " 600 " parse as 600, and a blank value counts as absent.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	public static boolean getBooleanProperty(boolean defaultValue, String key) {
		String value = getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static int getIntProperty(int defaultValue, String key) {
		String value = getProperty(key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
