/*
 * Both methods return a Values object, either empty or filled from key/value rows.
 */
package com.wm.data;

import com.wm.util.Values;

/**
 * Creates IData objects.
 */
public class IDataFactory {

	public static IData create() {
		return new Values();
	}

	public static IData create(Object[][] rows) {
		return new Values(rows);
	}
}
