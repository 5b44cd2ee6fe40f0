/*
 * HTTP methods whose getName gives the constant's name, such as "GET".
 */
package com.wm.net;

/**
 * HTTP request methods.
 */
public enum HTTPMethod {
	GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS;

	public String getName() {
		return name();
	}
}
