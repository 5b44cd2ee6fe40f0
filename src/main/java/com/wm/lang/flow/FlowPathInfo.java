package com.wm.lang.flow;

/**
 * Builds the paths that locate flow steps in search results.
 */
public class FlowPathInfo {
	private static final ThreadLocal<FlowPathInfo> current = ThreadLocal.withInitial(FlowPathInfo::new);

	/**
	 * @return this thread's instance
	 */
	public static FlowPathInfo current() {
		return current.get();
	}

	/**
	 * @return the step's location in its flow with the key and value, such as "/0/1?switch=/a"
	 */
	public String createPath(FlowElement element, String key, String value) {
		return element.getLocation() + "?" + key + "=" + value;
	}
}
