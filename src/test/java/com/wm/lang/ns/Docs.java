package com.wm.lang.ns;

import com.wm.data.IDataFactory;

/** Builds named nodes for the tests, as a caller does: from their data, added to the namespace. */
public class Docs {

	public static NSRecord doc(Namespace ns, String name) {
		NSRecord record = new NSRecord(ns, IDataFactory.create(new Object[][] { { NSNode.KEY_NSNAME, name } }));
		ns.putNode(record);
		return record;
	}
}
