/*
 * Tests a REST resource node and the descriptor built from such resources. The constructor fills a
 * fresh namespace with a Customer document and two services with signatures. It also adds a
 * resource node whose operations map getOrder to /orders/{id} for GET and POST, and listOrders to
 * /orders for GET. built() makes a descriptor and adds that resource. The tests check the paths,
 * operations, parameters and definitions the descriptor derives from the service signatures, and
 * how an update keeps hand-made settings. They also cover save and load, and grouping by tag and
 * by resource node.
 */
package com.wm.lang.ns;

import static com.wm.lang.ns.Docs.doc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.RESTV2Manager;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RESTTest {

	/**
	 * Path template of the getOrder operation. Descriptor resources are keyed by it, and operation
	 * and definition names start with it.
	 */
	static final String ID_PATH = "/orders/{id}";

	Namespace ns = new Namespace();

	/**
	 * Input of getOrder, kept as a field so a test can change it before calling update.
	 */
	NSRecord getOrderInput = new NSRecord(ns);

	NSRESTResource node;

	/**
	 * Runs for each test on a new instance. getOrderInput gets scalar fields id, note and qty, an
	 * item record with a nested dims record, and a reference to Customer. Note is optional and qty
	 * has a wrapper type set, which the descriptor test reads back as a non-required header and an
	 * integer.
	 */
	RESTTest() {
		doc(ns, "shop.docs:Customer").addField("name", 1, 0);
		getOrderInput.addField("id", 1, 0);
		getOrderInput.addField("note", 1, 0).setOptional(true);
		getOrderInput.addField("qty", 3, 0).setJavaWrapperType(6);
		NSRecord item = (NSRecord) getOrderInput.addField("item", 2, 0);
		item.addField("sku", 1, 0);
		((NSRecord) item.addField("dims", 2, 0)).addField("w", 1, 0);
		getOrderInput.addField("customer", 4, 0, "shop.docs:Customer");
		NSRecord output = new NSRecord(ns);
		output.addField("status", 1, 0);
		service("shop.svc:getOrder", "Reads an order", getOrderInput, output);
		NSRecord listInput = new NSRecord(ns);
		listInput.addField("filter", 1, 0);
		listInput.addField("page", 3, 0).setJavaWrapperType(6);
		service("shop.svc:listOrders", "Lists orders", listInput, new NSRecord(ns));
		// The resource data nests the resource under RESOURCE_KEY, with its name and an operations
		// array. The node is put into the namespace only after its services exist.
		node = NSRESTResource.create(ns, data(NSNode.KEY_NSNAME, "shop.rest:orders", NSRESTResource.KEY_ORIGIN_URI, "http://origin",
				NSRESTResource.RESOURCE_KEY, data("nsName", "shop.rest:orders", "resourceName", "orders", "operations",
						new IData[] { operation("shop.svc:getOrder", ID_PATH, "GET", "POST"),
								operation("shop.svc:listOrders", "/orders", "GET") })));
		ns.putNode(node);
	}

	/**
	 * Turns alternating keys and values into IData rows. The row count is pairs.length / 2, so
	 * with five arguments two rows are built and the last key is dropped.
	 */
	static IData data(Object... pairs) {
		Object[][] rows = new Object[pairs.length / 2][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { pairs[2 * i], pairs[2 * i + 1] };
		return IDataFactory.create(rows);
	}

	static IData operation(String service, String template, String... methods) {
		return data("serviceName", service, "urlTemplate", template, "httpMethods", methods);
	}

	/**
	 * Registers a service node whose comment later becomes the description of each operation that
	 * calls it.
	 */
	void service(String name, String comment, NSRecord input, NSRecord output) {
		ns.putNode(new NSService(ns, data(NSNode.KEY_NSNAME, name, NSNode.KEY_COMMENT, comment), new NSSignature(input, output)));
	}

	/**
	 * Adds the resource by node name alone, so the descriptor has to find the node in the
	 * namespace to get its operations.
	 */
	NSRESTV2Descriptor built() {
		NSRESTV2Descriptor descriptor = NSRESTV2Descriptor.create(ns, data(NSNode.KEY_NSNAME, "shop.rest:api"));
		descriptor.addRESTResource(new RESTResource("shop.rest:orders"), false);
		return descriptor;
	}

	@Test
	void resourceNodeKeepsItsDataRegistersAndNamesItsServices() {
		// Rebuilding from getAsData keeps the name, origin URI, modifiable flag and templates.
		// Changing KEY_RESOURCE_NAME in the data renames the rebuilt resource, and a cleared
		// modifiable flag survives.
		NSRESTResource copy = NSRESTResource.create(ns, node.getAsData());
		assertEquals("orders", copy.getResourceName());
		assertEquals("http://origin", copy.getOriginURI());
		assertTrue(copy.isModifiable());
		assertEquals(ID_PATH, copy.getResource().getOperations().get(0).getUrlTemplate());
		copy.setModifiable(false);
		IData renamed = copy.getAsData();
		IDataUtil.put(renamed.getCursor(), NSRESTResource.KEY_RESOURCE_NAME, "renamed");
		copy = NSRESTResource.create(ns, renamed);
		assertFalse(copy.isModifiable());
		assertEquals("renamed", copy.getResource().getResourceName());

		// The node reports two dependencies, as many as its operations.
		NSReference[] dependencies = node.getDependencies();
		assertEquals(2, dependencies.length);
		// Putting the node in the namespace registered its resource with RESTV2Manager. Adding the
		// copy and removing the original by name takes the original's resource out.
		assertTrue(RESTV2Manager.current().getRESTResources().contains(node.getResource()));
		ns.putNode(copy);
		ns.removeNode(node.getNSName());
		assertFalse(RESTV2Manager.current().getRESTResources().contains(node.getResource()));

		// After addResourceOperations with a list holding one PUT, the operations equal exactly
		// that list, so the two earlier ones are gone.
		ResourceOperation put = new ResourceOperation(operation("shop.svc:getOrder", "/x", "PUT"));
		node.addResourceOperations(Arrays.asList(put));
		assertEquals(Arrays.asList(put), node.getResource().getOperations());
	}

	@Test
	void descriptorHasAnOperationPerMethodWithParametersFromTheService() {
		NSRESTV2Descriptor descriptor = built();
		Map<String, RESTResource> resources = descriptor.getRESTResources();
		// Resources are keyed by path template. Each HTTP method becomes its own operation, named
		// template_METHOD, with the service comment as its description.
		assertEquals(Set.of(ID_PATH, "/orders"), resources.keySet());
		RESTOperation get = resources.get(ID_PATH).getOperations().get("GET");
		assertEquals(ID_PATH + "_GET", get.getNsName());
		assertEquals("Reads an order", get.getDescription());
		Map<String, RESTParam> params = get.getParameters();
		// Scalar inputs come first in field order, then one bodyParameters entry. The path
		// variable id is a required PATH parameter, the optional note a HEADER that is not
		// required, and qty an INTEGER.
		assertEquals(List.of("id", "note", "qty", "bodyParameters"), List.copyOf(params.keySet()));
		assertEquals(RESTParamSourceType.PATH, params.get("id").getSource());
		assertTrue(params.get("id").isRequired());
		assertEquals(RESTParamSourceType.HEADER, params.get("note").getSource());
		assertFalse(params.get("note").isRequired());
		assertEquals(RESTParamType.INTEGER, params.get("qty").getType());

		// the two body parameters are gathered; nested records get definitions too
		String body = ID_PATH + "_GET_bodyParameters";
		// bodyParameters refers to a definition keyed template_GET_bodyParameters holding item and
		// customer. Nested records are keyed template_GET.name, including dims inside item.
		assertEquals(body, params.get("bodyParameters").getReferenceDefinition());
		assertEquals(Set.of("item", "customer"), descriptor.getRESTDefinition(body).getParameters().keySet());
		assertEquals("item", descriptor.getRESTDefinition(ID_PATH + "_GET.item").getName());
		assertEquals("dims", descriptor.getRESTDefinition(ID_PATH + "_GET.dims").getName());
		// The response definition's key ends in _$response, while its name is built from the
		// template without the slashes and braces.
		assertEquals("ordersid_GET_response", descriptor.getRESTDefinition(ID_PATH + "_GET_$response").getName());
		// the same record in another operation gets a unique name
		assertEquals("item_1", descriptor.getRESTDefinition(ID_PATH + "_POST.item").getName());
		// Without any responses set, the GET operation gets codes 200 and 401 in that order.
		assertEquals(List.of("200", "401"), get.getResponses().stream().map(RESTResponse::getCode).toList());

		RESTOperation list = resources.get("/orders").getOperations().get("GET");
		// On /orders the scalar filter becomes a FORMDATA parameter, where note on the templated
		// path was a HEADER.
		assertEquals(RESTParamSourceType.FORMDATA, list.getParameters().get("filter").getSource());

		RESTResource withPath = new RESTResource("shop.rest:other");
		withPath.setPath("/other");
		// Adding with true and a set path leaves the resource map without /other.
		// buildRestResource for a path already present returns the object already in the map.
		descriptor.addRESTResource(withPath, true);
		assertFalse(resources.containsKey("/other"));
		assertSame(resources.get("/orders"), descriptor.buildRestResource("/orders", "shop.rest:orders"));

		// an operation whose service is missing gets no description and no parameters
		ns.putNode(NSRESTResource.create(ns, data(NSNode.KEY_NSNAME, "shop.rest:gone", NSRESTResource.RESOURCE_KEY,
				data("nsName", "shop.rest:gone", "operations", new IData[] { operation("shop.svc:gone", "/gone", "DELETE") }))));
		descriptor.addRESTResource(new RESTResource("shop.rest:gone"), false);
		// The missing service still yields the path and the DELETE operation.
		RESTOperation delete = resources.get("/gone").getOperations().get("DELETE");
		assertNull(delete.getDescription());
		assertTrue(delete.getParameters().isEmpty());
	}

	@Test
	void updateRebuildsTheNodeAndKeepsTheSettings() {
		NSRESTV2Descriptor descriptor = built();
		// Hand edits on the built operation: note moved to PATH, qty kept out of RAD, a consumes
		// list, and a single 201 response.
		RESTOperation get = descriptor.getRESTResources().get(ID_PATH).getOperations().get("GET");
		get.getParameters().get("note").setSource(RESTParamSourceType.PATH);
		get.getParameters().get("qty").setIncludeInRAD(false);
		get.setConsumes(List.of("application/json"));
		get.setResponses(List.of(new RESTResponse("201", "Created", true)));

		// The service input changes: customer is removed, leaving item as the only body field, and
		// a new scalar priority is added.
		getOrderInput.removeField(getOrderInput.getFieldByName("customer"));
		getOrderInput.addField("priority", 1, 0);
		// The update rebuilds from the resource. The hand-set source, RAD flag, consumes and
		// responses carry over, and the new priority gets HEADER. Item becomes a BODY parameter,
		// and no bodyParameters definition remains while the item definition stays.
		descriptor.update(node.getResource());

		RESTOperation updated = descriptor.getRESTResources().get(ID_PATH).getOperations().get("GET");
		Map<String, RESTParam> params = updated.getParameters();
		assertEquals(RESTParamSourceType.PATH, params.get("note").getSource());
		assertFalse(params.get("qty").isIncludeInRAD());
		assertEquals(RESTParamSourceType.HEADER, params.get("priority").getSource());
		assertEquals(RESTParamSourceType.BODY, params.get("item").getSource());
		assertEquals(List.of("application/json"), updated.getConsumes());
		assertEquals("201", updated.getResponses().get(0).getCode());
		assertNull(descriptor.getRESTDefinition(ID_PATH + "_GET_bodyParameters"));
		assertTrue(descriptor.getRESTDefinitions().containsKey(ID_PATH + "_GET.item"));
	}

	@Test
	void saveAndLoadKeepTheDescriptor() {
		NSRESTV2Descriptor descriptor = built();
		// RAD source and generated doctypes are set so that the round trip can check them.
		descriptor.setRadSource(NSRESTV2Descriptor.SOURCE_SWAGGER);
		descriptor.setGeneratedDoctypes(Map.of("Order", NSName.create("shop.docs:Order")));
		IData saved = descriptor.getAsData();
		// Loading the saved data keeps the source and doctypes, has no generated services, and
		// reports RAD_VERSION_OLD. It has the same node name, resource keys and definition keys.
		NSRESTV2Descriptor loaded = NSRESTV2Descriptor.create(ns, saved);
		assertEquals(NSRESTV2Descriptor.SOURCE_SWAGGER, loaded.getRadSource());
		assertEquals(NSRESTV2Descriptor.RAD_VERSION_OLD, loaded.getRadVersion());
		assertEquals(descriptor.getGeneratedDoctypes(), loaded.getGeneratedDoctypes());
		assertTrue(loaded.getGeneratedServices().isEmpty());
		assertEquals(Set.of("shop.rest:orders"), loaded.getResourceNodeNSNames());
		assertEquals(descriptor.getRESTResources().keySet(), loaded.getRESTResources().keySet());
		assertEquals(descriptor.getRESTDefinitions().keySet(), loaded.getRESTDefinitions().keySet());
		// saved data and a loaded descriptor share nothing with the descriptor they came from
		loaded.getRESTDefinition(ID_PATH + "_GET.item").setName("renamed");
		loaded.getRESTResources().get(ID_PATH).getOperations().get("GET").getParameters().get("note").setSource(RESTParamSourceType.PATH);
		// After clearRADResourcesForResource, the original still returns an item definition named
		// item.
		descriptor.clearRADResourcesForResource("shop.rest:orders");
		assertEquals("item", descriptor.getRESTDefinition(ID_PATH + "_GET.item").getName());
		loaded = NSRESTV2Descriptor.create(ns, saved);
		assertEquals("item", loaded.getRESTDefinition(ID_PATH + "_GET.item").getName());
		RESTOperation get = loaded.getRESTResources().get(ID_PATH).getOperations().get("GET");
		assertEquals(RESTParamSourceType.HEADER, get.getParameters().get("note").getSource());

		// Node names may also be given in the data as a Set.
		IData withSet = data(NSRESTV2Descriptor.KEY_RESOURCE_NODE_NSNAMES, Set.of("a:b"), NSRESTV2Descriptor.RAD_VERSION, "2.0");
		loaded = NSRESTV2Descriptor.create(ns, withSet);
		assertEquals(Set.of("a:b"), loaded.getResourceNodeNSNames());
		// data without node names: updates name a missing node and build the resources of a present one
		loaded = NSRESTV2Descriptor.create(ns, data(NSRESTV2Descriptor.RAD_VERSION, "2.0"));
		// A resource built from data holding only a name has no node in the namespace. The update
		// records its name and builds no resource; updating with the present node then adds its
		// two paths.
		loaded.update(com.wm.lang.ns.rest.RESTResource.createResource(data("nsName", "shop.rest:gone")));
		assertEquals(Set.of("shop.rest:gone"), loaded.getResourceNodeNSNames());
		loaded.update(node.getResource());
		assertEquals(Set.of(ID_PATH, "/orders"), loaded.getRESTResources().keySet());
		// Group-by-tag holds for version 2.0 data and turns off once the version is set to
		// RAD_VERSION_TREE.
		assertTrue(loaded.isGroupByTag());
		loaded.setRADVersion(NSRESTV2Descriptor.RAD_VERSION_TREE);
		assertFalse(loaded.isGroupByTag());
	}

	@Test
	void groupsOperationsByFirstTagAndByResourceNode() {
		NSRESTV2Descriptor descriptor = built();
		Map<String, RESTOperation> operations = descriptor.getRESTResources().get(ID_PATH).getOperations();
		// Only the first tag counts: GET lands under read, and x never becomes a key.
		operations.get("GET").setTagNames(List.of("read", "x"));
		Map<String, List<RESTResource>> byTag = descriptor.getOperationsByTagName();
		// Operations without tags go under default, after the named tag. Each group holds
		// resources carrying only that group's operations: POST of the templated path, then GET of
		// /orders. The descriptor's own resource still has both of its operations.
		assertEquals(List.of("read", "default"), List.copyOf(byTag.keySet()));
		assertEquals(1, byTag.get("read").size());
		assertEquals(Set.of("GET"), byTag.get("read").get(0).getOperations().keySet());
		assertEquals(2, byTag.get("default").size());
		assertEquals(Set.of("POST"), byTag.get("default").get(0).getOperations().keySet());
		assertEquals(2, operations.size());

		// Grouping by resource node puts both paths under the one node name.
		assertEquals(List.of("shop.rest:orders"), List.copyOf(descriptor.getOperationsByResourceName().keySet()));
		assertEquals(2, descriptor.getOperationsByResourceName().get("shop.rest:orders").size());
	}
}
