package com.wm.lang.ns;

/**
 * The node type of REST resource nodes.
 */
public class NSRESTResourceType extends NSType {

	private NSRESTResourceType() {
		super("restResource");
	}

	public static NSType create() {
		return new NSRESTResourceType();
	}
}
