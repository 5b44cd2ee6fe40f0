/*
 * Gives keyed reads over an IData. Each read opens a cursor, finds the first pair with the key,
 * then destroys the cursor. The typed getters all build on get.
 */
package com.softwareag.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Map-like read access to an IData.
 */
public class IDataMap {

	private final IData data;

	public IDataMap(IData data) {
		this.data = data;
	}

	/**
	 * Returns null both for a missing key and for a null value. Use containsKey to tell them
	 * apart.
	 */
	public Object get(String key) {
		IDataCursor ic = data.getCursor();
		Object value = IDataUtil.get(ic, key);
		ic.destroy();
		return value;
	}

	public boolean containsKey(String key) {
		IDataCursor ic = data.getCursor();
		boolean found = IDataUtil.find(ic, key);
		ic.destroy();
		return found;
	}

	/**
	 * Non-string values give their toString(), so an Integer 3 gives "3".
	 */
	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getAsString(String key, String defaultValue) {
		String value = getAsString(key);
		return value == null ? defaultValue : value;
	}

	/** A Boolean, or a "true"/"false" string; anything else gives the default. */
	public boolean getAsBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Only the exact lowercase strings match, so "TRUE" gives the default.
		if ("true".equals(value) || "false".equals(value))
			return Boolean.parseBoolean((String) value);
		return defaultValue;
	}

	public IData getAsIData(String key) {
		// A value of another type throws ClassCastException, while null passes through.
		return (IData) get(key);
	}

	public IData[] getAsIDataArray(String key) {
		return (IData[]) get(key);
	}
}
