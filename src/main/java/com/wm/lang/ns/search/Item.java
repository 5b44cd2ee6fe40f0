package com.wm.lang.ns.search;

/**
 * A search result: where it was found.
 */
public class Item {
	private final FlowBody body;
	private final String path;

	public Item(FlowBody body, String path) {
		this.body = body;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
