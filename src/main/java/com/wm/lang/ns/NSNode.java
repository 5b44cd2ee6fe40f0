package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;

/**
 * A node of the namespace: its name, its comment, and its IData and Values forms.
 */
public class NSNode implements IDataPortable, Cloneable
{
	public static final String KEY_NSNAME = "node_nsName";

	public static final String KEY_COMMENT = "node_comment";

	protected Namespace ns;

	NSName nsName;

	String comment;

	protected NSNode(Namespace ns)
	{
		this.ns = ns;
	}

	/**
	 * @param ns the namespace the node belongs to
	 * @param values the node's values, read by setFromData
	 */
	protected NSNode(Namespace ns, IData values)
	{
		this.ns = ns;
		setFromData(values);
	}

	public Namespace getNamespace()
	{
		return ns;
	}

	public NSName getNSName()
	{
		return nsName;
	}

	public String getComment()
	{
		return comment;
	}

	public Values getValues()
	{
		return Values.use(getAsData());
	}

	public void setValues(Values values)
	{
		setFromData(values);
	}

	public IData getAsData()
	{
		return IDataFactory.create(new Object[][] {
			{ KEY_NSNAME, nsName == null ? null : nsName.getFullName() },
			{ KEY_COMMENT, comment }
		});
	}

	public void setFromData(IData values)
	{
		IDataMap map = new IDataMap(values);
		nsName = NSName.create(map.getAsString(KEY_NSNAME));
		comment = map.getAsString(KEY_COMMENT);
	}

	/**
	 * @return the nodes this node depends on
	 */
	public NSReference[] getDependencies()
	{
		return NSReference.REFERENCE_NONE;
	}

	/**
	 * Called when the node is added to the namespace.
	 *
	 * @return true - finished synchronously
	 */
	public boolean register()
	{
		return true;
	}

	/**
	 * Called when the node is removed from the namespace.
	 *
	 * @return true - finished synchronously
	 */
	public boolean unregister()
	{
		return true;
	}

	/**
	 * A shallow copy of the node.
	 */
	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
