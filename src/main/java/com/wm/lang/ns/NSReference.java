package com.wm.lang.ns;

/**
 * A reference from one node to another node, named in the namespace.
 */
public class NSReference
{
	public static final NSReference[] REFERENCE_NONE = new NSReference[0];

	private final NSName name;

	private final NSNode node;

	/**
	 * @param name the name of the referenced node
	 * @param node the referenced node when it is at hand, or null
	 */
	public NSReference(NSName name, NSNode node)
	{
		this.name = name;
		this.node = node;
	}

	public NSName getNSName()
	{
		return name;
	}
}
