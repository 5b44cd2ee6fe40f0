package com.wm.lang.ns.rsd;

/**
 * Where a REST parameter is sent.
 */
public enum RESTParamSourceType {
	BODY, FORMDATA, HEADER, PATH
}
