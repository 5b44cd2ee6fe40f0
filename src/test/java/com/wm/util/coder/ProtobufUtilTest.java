/*
 * Tests the generation of protobuf message text from a record, the protobuf name rules, and
 * compiling that text with a protoc executable found on the PATH. order() builds a record with
 * fields of each dimension, wrapper-typed fields, a nested record, a reference, and fields the
 * generator leaves out. The first test pins the full expected text. The compile test links protoc
 * into a temporary install layout, then checks the stored descriptor bytes and the error messages.
 */
package com.wm.util.coder;

import static com.wm.lang.ns.Docs.doc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtobufUtilTest {

	Namespace ns = new Namespace();

	/**
	 * None of the trailing fields appear in the expected text. 1st and a b fail the name rules,
	 * both dup fields are dropped, and so is the field made from empty data.
	 */
	NSRecord order(String name) {
		doc(ns, "shop.docs:Customer").addField("name", 1, 0);
		NSRecord order = doc(ns, name);
		order.addField("id", 1, 0);
		order.addField("tags", 1, 1);
		order.addField("matrix", 1, 2);
		// Each wrapper value gives one field o0 to o5 in array order, and the expected text pins
		// the protobuf type each one yields.
		int[] wrappers = { 1, 6, 7, 4, 10, 0 };
		for (int i = 0; i < wrappers.length; i++)
			order.addField("o" + i, 3, 0).setJavaWrapperType(wrappers[i]);
		((NSRecord) order.addField("item", 2, 0)).addField("sku", 1, 0);
		order.addField("customer", 4, 0, "shop.docs:Customer");
		for (String skipped : new String[] { "1st", "a b", "dup", "dup" })
			order.addField(skipped, 1, 0);
		order.addField(new NSField(ns, IDataFactory.create()));
		return order;
	}

	@Test
	void generatesOneMessagePerRecordAndKeepsTheKeys() {
		NSRecord order = order("shop.docs:Order");
		// Field numbers run 1 to 11 in field order over the kept fields. The one-dimensional field
		// is repeated, while the two-dimensional one is written as bytes. The nested record's
		// message is named from the parent message plus the field name, and the reference's
		// message from its field name alone.
		String expected = "message shop_docs_Order {\n"
				+ "optional  string id = 1;\nrepeated  string tags = 2;\noptional  bytes matrix = 3;\n"
				+ "optional  bool o0 = 4;\noptional  int32 o1 = 5;\noptional  int64 o2 = 6;\n"
				+ "optional  double o3 = 7;\noptional  bytes o4 = 8;\noptional  bytes o5 = 9;\n"
				+ "optional  shop_docs_Order_item item = 10;\noptional  customer customer = 11;\n}\n"
				+ "message shop_docs_Order_item {\noptional  string sku = 1;\n}\n"
				+ "message customer {\noptional  string name = 1;\n}\n";
		assertEquals(expected, ProtobufUtil.doctypeToProtobuf(order));
		// A second call on the same record must give identical text.
		assertEquals(expected, ProtobufUtil.doctypeToProtobuf(order));
	}

	@Test
	void namesFollowTheProtobufRules() {
		// _env passes but _x does not; a non-ASCII letter, a space or a leading digit fails, and
		// null returns false rather than throwing.
		assertTrue(ProtobufUtil.isValidPbName("_env"));
		assertTrue(ProtobufUtil.isValidPbName("a_1"));
		for (String invalid : new String[] { "_x", "1st", "a b", "caf\u00e9", " ", null })
			assertFalse(ProtobufUtil.isValidPbName(invalid), invalid);
		// encodeISName turns both the dots and the colon into underscores.
		assertEquals("a_b_C", ProtobufUtil.encodeISName("a.b:C"));
	}

	@Test
	void compilesWithProtocBesideTheInstancesFolder(@TempDir Path dir) throws Exception {
		// The layout puts common/bin/protoc next to the IntegrationServer folder. user.dir is
		// pointed at the instance folder inside it and restored in finally.
		Path bin = Files.createDirectories(dir.resolve("common/bin"));
		Files.createSymbolicLink(bin.resolve("protoc"), protoc());
		Path instance = Files.createDirectories(dir.resolve("IntegrationServer/instances/default"));
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", instance.toString());
		try {
			NSRecord order = order("shop.docs:Order");
			ProtobufUtil.compileProto(order, ProtobufUtil.doctypeToProtobuf(order));
			// Compiling stores descriptor bytes on the record; read as ISO-8859-1, they contain
			// the nested message's name.
			assertTrue(new String(order.getProtoBufDescriptorBytes(), "ISO-8859-1").contains("shop_docs_Order_item"));

			NSRecord broken = doc(ns, "shop.docs:CoMpIlEeRrOr");
			broken.addField("id", 1, 0);
			// Compiling this record's text fails with a ProtoBufException whose message is the
			// compiler's own output after a fixed prefix.
			ProtoBufException e = assertThrows(ProtoBufException.class,
					() -> ProtobufUtil.compileProto(broken, ProtobufUtil.doctypeToProtobuf(broken)));
			assertTrue(e.getMessage().startsWith("Protobuf compiler error: "), e.getMessage());
			assertTrue(e.getMessage().contains("Expected \"{\""), e.getMessage());

			// more diagnostics than a pipe holds
			StringBuilder many = new StringBuilder("message M {\n");
			// 3000 fields of undefined types make protoc write a long error stream. The timeout
			// fails the test if the compile call hangs instead of throwing. The check for U3000
			// requires the last error to be in the message, so all the output must be read.
			for (int i = 1; i <= 3000; i++)
				many.append("optional U" + i + " f" + i + " = " + i + ";\n");
			many.append("}\n");
			e = assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> assertThrows(ProtoBufException.class, () -> ProtobufUtil.compileProto(broken, many.toString())));
			assertTrue(e.getMessage().contains("\"U3000\" is not defined"), e.getMessage());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/**
	 * Returns the first PATH entry that holds an executable protoc, or throws so the test fails
	 * with that reason.
	 */
	static Path protoc() {
		for (String part : System.getenv("PATH").split(File.pathSeparator))
			if (Files.isExecutable(Paths.get(part, "protoc")))
				return Paths.get(part, "protoc");
		throw new IllegalStateException("protoc is not on the PATH");
	}
}
