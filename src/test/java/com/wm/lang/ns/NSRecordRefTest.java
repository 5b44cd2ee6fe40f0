/*
 * Tests a record reference field, which forwards lookups and edits to the record it names in the
 * namespace. The tests build named records through Docs.doc. They then check field access through
 * the reference, path lookup by name or by index, and a placeholder while the target name is not
 * yet in the namespace. They also check the saved and values forms, and recursion and deep cloning
 * over a cycle.
 */
package com.wm.lang.ns;

import static com.wm.lang.ns.Docs.doc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;

import org.junit.jupiter.api.Test;

class NSRecordRefTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty
	 * namespace.
	 */
	Namespace ns = new Namespace();

	@Test
	void actsOnTheTargetRecord() {
		NSRecord customer = doc(ns, "shop.docs:Customer");
		NSField name = customer.addField("name", 1, 0);
		NSRecord order = doc(ns, "shop.docs:Order");
		// addField with a target name returns an NSRecordRef, which the cast depends on.
		NSRecordRef ref = (NSRecordRef) order.addField("customer", 4, 0, "shop.docs:Customer");

		assertSame(name, ref.getFieldByName("name"));
		assertSame(name, order.findFromPath("customer/name"));
		// Paths resolve by index too: 0/0 is the first field of order, the reference, then the
		// first field of Customer.
		assertSame(name, order.findFromPath("0/0"));
		// A field added through the reference lands on Customer itself, which then has two fields.
		ref.addField("email", 1, 0);
		assertEquals(2, customer.getFieldCount());
		assertEquals(2, ref.getFields().length);
		assertEquals(1, ref.getFieldsByName("email").length);
		assertTrue(ref.targetReallyExistsInNamespace());
		assertFalse(ref.isRecursive());
	}

	@Test
	void missingTargetGivesAPlaceholderUntilTheNodeIsAdded() {
		// Address is not in the namespace yet, so the reference reports no fields and returns a
		// placeholder record carrying the target name.
		NSRecordRef ref = new NSRecordRef(ns, "address", NSName.create("shop.docs:Address"), 0);
		assertEquals(0, ref.getFieldCount());
		assertEquals("shop.docs:Address", ref.getNSRecord().getName());
		assertFalse(ref.targetExists());
		assertFalse(ref.targetReallyExistsInNamespace());

		// Once Address is added, getNSRecord returns that node and its fields show through the
		// reference.
		NSRecord address = doc(ns, "shop.docs:Address");
		address.addField("city", 1, 0);
		assertSame(address, ref.getNSRecord());
		assertEquals("city", ref.getField(0).getName());
	}

	@Test
	void keepsOnlyTheTargetNameInItsForms() {
		NSRecordRef ref = new NSRecordRef(ns, "customer", NSName.create("shop.docs:Customer"), 1);
		IData data = ref.getAsData();
		// The saved data holds no field list, only the target name, so the target's fields are not
		// stored with the reference.
		assertFalse(new IDataMap(data).containsKey(NSRecord.KEY_FIELDS));

		NSRecordRef fromData = NSRecordRef.createRecordRef(ns, data);
		assertEquals(NSName.create("shop.docs:Customer"), fromData.getTargetName());
		assertEquals("customer", fromData.getName());
		assertEquals(1, fromData.getDimensions());
		NSRecordRef fromValues = NSRecordRef.createRecordRef(ns, ref.getValues());
		assertEquals(NSName.create("shop.docs:Customer"), fromValues.getTargetName());
		assertEquals(4, fromValues.getType());

		// A null namespace or null data yields null rather than a reference.
		assertNull(NSRecordRef.createRecordRef(null, data));
		assertNull(NSRecordRef.createRecordRef(ns, (IData) null));
		// The reportable reference name is the local part after the colon.
		assertEquals("Customer", ref.getReportable().getString(NSRecordRef.KEY_REFERENCE_NAME));
	}

	@Test
	void cyclicReferencesAreRecursiveAndCloneToAnEnd() {
		NSRecord a = doc(ns, "t:A");
		a.addField("b", 4, 0, "t:B");
		doc(ns, "t:B").addField("a", 4, 0, "t:A");
		NSRecordRef ref = new NSRecordRef(ns, "top", NSName.create("t:A"), 0);
		// A refers to B and B refers back to A, so a reference to A is recursive.
		assertTrue(ref.isRecursive());

		// resolve every reference, so the clone follows the cycle
		assertSame(a.getField(0), ref.findFromPath("b/a/b"));
		// The deep clone copies A and B, and the cloned B points back at the cloned A, so the
		// cycle ends instead of repeating.
		NSRecord copyOfA = ((NSRecordRef) ref.deepClone()).getNSRecord();
		assertNotSame(a, copyOfA);
		NSRecord copyOfB = ((NSRecordRef) copyOfA.getField(0)).getNSRecord();
		assertSame(copyOfA, ((NSRecordRef) copyOfB.getField(0)).getNSRecord());
	}
}
