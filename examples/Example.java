/*
 * Builds a small namespace and exercises three features on it. An Order document type and a
 * service whose input references it are registered. A REST resource maps that service to "PUT" and
 * "POST" on "/orders/{id}", and an API descriptor prints each operation with its parameters. Order
 * is printed as Protobuf. A BRANCH flow that switches on "/order/status" is then run on two
 * pipelines.
 */
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.util.coder.ProtobufUtil;

/**
 * Builds a REST API descriptor from a REST resource node, prints a document type as Protobuf, and
 * runs a BRANCH flow whose choice the journal shows.
 */
public class Example {

	static IData data(Object[][] rows) {
		return IDataFactory.create(rows);
	}

	public static void main(String[] args) {
		Namespace ns = new Namespace();
		NSRecord order = new NSRecord(ns, data(new Object[][] { { NSNode.KEY_NSNAME, "shop.docs:Order" } }));
		// Field types follow NSField: 1 string, 2 record, 3 object. Dimension 1 makes "tags" a
		// string list.
		order.addField("sku", 1, 0);
		order.addField("tags", 1, 1);
		// Wrapper type 6 marks the object field as Integer.
		order.addField("quantity", 3, 0).setJavaWrapperType(6);
		((NSRecord) order.addField("address", 2, 0)).addField("city", 1, 0);
		ns.putNode(order);

		// Unnamed record used as the service input. Type 4 below adds a reference to the
		// registered Order record rather than a copy of its fields.
		NSRecord input = new NSRecord(ns);
		input.addField("id", 1, 0);
		input.addField("order", 4, 0, "shop.docs:Order");
		ns.putNode(new NSService(ns, data(new Object[][] { { NSNode.KEY_NSNAME, "shop.svc:placeOrder" },
				{ NSNode.KEY_COMMENT, "Places an order" } }), new NSSignature(input, new NSRecord(ns))));
		IData operation = data(new Object[][] { { "serviceName", "shop.svc:placeOrder" },
				{ "urlTemplate", "/orders/{id}" }, { "httpMethods", new String[] { "PUT", "POST" } } });
		ns.putNode(NSRESTResource.create(ns, data(new Object[][] { { NSNode.KEY_NSNAME, "shop.rest:orders" },
				{ NSRESTResource.RESOURCE_KEY, data(new Object[][] { { "nsName", "shop.rest:orders" },
						{ "operations", new IData[] { operation } } }) } })));

		NSRESTV2Descriptor api = NSRESTV2Descriptor.create(ns, data(new Object[][] { { NSNode.KEY_NSNAME, "shop.rest:api" } }));
		// The descriptor keys the resource by its path. The update flag does not change how it is
		// stored.
		api.addRESTResource(new RESTResource("shop.rest:orders"), false);
		for (RESTResource resource : api.getRESTResources().values())
			for (RESTOperation op : resource.getOperations().values()) {
				System.out.println(op.getType() + " " + resource.getPath() + " - " + op.getDescription());
				for (RESTParam param : op.getParameters().values())
					System.out.println("    " + param.getName() + " " + param.getType() + " in " + param.getSource()
							+ (param.getReferenceDefinition() == null ? "" : " -> " + param.getReferenceDefinition()));
			}

		System.out.println();
		System.out.print(ProtobufUtil.doctypeToProtobuf(order));

		System.out.println();
		// The last child carries the "$default" label that FlowElement.isDefault recognises.
		IData[] children = { step("open"), step("closed"), step("$default") };
		IData branch = data(new Object[][] { { "type", "BRANCH" }, { "label", "route" }, { "switch", "/order/status" }, { "nodes", children } });
		FlowRoot flow = new FlowRoot(data(new Object[][] { { "type", "ROOT" }, { "nodes", new IData[] { branch } } }));
		System.setProperty("watt.debug.49", "7");
		// "closed" equals a child's label and "lost" equals none. In switch mode a label is
		// compared with the value's string.
		for (String status : new String[] { "closed", "lost" }) {
			System.err.println("status " + status + ":");
			// The nested order/status pair is what the switch path "/order/status" reaches,
			// walking one IData per path item.
			IData pipeline = data(new Object[][] { { "order", data(new Object[][] { { "status", status } }) } });
			// Each status gets a fresh FlowState, while the same flow tree is reused.
			new FlowState(pipeline).invoke(flow);
		}
	}

	/**
	 * A "SEQUENCE" type is neither BRANCH nor ROOT, so FlowElement.create makes it a plain
	 * element, which here has no children.
	 */
	static IData step(String label) {
		return data(new Object[][] { { "type", "SEQUENCE" }, { "label", label } });
	}
}
