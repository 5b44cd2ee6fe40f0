package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key/value pairs with typed accessors; it is an IData itself.
 */
public class Values implements IData {

	private final List<Object[]> pairs = new ArrayList<Object[]>();

	public Values() {
	}

	/**
	 * @param rows key/value rows, each { key, value }
	 */
	public Values(Object[][] rows) {
		for (Object[] row : rows)
			pairs.add(new Object[] { row[0], row[1] });
	}

	/**
	 * The given IData as Values: a Values is returned as it is, any other IData is copied.
	 */
	public static Values use(IData data) {
		if (data == null || data instanceof Values)
			return (Values) data;
		Values values = new Values();
		IDataCursor ic = data.getCursor();
		for (boolean more = ic.first(); more; more = ic.next())
			values.pairs.add(new Object[] { ic.getKey(), ic.getValue() });
		ic.destroy();
		return values;
	}

	public IData getIData() {
		return this;
	}

	@Override
	public IDataCursor getCursor() {
		return new IDataCursor() {
			int pos = -1;

			public boolean first() {
				pos = 0;
				return pos < pairs.size();
			}

			public boolean next() {
				return ++pos < pairs.size();
			}

			public String getKey() {
				return (String) pairs.get(pos)[0];
			}

			public Object getValue() {
				return pairs.get(pos)[1];
			}

			public void setValue(Object value) {
				pairs.get(pos)[1] = value;
			}

			public void insertAfter(String key, Object value) {
				pos = (pos < 0 || pos >= pairs.size()) ? pairs.size() : pos + 1;
				pairs.add(pos, new Object[] { key, value });
			}

			public void destroy() {
			}
		};
	}

	public Object get(String key) {
		return IDataUtil.get(getCursor(), key);
	}

	/** Replaces the value of the key, or adds the pair. */
	public void put(String key, Object value) {
		IDataUtil.put(getCursor(), key, value);
	}

	/** Puts every pair of the other Values into this one. */
	public Values copyFrom(Values other) {
		for (Object[] pair : other.pairs)
			put((String) pair[0], pair[1]);
		return this;
	}

	/** The value as a string; a value that is no string gives its toString(). */
	public String getString(String key) {
		return IDataUtil.getString(getCursor(), key);
	}

	/** The value as a string, or null when it is absent or empty. */
	public String getNonEmptyString(String key) {
		String value = getString(key);
		return Strings.isEmpty(value) ? null : value;
	}

	/** The value as an int, 0 when absent; values are often stored as strings. */
	public int getInt(String key) {
		String value = getString(key);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
