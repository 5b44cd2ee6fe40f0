/*
 * Keeps two ordered maps: resources keyed by path and definitions keyed by nsName. Each map is
 * created lazily on first access. getAsData writes each map under its key after passing every
 * value through its copy method. setFromData reads the maps back through the same copying step,
 * leaving a field null when its key is absent.
 */
package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTResource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * A REST API descriptor node: resources by path and definitions by nsName.
 */
public class NSRESTDescriptor extends NSNode {

	public static final String KEY_REST_RESOURCES = "restResources";
	public static final String KEY_REST_DEFINITIONS = "restDefinitions";

	private Map<String, RESTResource> restResources;

	private Map<String, RESTDefinition> restDefinitions;

	/**
	 * super calls the overridden setFromData, which fills the map fields. An initializer on those
	 * fields would run afterwards and wipe them.
	 */
	protected NSRESTDescriptor(Namespace ns, IData meta) {
		super(ns, meta);
	}

	/**
	 * @return the resources by path
	 */
	public Map<String, RESTResource> getRESTResources() {
		// Null means the map was never set, or was read from data that lacked the key.
		if (restResources == null) {
			restResources = new LinkedHashMap<String, RESTResource>();
		}
		return restResources;
	}

	/**
	 * @return the definitions by nsName
	 */
	public Map<String, RESTDefinition> getRESTDefinitions() {
		if (restDefinitions == null) {
			restDefinitions = new LinkedHashMap<String, RESTDefinition>();
		}
		return restDefinitions;
	}

	public RESTDefinition getRESTDefinition(String nsName) {
		return getRESTDefinitions().get(nsName);
	}

	public void setRESTDefinitions(Map<String, RESTDefinition> definitions) {
		// Stores the given map itself. Passing null makes the next getter call create an empty
		// map.
		restDefinitions = definitions;
	}

	public void addRESTDefinition(RESTDefinition restDefinition) {
		// A duplicate nsName replaces the earlier definition but keeps its original position.
		getRESTDefinitions().put(restDefinition.getNsName(), restDefinition);
	}

	public void addRESTResource(RESTResource resource) {
		// A resource whose path is already present replaces the earlier one in place.
		getRESTResources().put(resource.getPath(), resource);
	}

	public void addRESTResource(RESTResource resource, boolean update) {
		addRESTResource(resource);
	}

	/**
	 * @return true for a null or empty map
	 */
	protected static boolean isMapEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor ic = data.getCursor();
		// Calling the getters forces both maps to exist, so the IData form always holds a map,
		// empty when nothing was added.
		ic.insertAfter(KEY_REST_RESOURCES, copy(getRESTResources(), RESTResource::copy));
		ic.insertAfter(KEY_REST_DEFINITIONS, copy(getRESTDefinitions(), RESTDefinition::copy));
		ic.destroy();
		return data;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setFromData(IData data) {
		super.setFromData(data);
		IDataMap map = new IDataMap(data);
		// The values must be Map objects, as getAsData writes them. Any other type throws
		// ClassCastException.
		Map<String, RESTResource> resources = (Map<String, RESTResource>) map.get(KEY_REST_RESOURCES);
		Map<String, RESTDefinition> definitions = (Map<String, RESTDefinition>) map.get(KEY_REST_DEFINITIONS);
		restResources = resources == null ? null : copy(resources, RESTResource::copy);
		restDefinitions = definitions == null ? null : copy(definitions, RESTDefinition::copy);
	}

	/**
	 * @return a map in the same order that holds a copy of each value
	 */
	private static <T> Map<String, T> copy(Map<String, T> map, UnaryOperator<T> copier) {
		Map<String, T> copy = new LinkedHashMap<String, T>();
		// LinkedHashMap keeps the source map's iteration order in the copy.
		map.forEach((key, value) -> copy.put(key, copier.apply(value)));
		return copy;
	}
}
