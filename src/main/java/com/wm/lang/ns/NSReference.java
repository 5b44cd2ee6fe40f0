package com.wm.lang.ns;

/**
 * A reference from one node to another node, named in the namespace.
 */
public class NSReference
{
	public static final NSReference[] REFERENCE_NONE = new NSReference[0];

	private final NSName name;

	/**
	 * @param name the name of the referenced node
	 * @param node the referenced node when it is at hand, or null; only the name is kept
	 */
	public NSReference(NSName name, NSNode node)
	{
		this.name = name;
	}

	public NSName getNSName()
	{
		return name;
	}
}
