package com.wm.lang.ns.rsd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource of a REST API descriptor: a path and its operations, built from the REST resource
 * node named nsName.
 */
public class RESTResource {

	private final String nsName;

	private String path;

	private final Map<String, RESTOperation> operations = new LinkedHashMap<String, RESTOperation>();

	public RESTResource(String nsName) {
		this.nsName = nsName;
	}

	public String getNsName() {
		return nsName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The operations, keyed by their type. */
	public Map<String, RESTOperation> getOperations() {
		return operations;
	}

	public void addOperation(RESTOperation operation) {
		operations.put(operation.getType().name(), operation);
	}

	/**
	 * A resource with the same nsName and path, and no operations.
	 */
	@Override
	public Object clone() {
		RESTResource clone = new RESTResource(nsName);
		clone.path = path;
		return clone;
	}

	/**
	 * A resource with the same nsName and path, and copies of its operations.
	 */
	public RESTResource copy() {
		RESTResource copy = (RESTResource) clone();
		for (RESTOperation operation : operations.values())
			copy.addOperation(operation.copy());
		return copy;
	}
}
