package com.wm.lang.flow;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A step of a flow: its type, label and flags, and its children. A plain element runs its enabled
 * children in order.
 */
public class FlowElement {
	public static final String KEY_TYPE = "type";
	public static final String KEY_LABEL = "label";
	public static final String KEY_DISABLED = "disabled";
	public static final String KEY_EVALUATE_LABELS = "evaluate-labels";
	public static final String KEY_NODES = "nodes";
	static final String LABEL_DEFAULT = "$default";
	static final String LABEL_NULL = "$null";
	// "%path% == text", "%path% != text" or "%path%"
	static final Pattern CONDITION = Pattern.compile("%([^%]+)%\\s*(?:(==|!=)\\s*(.*?)\\s*)?");

	String type;
	String label;
	boolean enabled;
	boolean condition;
	FlowElement[] nodes;
	FlowElement parent;

	public FlowElement(Values val) {
		setValues(val);
	}

	public FlowElement(IData data) {
		setFromData(data);
	}

	/**
	 * The element for the data's type: "BRANCH" gives a FlowBranch, "ROOT" a FlowRoot.
	 */
	static FlowElement create(IData data) {
		String type = new IDataMap(data).getAsString(KEY_TYPE);
		if ("BRANCH".equals(type))
			return new FlowBranch(data);
		if ("ROOT".equals(type))
			return new FlowRoot(data);
		return new FlowElement(data);
	}

	public String getName() {
		return label;
	}

	/**
	 * The type, the label and where the step stands in its flow, such as "BRANCH 'open' at /0/1".
	 */
	public String getVerboseName() {
		return type + (label == null ? "" : " '" + label + "'") + (parent == null ? "" : " at " + getLocation());
	}

	public String getVerboseName(Locale locale) {
		return getVerboseName();
	}

	public String getDebugLabel() {
		return getVerboseName();
	}

	/**
	 * The positions of the step and its parents in their parents' children, such as "/0/1".
	 */
	String getLocation() {
		return parent == null ? "" : parent.getLocation() + "/" + Arrays.asList(parent.nodes).indexOf(this);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDefault() {
		return LABEL_DEFAULT.equals(label);
	}

	public boolean isCondition() {
		return condition;
	}

	public FlowElement[] getNodes() {
		return nodes;
	}

	public FlowElement getFlowRoot() {
		FlowElement root = this;
		while (!(root instanceof FlowRoot) && root.parent != null)
			root = root.parent;
		return root;
	}

	/**
	 * Whether this element's label selects it. In switch mode the label equals the value's string,
	 * and "$null" matches a null value. In condition mode the value is the pipeline and the label a
	 * condition on it: "%path% == text", "%path% != text", or "%path%" (present).
	 */
	public boolean matches(Object value, boolean isCondition) {
		if (label == null)
			return false;
		if (!isCondition)
			return value == null ? LABEL_NULL.equals(label) : label.equals(value.toString());
		Matcher m = CONDITION.matcher(label);
		if (!m.matches())
			return false;
		Object found = IDataWmPathProcessor.getNode((IData) value, MapWmPathInfo.create(m.group(1)).getPathItems());
		if (m.group(2) == null)
			return found != null;
		boolean equal = found != null && found.toString().equals(m.group(3));
		return equal == "==".equals(m.group(2));
	}

	public void init(FlowState state) {
	}

	public void invoke(FlowState state) {
		if (state.shouldExit(this)) {
			state.setDone(true);
			state.willExit();
			return;
		}
		if (state.pushNextNode() == null)
			state.setDone(true);
	}

	public NSRecord getProperties() {
		NSRecord prop = new NSRecord(null);
		prop.addField(new NSField(null, KEY_LABEL, 1, 0));
		prop.addField(new NSField(null, KEY_DISABLED, 1, 0));
		return prop;
	}

	public Values getValues() {
		return Values.use(getAsData());
	}

	public void setValues(Values val) {
		setFromData(val);
	}

	public IData getAsData() {
		IData[] children = new IData[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			children[i] = nodes[i].getAsData();
		return new Values(new Object[][] { { KEY_TYPE, type }, { KEY_LABEL, label },
				{ KEY_DISABLED, String.valueOf(!enabled) }, { KEY_EVALUATE_LABELS, String.valueOf(condition) },
				{ KEY_NODES, children } });
	}

	public void setFromData(IData data) {
		IDataMap map = new IDataMap(data);
		type = map.getAsString(KEY_TYPE);
		label = map.getAsString(KEY_LABEL);
		enabled = !map.getAsBoolean(KEY_DISABLED, false);
		condition = map.getAsBoolean(KEY_EVALUATE_LABELS, false);
		IData[] children = map.getAsIDataArray(KEY_NODES);
		nodes = new FlowElement[children == null ? 0 : children.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = create(children[i]);
			nodes[i].parent = this;
		}
	}

	/**
	 * @return what a run must keep to resume this element
	 */
	public Values getStateValues() {
		return new Values();
	}

	public void setStateValues(Values val) {
	}

	public Values getReportable() {
		return new Values(new Object[][] { { KEY_TYPE, type }, { KEY_LABEL, label } });
	}

	public void regexSearchCurrent(String searchString, Collection<Item> list) {
	}

	public void exactSearchCurrent(SearchData searchData) {
	}
}
