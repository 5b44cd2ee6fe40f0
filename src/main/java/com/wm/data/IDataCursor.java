package com.wm.data;

/**
 * Walks the pairs of an IData. A new cursor stands before the first pair.
 */
public interface IDataCursor {

	/** Moves to the first pair; false when there is none. */
	public boolean first();

	/** Moves to the next pair; false when there is none. */
	public boolean next();

	public String getKey();

	public Object getValue();

	public void setValue(Object value);

	/** Inserts a pair after the current one (at the end when there is none) and moves to it. */
	public void insertAfter(String key, Object value);

	public void destroy();
}
