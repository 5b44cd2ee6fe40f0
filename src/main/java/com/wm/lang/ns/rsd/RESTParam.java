/*
 * Describes one parameter or definition field. Name, type and description are fixed at
 * construction, while source, required, array, the RAD flag and the two definition names can be
 * changed later. copy returns a new parameter with every field carried over, so calling setters on
 * the copy leaves the source unchanged.
 */
package com.wm.lang.ns.rsd;

/**
 * A parameter of a REST operation or a field of a REST definition.
 */
public class RESTParam {

	private final String name;

	private RESTParamSourceType source;

	private final RESTParamType type;

	private final String description;

	private boolean required;

	private boolean array;

	/**
	 * A parameter counts as included in RAD unless setIncludeInRAD(false) is called; copy keeps
	 * the setting.
	 */
	private boolean includeInRAD = true;

	private String definitionName;

	private String referenceDefinition;

	public RESTParam(String name, RESTParamSourceType source, RESTParamType type, String description, boolean required) {
		this.name = name;
		this.source = source;
		this.type = type;
		this.description = description;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public RESTParamSourceType getSource() {
		return source;
	}

	public void setSource(RESTParamSourceType source) {
		this.source = source;
	}

	public RESTParamType getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public boolean isIncludeInRAD() {
		return includeInRAD;
	}

	public void setIncludeInRAD(boolean includeInRAD) {
		this.includeInRAD = includeInRAD;
	}

	/** The name of the definition the parameter refers to, as shown. */
	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	/** The nsName of the definition the parameter refers to. */
	public String getReferenceDefinition() {
		return referenceDefinition;
	}

	public void setReferenceDefinition(String referenceDefinition) {
		this.referenceDefinition = referenceDefinition;
	}

	/**
	 * A parameter with the same values.
	 */
	public RESTParam copy() {
		// The constructor takes five of the values; array, the RAD flag and the two definition
		// names are set afterwards, because the constructor leaves array false, the flag true and
		// both names null.
		RESTParam copy = new RESTParam(name, source, type, description, required);
		copy.array = array;
		copy.includeInRAD = includeInRAD;
		copy.definitionName = definitionName;
		copy.referenceDefinition = referenceDefinition;
		return copy;
	}
}
