package com.wm.lang.ns;

import com.wm.util.Name;

/**
 * The name of a node in the namespace, in the form "folder.sub:node".
 */
public class NSName
{
	private final String fullName;

	private NSName(String fullName)
	{
		this.fullName = fullName;
	}

	/**
	 * @param name a full name such as "folder.sub:node", or null
	 * @return the name, or null for null
	 */
	public static NSName create(String name)
	{
		return name == null ? null : new NSName(name);
	}

	public String getFullName()
	{
		return fullName;
	}

	/**
	 * The part after the colon; a name without one gives its last dotted part.
	 */
	public Name getNodeName()
	{
		int i = fullName.lastIndexOf(':');
		if (i < 0)
			i = fullName.lastIndexOf('.');
		return Name.create(fullName.substring(i + 1));
	}

	public String toString()
	{
		return fullName;
	}

	public boolean equals(Object o)
	{
		return o instanceof NSName && fullName.equals(((NSName) o).fullName);
	}

	public int hashCode()
	{
		return fullName.hashCode();
	}
}
