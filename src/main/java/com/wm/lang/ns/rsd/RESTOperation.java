/*
 * Holds one operation of a REST descriptor: its type, the service nsName, parameters keyed by
 * name, the response parameter, and lists of media types, responses, tag names and needed
 * definitions. The setters replace a whole list, while addResponse and addRequiredDefinition add
 * to whichever list is held at that moment. copy builds an operation whose parameters and lists
 * can be changed without touching the source.
 */
package com.wm.lang.ns.rsd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One method of a REST resource: its parameters, response, and the definitions it needs.
 */
public class RESTOperation {

	private final RESTOperationType type;

	private String nsName;

	private String description;

	/**
	 * Kept in insertion order; putting a second parameter with the same name replaces the first
	 * but keeps the first one's position.
	 */
	private final Map<String, RESTParam> parameters = new LinkedHashMap<String, RESTParam>();

	private RESTParam responseParam;

	private List<String> consumes = new ArrayList<String>();

	private List<String> produces = new ArrayList<String>();

	private List<RESTResponse> responses = new ArrayList<RESTResponse>();

	/**
	 * Kept free of duplicates when filled through addRequiredDefinition.
	 */
	private final List<String> requiredDefinitions = new ArrayList<String>();

	private List<String> tagNames = new ArrayList<String>();

	public RESTOperation(RESTOperationType type) {
		this.type = type;
	}

	public RESTOperationType getType() {
		return type;
	}

	public String getNsName() {
		return nsName;
	}

	public void setNsName(String nsName) {
		this.nsName = nsName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The parameters by name. */
	public Map<String, RESTParam> getParameters() {
		return parameters;
	}

	public void addParameter(RESTParam param) {
		parameters.put(param.getName(), param);
	}

	public RESTParam getResponseParam() {
		return responseParam;
	}

	public void setResponseParam(RESTParam responseParam) {
		this.responseParam = responseParam;
	}

	public List<String> getConsumes() {
		return consumes;
	}

	public void setConsumes(List<String> consumes) {
		this.consumes = consumes;
	}

	public List<String> getProduces() {
		return produces;
	}

	public void setProduces(List<String> produces) {
		this.produces = produces;
	}

	public List<RESTResponse> getResponses() {
		return responses;
	}

	public void setResponses(List<RESTResponse> responses) {
		this.responses = responses;
	}

	/**
	 * Adds to whatever list setResponses last put in place, so a list passed to setResponses grows
	 * as well.
	 */
	public void addResponse(RESTResponse response) {
		responses.add(response);
	}

	public List<String> getRequiredDefinitions() {
		return requiredDefinitions;
	}

	public boolean isRequiredDefinition(String nsName) {
		return requiredDefinitions.contains(nsName);
	}

	/**
	 * A linear contains check, so adding the same nsName twice leaves a single entry.
	 */
	public void addRequiredDefinition(String nsName) {
		if (!requiredDefinitions.contains(nsName))
			requiredDefinitions.add(nsName);
	}

	public List<String> getTagNames() {
		return tagNames;
	}

	public void setTagNames(List<String> tagNames) {
		this.tagNames = tagNames;
	}

	/**
	 * An operation with the same values, copies of its parameters and lists of its own.
	 */
	public RESTOperation copy() {
		RESTOperation copy = new RESTOperation(type);
		copy.nsName = nsName;
		copy.description = description;
		for (RESTParam param : parameters.values())
			copy.addParameter(param.copy());
		// Parameters and the response parameter are copied one by one, so a change to a copy's
		// parameter leaves the source's parameter unchanged.
		copy.responseParam = responseParam == null ? null : responseParam.copy();
		copy.consumes = new ArrayList<String>(consumes);
		copy.produces = new ArrayList<String>(produces);
		// Only the list is new; the RESTResponse objects are shared, and their fields are all
		// final.
		copy.responses = new ArrayList<RESTResponse>(responses);
		copy.requiredDefinitions.addAll(requiredDefinitions);
		copy.tagNames = new ArrayList<String>(tagNames);
		return copy;
	}
}
