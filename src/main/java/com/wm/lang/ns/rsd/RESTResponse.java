/*
 * A response entry whose fields are all final: a code kept as a string, its description and
 * whether it counts as success.
 */
package com.wm.lang.ns.rsd;

/**
 * A response an operation may give.
 */
public class RESTResponse {

	private final String code;

	private final String description;

	private final boolean success;

	public RESTResponse(String code, String description, boolean success) {
		this.code = code;
		this.description = description;
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public boolean isSuccess() {
		return success;
	}
}
