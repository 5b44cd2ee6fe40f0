package com.wm.lang.ns.rsd;

/**
 * The value type of a REST parameter.
 */
public enum RESTParamType {
	STRING, PASSWORD, BYTE, BOOLEAN, DATE, INTEGER, LONG, DOUBLE, FLOAT, BINARY, REFERENCE
}
