/*
 * Runs a flow step that picks one child node to execute, either by matching the pipeline value at
 * the switch path against each child, or, in condition mode, by letting each child evaluate the
 * whole pipeline. The first invoke selects and pushes a child; a later invoke that finds a
 * selection already made clears it and finishes the step. selectedBranch carries this choice
 * between calls and is written into the state values, so a suspended flow resumes without
 * selecting again. The switch path is kept under "switch" in the IData, Values, report and search
 * forms.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;

public class FlowBranch extends FlowElement {
	// Properties
	public static final String KEY_BRANCH_SWITCH = "switch";
	// constants for selectedBranch
	static final int BRANCH_NONE = -1;
	/**
	 * -1 means selection ran and found nothing; -2 means it has not run yet. invoke tests only for
	 * -2, and any negative selection result ends the step.
	 */
	static final int BRANCH_UNSELECTED = -2;
	// members
	MapWmPathInfo keyPath;
	/**
	 * Holds an index into getNodes() or one of the two negative constants.
	 */
	int selectedBranch;
	static final String KEY_BRANCH_STATE_SELECTED = "selectedBranch";
	static final String LOGSTRING_NULL = "<<NULL>>";

	// Constructors
	public FlowBranch(Values val) {
		super(val);
		type = "BRANCH";
	}

	// constructor from IData
	public FlowBranch(IData data) {
		super(data);
		type = "BRANCH";
	}

	// Property accessors
	@Override
	public NSRecord getProperties() {
		NSRecord prop = super.getProperties();

		// The evaluate-labels field is offered as user-editable with options false and true; hints
		// are created when absent so the cursor has a record to insert into.
		NSField cond = new NSField(null, KEY_EVALUATE_LABELS, 1, 0);
		IData hints = cond.getHints();
		if (hints == null) {
			hints = IDataFactory.create();
			cond.setHints(hints);
		}
		IDataCursor ic = hints.getCursor();
		ic.insertAfter("field_usereditable", String.valueOf(true));
		ic.destroy();
		cond.setStringOptions(new String[] { "false", "true" });

		prop.addField(new NSField(null, KEY_BRANCH_SWITCH, 1, 0));
		prop.addField(cond);
		return prop;
	}

	// Property accessors
	public String getBranchSwitch() {
		if (keyPath == null)
			return null;
		return keyPath.getPathString();
	}

	public void setBranchSwitch(String name) {
		keyPath = MapWmPathInfo.create(name);
	}

	@Override
	public IData getAsData() {
		// The switch key is written only when a path is set, so the IData form omits it rather
		// than storing null.
		String key = (keyPath == null) ? null : keyPath.getPathString();
		IData result = super.getAsData();
		if (key != null) {
			IDataCursor ic = result.getCursor();
			IDataUtil.put(ic, KEY_BRANCH_SWITCH, key);
			ic.destroy();
		}
		return result;
	}

	@Override
	public void setFromData(IData val) {
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		try {
			// If reading or parsing throws, the failure is logged and printed and keyPath keeps
			// its previous value, because the assignment never runs.
			String key = IDataUtil.getString(ic, KEY_BRANCH_SWITCH);
			keyPath = MapWmPathInfo.create(key);
		} catch (Exception e) {
			JournalLogger.logDebugPlus(3, 4, 49, getDebugLabel(),
					e.toString());
			e.printStackTrace();
		} finally {
			ic.destroy();
		}
	}

	// serialization methods
	@Override
	public Values getValues() {
		String key = (keyPath == null) ? null : keyPath.getPathString();
		Object[][] o = { { KEY_BRANCH_SWITCH, key } };
		return super.getValues().copyFrom(new Values(o));
	}

	@Override
	public void setValues(Values val) {
		super.setValues(val);
		try {
			String key = val.getNonEmptyString(KEY_BRANCH_SWITCH);
			keyPath = MapWmPathInfo.create(key);
		} catch (Exception e) {
			JournalLogger.logDebugPlus(3, 4, 49, getDebugLabel(),
					e.toString());
			e.printStackTrace();
		}
	}

	// state serialization methods
	@Override
	public Values getStateValues() {
		Object[][] o = { { KEY_BRANCH_STATE_SELECTED,
				String.valueOf(selectedBranch) } };
		// Base state, the full definition and selectedBranch are combined, so setStateValues
		// restores both the switch path and an in-progress choice; an unselected branch is saved
		// as "-2".
		return super.getStateValues().copyFrom(getValues()).copyFrom(
				new Values(o));
	}

	@Override
	public void setStateValues(Values val) {
		super.setStateValues(val);
		setValues(val);
		selectedBranch = val.getInt(KEY_BRANCH_STATE_SELECTED);
	}

	// Init
	@Override
	public void init(FlowState state) {
		// Each run of the flow starts with no selection, so the first invoke chooses a branch.
		selectedBranch = BRANCH_UNSELECTED;
	}

	// public invocation method
	@Override
	public void invoke(FlowState state) {
		if (JournalLogger.isLogEnabled(4, 49, 7)) {
			JournalLogger.log(4, 49, 8, getDebugLabel(), state.toString());
		}

		// exit conditions
		if (state.shouldExit(this)) {
			state.setDone(true);
			state.willExit();
			return;
		}

		// unselected branch
		if (selectedBranch == BRANCH_UNSELECTED) {
			// save the branch selection in case we suspend
			selectedBranch = selectBranch(state);
			if (selectedBranch >= 0) {
				state.setNextNode(selectedBranch);
				if (state.pushNextNode() == null)
					state.setDone(true);
			} else
				state.setDone(true);

			// branch has been selected
		} else {
			// reset memory of selected branch
			selectedBranch = BRANCH_UNSELECTED;
			// we're done
			state.setDone(true);
		}
	}

	// private method to select branch
	int selectBranch(FlowState state) {
		int def = BRANCH_NONE;
		int found = BRANCH_NONE;

		// Switch mode needs a path and condition mode forbids one; either violation sets a
		// FlowExit on the state and returns BRANCH_NONE, which ends the step in invoke.
		if (keyPath == null && !isCondition()) {
			// no switch on a non-condition branch: exit with failure
			FlowExit exit = new FlowExit(new Values(new Object[][] {
					{ "from", "$flow" },
					{ "signal", FlowExit.signalOptions[1] } }));

			exit.setLocalizedExceptionInfo(
					FlowExceptionBundle.NO_PROP_SWITCH, "",
					getVerboseName(state.getLocale()));
			state.setExit(exit);
			return BRANCH_NONE;
		} else if (keyPath != null && isCondition()) {
			// this is an error, you cannot have a pipeline switch on a
			// condition label
			FlowExit exit = new FlowExit(new Values(new Object[][] {
					{ "from", "$flow" },
					{ "signal", FlowExit.signalOptions[1] } }));

			exit.setLocalizedExceptionInfo(
					FlowExceptionBundle.INVALID_SWITCH_LABEL, "",
					getVerboseName());
			state.setExit(exit);
			return BRANCH_NONE;

		}

		Object keyVal = null;

		// switch value
		if (isCondition())
			keyVal = state.getPipeline();
		else
			keyVal = IDataWmPathProcessor.getNode(state.getPipeline(), keyPath
					.getPathItems());

		// get the nodes
		FlowElement[] node = getNodes();
		if (node == null)
			return BRANCH_NONE;

		// look through the nodes
		for (int i = 0; i < node.length; i++) {
			// skip disabled elements
			if (!node[i].isEnabled())
				continue;
			// look for first default
			if (def < 0 && node[i].isDefault())
				def = i;
			// looking for match
			else if (node[i].matches(keyVal, isCondition())) {
				found = i;
				break;
			}
		}

		// if we didn't find a match use the default
		if (found < 0) {
			found = def;
			if (found < 0) {
				if (isCondition()) {
					if (JournalLogger.isLogEnabled(18, 49, 7))
						JournalLogger.log(18, 49, 7, super.getVerboseName());
				} else if (JournalLogger.isLogEnabled(1, 49, 7)) {
					Object[] o = new Object[3];

					o[0] = super.getVerboseName();

					o[1] = (keyVal == null) ? LOGSTRING_NULL : keyVal
							.toString();

					o[2] = (keyPath == null) ? null : keyPath.getPathString();
					JournalLogger.log(1, 49, 7, o);
				}
			} else if (isCondition()) {
				if (JournalLogger.isLogEnabled(19, 49, 7)) {
					Object[] o = new Object[3];
					o[0] = super.getName();

					o[1] = getVerboseName();

					o[2] = node[found].getVerboseName();

					JournalLogger.log(19, 49, 7, o);

				}
			} else if (JournalLogger.isLogEnabled(2, 49, 7)) {
				String debugLabel = (keyVal == null) ? LOGSTRING_NULL
						: keyVal.toString();

				Object[] o = new Object[3];

				o[0] = super.getName();

				o[1] = debugLabel;

				o[2] = node[found].getVerboseName();

				JournalLogger.log(2, 49, 7, o);
			}

			// log a debug of which branch was selected
		} else if (JournalLogger.isLogEnabled(3, 49, 7)) {
			String debugLabel = null;
			if (isCondition())
				debugLabel = node[found].getVerboseName();
			else
				debugLabel = (keyVal == null) ? LOGSTRING_NULL
						: keyVal.toString();
			JournalLogger.log(3, 49, 7, super.getName(),
					debugLabel);
		}
		return found;
	}

	// reports (overridding base)
	@Override
	public Values getReportable() {
		String key = (keyPath == null) ? null : keyPath.getPathString();
		Object[][] o = { { KEY_BRANCH_SWITCH, key } };
		return super.getReportable().copyFrom(new Values(o));
	}

	// searches (overridding base)
	@Override
	public void regexSearchCurrent(String searchString, Collection<Item> list) {

		// search switch field
		String fieldStr = getBranchSwitch();

		if (fieldStr != null) {
			if (SearchUtil.matches(searchString, fieldStr)) {
				// construct a body with no extra data
				FlowPathInfo fileInfo = FlowPathInfo.current();

				// fieldStr is non-null only when keyPath is set, so keyPath.path is available
				// here.
				String flowPath = fileInfo.createPath(this,
						KEY_BRANCH_SWITCH, keyPath.path);
				list.add(new Item(new FlowBody(), flowPath));
			}
		}

	}

	@Override
	public void exactSearchCurrent(SearchData searchData) {

		// The pipeline signature at this step is what lets matchExpressions resolve the switch
		// path against the searched field.
		FlowRoot parentFlowRoot = (FlowRoot) getFlowRoot();

		NSSignature pipelineSignature = parentFlowRoot.getSignatureState(
				searchData.getNamespace(), searchData.getSvcSignature())
				.getPipelineSignature(this);

		// search switch field
		String fieldStr = getBranchSwitch();

		if (fieldStr != null) {

			String matchStr = SearchUtil.matchExpressions(fieldStr,
					searchData.getSearchPath(), pipelineSignature,
					searchData.getLoopArrays());

			// An item is added only when the matcher returns a non-empty expression.
			if (!Strings.isEmpty(matchStr)) {
				fieldStr = getBranchSwitch();
				// construct a body with no extra data
				FlowPathInfo fileInfo = FlowPathInfo.current();

				String flowPath = fileInfo.createPath(this, KEY_BRANCH_SWITCH,
						fieldStr);
				searchData.getList().add(new Item(new FlowBody(), flowPath));
			}
		}

	}

}
