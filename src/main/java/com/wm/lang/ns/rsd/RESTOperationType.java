package com.wm.lang.ns.rsd;

/**
 * The REST methods an operation answers; named as the HTTP methods.
 */
public enum RESTOperationType {
	GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS
}
