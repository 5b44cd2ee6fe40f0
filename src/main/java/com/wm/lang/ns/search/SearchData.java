/*
 * Bundles the inputs of one pipeline path search, namely the namespace, service signature, path
 * and loop arrays, with the list of items found.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.ArrayList;
import java.util.List;

/**
 * A search for a pipeline path in a service's flow, and the items found.
 */
public class SearchData {
	private final Namespace namespace;
	private final NSSignature svcSignature;
	private final String searchPath;
	private final String[] loopArrays;
	/**
	 * The getter hands out this list itself, so found items are added to the search through it.
	 */
	private final List<Item> list = new ArrayList<Item>();

	public SearchData(Namespace namespace, NSSignature svcSignature, String searchPath, String[] loopArrays) {
		this.namespace = namespace;
		this.svcSignature = svcSignature;
		this.searchPath = searchPath;
		this.loopArrays = loopArrays;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public NSSignature getSvcSignature() {
		return svcSignature;
	}

	public String getSearchPath() {
		return searchPath;
	}

	public String[] getLoopArrays() {
		return loopArrays;
	}

	public List<Item> getList() {
		return list;
	}
}
