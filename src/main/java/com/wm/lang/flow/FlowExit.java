package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A request to leave the flow up to the element "from" ("$flow": the whole flow) with a signal.
 */
public class FlowExit {
	public static final String[] signalOptions = { "SUCCESS", "FAILURE" };
	private final String from;
	private final String signal;
	private String key;
	private Object[] args;

	public FlowExit(Values val) {
		from = val.getString("from");
		signal = val.getString("signal");
	}

	public String getFrom() {
		return from;
	}

	public String getSignal() {
		return signal;
	}

	/**
	 * @param key a FlowExceptionBundle key; the two arguments fill its text
	 */
	public void setLocalizedExceptionInfo(String key, String arg0, String arg1) {
		this.key = key;
		args = new Object[] { arg0, arg1 };
	}

	public String getLocalizedMessage(Locale locale) {
		if (key == null)
			return signal;
		return MessageFormat.format(ResourceBundle.getBundle(FlowExceptionBundle.class.getName(), locale).getString(key), args);
	}
}
