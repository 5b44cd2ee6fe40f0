/*
 * Tests the BRANCH flow step by building flows from plain Values data and running them with
 * FlowState. It reads which child ran from text captured on standard error. Each child is a marker
 * BRANCH with evaluate-labels on and no children, whose journal line names its label and path. So
 * a line like [BRANCH 'open' at /0/0] shows the chosen child, and 'at /1]' shows that the step
 * after the branch ran. The tests cover switch mode, label-condition mode, the error when neither
 * or both modes are set, saved and restored state, and search over the switch path.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FlowBranchTest {

	/**
	 * Builds step data with a type and a label, then adds the extra arguments as key/value pairs:
	 * each even position is a key followed by its value, so the extras must come in pairs.
	 */
	static Values step(String type, String label, Object... more) {
		Values step = new Values(new Object[][] { { "type", type }, { "label", label } });
		for (int i = 0; i < more.length; i += 2)
			step.put((String) more[i], more[i + 1]);
		return step;
	}

	/** A BRANCH with nothing to choose from journals its own name when it runs. */
	static Values marker(String label, Object... more) {
		Values marker = step("BRANCH", label, more);
		marker.put("evaluate-labels", "true");
		return marker;
	}

	/**
	 * Wraps the branch in a ROOT whose second node is the marker labelled after. The branch sits
	 * at path /0 and that marker at /1, so a journal containing 'at /1]' shows the flow went on
	 * past the branch.
	 */
	static FlowRoot flow(Values branch) {
		return new FlowRoot(step("ROOT", null, "nodes", new IData[] { branch, marker("after") }));
	}

	/**
	 * Switch on /order/status with five children at /0/0 to /0/4: open, $null, a disabled closed,
	 * $default and a second open. The duplicate open and the disabled closed let the tests show
	 * that the first enabled match wins.
	 */
	static Values switchBranch() {
		return step("BRANCH", "pick", "switch", "/order/status", "nodes", new IData[] { marker("open"), marker("$null"),
				marker("closed", "disabled", "true"), marker("$default"), marker("open") });
	}

	/**
	 * Builds a pipeline holding one record under order, filled from key/value pairs. order() with
	 * no pairs leaves status absent, which the switch test expects to select the $null child.
	 */
	static IData order(Object... pairs) {
		Values order = new Values();
		for (int i = 0; i < pairs.length; i += 2)
			order.put((String) pairs[i], pairs[i + 1]);
		return new Values(new Object[][] { { "order", order } });
	}

	/** Runs the flow and returns what the journal showed. */
	static String journal(Runnable run) {
		// System.err is saved first so the finally block can restore it even when the flow throws,
		// as the error-mode test relies on.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The debug property is set only while run executes and cleared in finally, so it does not
		// reach other tests. The buffer stream autoflushes, so everything printed is in out before
		// it is read.
		System.setProperty("watt.debug.49", "7");
		System.setErr(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setErr(err);
			System.clearProperty("watt.debug.49");
		}
		return out.toString();
	}

	/**
	 * Invokes the flow with a fresh FlowState over the given pipeline and returns only what it
	 * journalled.
	 */
	static String run(FlowElement flow, IData pipeline) {
		return journal(() -> new FlowState(pipeline).invoke(flow));
	}

	@Test
	void switchTakesTheFirstEnabledMatchElseTheDefault() {
		FlowRoot flow = flow(switchBranch());
		// Status open matches the first child at /0/0. The second open at /0/4 must not run, and
		// the root's next node at /1 still runs.
		String log = run(flow, order("status", "open"));
		assertTrue(log.contains("[BRANCH 'open' at /0/0]"), log);
		assertFalse(log.contains("at /0/4"), log);
		assertTrue(log.contains("at /1]"), log);
		// With status absent the $null child at /0/1 is taken. Closed matches only a disabled
		// child, so it falls to $default at /0/3, just as an unknown value does.
		assertTrue(run(flow, order()).contains("[BRANCH '$null' at /0/1]"));
		assertTrue(run(flow, order("status", "closed")).contains("[BRANCH '$default' at /0/3]"));
		assertTrue(run(flow, order("status", "other")).contains("[BRANCH '$default' at /0/3]"));

		// no match and no default: no child runs and the flow goes on
		log = run(flow(step("BRANCH", "pick", "switch", "/order/status", "nodes", new IData[] { marker("open") })),
				order("status", "other"));
		assertFalse(log.contains("at /0/0"), log);
		assertTrue(log.contains("at /1]"), log);
	}

	@Test
	void conditionModeTakesTheFirstLabelThatHolds() {
		FlowRoot flow = flow(step("BRANCH", "pick", "evaluate-labels", "true", "nodes", new IData[] {
				marker("%order/status% == closed"), marker("%order/status% != open"), marker("%order/qty%"),
				marker("$default") }));
		// Labels are tried in order. Status open with qty 3 fails the first two labels, so the
		// third, which only names %order/qty%, is taken at /0/2. Closed matches the first label, x
		// the second, and open with no qty reaches $default at /0/3.
		assertTrue(run(flow, order("status", "open", "qty", "3")).contains("at /0/2]"));
		assertTrue(run(flow, order("status", "closed")).contains("at /0/0]"));
		assertTrue(run(flow, order("status", "x")).contains("at /0/1]"));
		assertTrue(run(flow, order("status", "open")).contains("at /0/3]"));
	}

	@Test
	void neitherOrBothModesFailTheRun() {
		// A BRANCH with neither switch nor evaluate-labels throws when run, with a message naming
		// its label and its path /0.
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> run(flow(step("BRANCH", "pick")), order()));
		assertEquals("BRANCH 'pick' at /0 has neither a switch nor evaluate-labels set", e.getMessage());
		// Copying evaluate-labels onto a switch branch sets both modes, which gives the
		// cannot-have-both error instead.
		e = assertThrows(RuntimeException.class, () -> run(flow(switchBranch().copyFrom(step("BRANCH", "pick",
				"evaluate-labels", "true"))), order()));
		assertTrue(e.getMessage().contains("cannot have both"), e.getMessage());
	}

	@Test
	void keepsTheSwitchAndResumesTheChosenChild() {
		FlowBranch branch = new FlowBranch(switchBranch());
		// The switch survives a round trip through getAsData and through getValues, and shows in
		// the reportable form under KEY_BRANCH_SWITCH.
		assertEquals("/order/status", new FlowBranch(branch.getAsData()).getBranchSwitch());
		assertEquals("/order/status", new FlowBranch(branch.getValues()).getBranchSwitch());
		assertEquals("/order/status", branch.getReportable().getString(FlowBranch.KEY_BRANCH_SWITCH));
		// The editable properties include the switch field and evaluate-labels as a user-editable
		// choice of false or true.
		NSRecord properties = branch.getProperties();
		assertTrue(properties.getFieldByName(FlowBranch.KEY_BRANCH_SWITCH) != null);
		assertArrayEquals(new String[] { "false", "true" }, properties.getFieldByName("evaluate-labels").getStringOptions());
		assertTrue(new IDataMap(properties.getFieldByName("evaluate-labels").getHints()).getAsBoolean("field_usereditable", false));

		// selectedBranch 4 is the index of the second open child. A branch built from empty values
		// and given this state gets the switch back.
		Values state = branch.getStateValues();
		state.put("selectedBranch", "4");
		FlowBranch restored = new FlowBranch(new Values());
		restored.setStateValues(state);
		assertEquals("/order/status", restored.getBranchSwitch());
		// Resuming with the saved selection journals nothing here. A plain run of the same
		// restored branch evaluates the switch anew and picks $default for closed.
		assertEquals("", journal(() -> new FlowState(order("status", "closed")).resume(restored)));
		assertTrue(run(restored, order("status", "closed")).contains("'$default'"));
	}

	@Test
	void searchFindsTheSwitch() {
		// The branch is node 0 of the root, so each search item carries path /0 plus a switch
		// query.
		FlowBranch branch = (FlowBranch) flow(switchBranch()).getNodes()[0];
		List<Item> items = new ArrayList<Item>();
		// The regex matches order/status against the switch, while qty finds nothing, leaving one
		// item.
		branch.regexSearchCurrent("order/st.*", items);
		branch.regexSearchCurrent("qty", items);
		assertEquals(1, items.size());
		assertEquals("/0?switch=/order/status", items.get(0).getPath());

		// Exact search with an empty namespace and signature matches order/status only, giving the
		// same path as the regex hit.
		NSSignature signature = new NSSignature(new NSRecord(null), null);
		SearchData search = new SearchData(new Namespace(), signature, "order/status", new String[0]);
		branch.exactSearchCurrent(search);
		branch.exactSearchCurrent(new SearchData(new Namespace(), signature, "order/qty", new String[0]));
		assertEquals(1, search.getList().size());
		assertEquals("/0?switch=/order/status", search.getList().get(0).getPath());
	}
}
