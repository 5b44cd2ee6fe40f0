/*
 * A namespace node carrying the signature given at construction; the signature field is final and
 * only read back.
 */
package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A service node with its signature.
 */
public class NSService extends NSNode
{
	private final NSSignature signature;

	public NSService(Namespace ns, IData values, NSSignature signature)
	{
		super(ns, values);
		this.signature = signature;
	}

	public NSSignature getSignature()
	{
		return signature;
	}
}
