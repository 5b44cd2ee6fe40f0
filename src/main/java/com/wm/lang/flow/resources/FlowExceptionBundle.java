/*
 * Message templates for flow exits. FlowExit formats them with MessageFormat, passing its two
 * arguments as {0} and {1}.
 */
package com.wm.lang.flow.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the flow exits.
 */
public class FlowExceptionBundle extends ListResourceBundle {
	public static final String NO_PROP_SWITCH = "NO_PROP_SWITCH";
	public static final String INVALID_SWITCH_LABEL = "INVALID_SWITCH_LABEL";

	@Override
	protected Object[][] getContents() {
		// Only {1}, the second argument, appears in these texts.
		return new Object[][] {
			{ NO_PROP_SWITCH, "{1} has neither a switch nor evaluate-labels set" },
			{ INVALID_SWITCH_LABEL, "{1} cannot have both a switch and evaluate-labels set" }
		};
	}
}
