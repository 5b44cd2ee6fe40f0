package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Reads values at pipeline paths.
 */
public class IDataWmPathProcessor {

	/**
	 * @return the value at the path items in the pipeline, or null
	 */
	public static Object getNode(IData pipeline, String[] items) {
		Object node = pipeline;
		for (String item : items) {
			if (!(node instanceof IData))
				return null;
			IDataCursor ic = ((IData) node).getCursor();
			node = IDataUtil.get(ic, item);
			ic.destroy();
		}
		return node;
	}
}
