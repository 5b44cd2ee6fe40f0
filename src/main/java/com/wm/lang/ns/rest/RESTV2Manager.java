package com.wm.lang.ns.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the REST resources that are registered.
 */
public class RESTV2Manager {

	private static final RESTV2Manager current = new RESTV2Manager();

	private final List<RESTResource> resources = new ArrayList<RESTResource>();

	public static RESTV2Manager current() {
		return current;
	}

	public synchronized void addRESTResource(RESTResource resource) {
		resources.add(resource);
	}

	public synchronized void removeRESTResource(RESTResource resource) {
		resources.remove(resource);
	}

	/**
	 * @return a copy of the registered resources
	 */
	public synchronized List<RESTResource> getRESTResources() {
		return new ArrayList<RESTResource>(resources);
	}
}
