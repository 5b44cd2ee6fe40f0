/*
 * Wraps a string for toString; create turns null into null rather than a name.
 */
package com.wm.util;

/**
 * A plain name.
 */
public class Name {

	private final String name;

	private Name(String name) {
		this.name = name;
	}

	public static Name create(String name) {
		return name == null ? null : new Name(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
