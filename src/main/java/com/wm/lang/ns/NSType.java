package com.wm.lang.ns;

/**
 * The kind of a namespace node.
 */
public class NSType
{
	private final String name;

	public NSType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
