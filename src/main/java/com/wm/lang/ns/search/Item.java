package com.wm.lang.ns.search;

/**
 * A search result: where it was found.
 */
public class Item {
	private final String path;

	/**
	 * @param body extra data of the result; a flow result needs none, so it is not kept
	 */
	public Item(FlowBody body, String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
