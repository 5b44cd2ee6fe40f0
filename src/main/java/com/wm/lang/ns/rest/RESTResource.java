package com.wm.lang.ns.rest;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * What a REST resource node holds: its node's full name, its name and its operations.
 */
public class RESTResource {

	public static final String KEY_NSNAME = "nsName";
	public static final String KEY_RESOURCE_NAME = "resourceName";
	public static final String KEY_OPERATIONS = "operations";

	private String nsName;

	private String resourceName;

	private final List<ResourceOperation> operations = new ArrayList<ResourceOperation>();

	/**
	 * @param data nsName, resourceName and operations (an IData[]); null gives an empty resource
	 */
	public static RESTResource createResource(IData data) {
		RESTResource resource = new RESTResource();
		if (data != null) {
			IDataMap map = new IDataMap(data);
			resource.nsName = map.getAsString(KEY_NSNAME);
			resource.resourceName = map.getAsString(KEY_RESOURCE_NAME);
			IData[] operations = map.getAsIDataArray(KEY_OPERATIONS);
			if (operations != null)
				for (IData operation : operations)
					resource.operations.add(new ResourceOperation(operation));
		}
		return resource;
	}

	/**
	 * @return the resource's data, or null for null
	 */
	public static IData getIData(RESTResource resource) {
		if (resource == null)
			return null;
		IData[] operations = new IData[resource.operations.size()];
		for (int i = 0; i < operations.length; i++)
			operations[i] = resource.operations.get(i).getIData();
		return IDataFactory.create(new Object[][] { { KEY_NSNAME, resource.nsName },
				{ KEY_RESOURCE_NAME, resource.resourceName }, { KEY_OPERATIONS, operations } });
	}

	public String getNsName() {
		return nsName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public List<ResourceOperation> getOperations() {
		return operations;
	}
}
