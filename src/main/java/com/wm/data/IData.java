package com.wm.data;

/**
 * An ordered list of key/value pairs. A value may be any object.
 */
public interface IData {

	public IDataCursor getCursor();
}
