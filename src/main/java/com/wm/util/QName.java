package com.wm.util;

/**
 * A qualified schema name: a namespace and a local name.
 */
public class QName {

	private final String namespace;

	private final String localName;

	public QName(String namespace, String localName) {
		this.namespace = namespace;
		this.localName = localName;
	}

	@Override
	public String toString() {
		return namespace == null ? localName : "{" + namespace + "}" + localName;
	}
}
