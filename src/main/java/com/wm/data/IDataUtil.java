package com.wm.data;

/**
 * Reads and writes IData pairs by key through a cursor.
 */
public class IDataUtil {

	/** Moves the cursor to the first pair with the key; false when there is none. */
	public static boolean find(IDataCursor ic, String key) {
		for (boolean more = ic.first(); more; more = ic.next()) {
			if (key.equals(ic.getKey()))
				return true;
		}
		return false;
	}

	/** Replaces the value of the first pair with the key, or adds the pair. */
	public static void put(IDataCursor ic, String key, Object value) {
		if (find(ic, key))
			ic.setValue(value);
		else
			ic.insertAfter(key, value);
	}

	public static Object get(IDataCursor ic, String key) {
		return find(ic, key) ? ic.getValue() : null;
	}

	/** The value as a string; a value that is no string gives its toString(). */
	public static String getString(IDataCursor ic, String key) {
		Object value = get(ic, key);
		return value == null ? null : value.toString();
	}
}
