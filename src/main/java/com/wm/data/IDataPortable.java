package com.wm.data;

/**
 * An object that converts itself to and from IData.
 */
public interface IDataPortable {

	public IData getAsData();

	public void setFromData(IData data);
}
