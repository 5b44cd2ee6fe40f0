package com.wm.lang.flow;

import java.util.Arrays;

/**
 * A path into the pipeline, such as "/order/status".
 */
public class MapWmPathInfo {
	/** The path as given. */
	final String path;
	private final String[] items;

	private MapWmPathInfo(String path) {
		this.path = path;
		items = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	/**
	 * @return the path, or null for null
	 */
	public static MapWmPathInfo create(String path) {
		return path == null ? null : new MapWmPathInfo(path);
	}

	/**
	 * @return the path in the form "/a/b"
	 */
	public String getPathString() {
		return "/" + String.join("/", items);
	}

	public String[] getPathItems() {
		return items;
	}
}
