package com.wm.lang.ns;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory namespace: nodes by their names. Adding a node registers it, removing it
 * unregisters it.
 */
public class Namespace
{
	private final Map<NSName, NSNode> nodes = new HashMap<NSName, NSNode>();

	public NSNode getNode(NSName name)
	{
		return nodes.get(name);
	}

	public boolean nodeExists(NSName name)
	{
		return nodes.containsKey(name);
	}

	public void putNode(NSNode node)
	{
		NSNode replaced = nodes.put(node.getNSName(), node);
		if (replaced != null)
			replaced.unregister();
		node.register();
	}

	public NSNode removeNode(NSName name)
	{
		NSNode node = nodes.remove(name);
		if (node != null)
			node.unregister();
		return node;
	}
}
