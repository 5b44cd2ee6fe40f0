package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

/**
 * A field of a record: its name, type (1 string, 2 record, 3 object, 4 record reference) and
 * dimensions (0 single, 1 list, 2 table).
 */
public class NSField extends NSNode
{
	public static final String KEY_NAME = "field_name";
	public static final String KEY_TYPE = "field_type";
	public static final String KEY_DIM = "field_dim";
	public static final String KEY_OPTIONAL = "field_opt";
	public static final String KEY_JAVA_WRAPPER_TYPE = "field_jwt";

	/**
	 * Hint that marks a string field as a password.
	 */
	public static final String HINT_PASSWORD = "field_password";

	/**
	 * The Java wrapper classes of object fields, by wrapper type.
	 */
	static final String[] JAVA_WRAPPER_TYPES = { "java.lang.Object", "java.lang.Boolean", "java.lang.Byte",
			"java.lang.Character", "java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.math.BigInteger", "java.math.BigDecimal", "java.util.Date", "byte []" };

	String name;
	int type;
	int dim;
	boolean optional;
	int javaWrapperType;
	IData hints;
	String[] stringOptions;
	IData[] valueOptions;
	int protobufKey;
	NSRecord parent;

	public NSField(Namespace ns, String name, int type, int dim)
	{
		super(ns);
		this.name = name;
		this.type = type;
		this.dim = dim;
	}

	public NSField(Namespace ns, IData values)
	{
		super(ns, values);
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public int getDimensions()
	{
		return dim;
	}

	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	/**
	 * A string field whose hints set field_password to true.
	 */
	public boolean isPasswordField()
	{
		return type == 1 && hints != null && new IDataMap(hints).getAsBoolean(HINT_PASSWORD, false);
	}

	public IData getHints()
	{
		return hints;
	}

	public void setHints(IData hints)
	{
		this.hints = hints;
	}

	public String[] getStringOptions()
	{
		return stringOptions;
	}

	public void setStringOptions(String[] options)
	{
		stringOptions = options;
	}

	public IData[] getValueOptions()
	{
		return valueOptions;
	}

	public void setValueOptions(IData[] options)
	{
		valueOptions = options;
	}

	/**
	 * The wrapper type of an object field: 1 Boolean, 2 Byte, 3 Character, 4 Double, 5 Float,
	 * 6 Integer, 7 Long, 8 Short, 9 BigInteger, 10 BigDecimal, 11 Date, 12 byte[]; 0 unknown.
	 */
	public int getJavaWrapperType()
	{
		return javaWrapperType;
	}

	public void setJavaWrapperType(int javaWrapperType)
	{
		this.javaWrapperType = javaWrapperType;
	}

	/**
	 * The class name of the wrapper type; "java.lang.Object" when it is unknown.
	 */
	public String getJavaWrapperTypeString()
	{
		return JAVA_WRAPPER_TYPES[javaWrapperType];
	}

	/**
	 * @return the Protobuf field number, 0 when none is assigned
	 */
	public int getProtobufKey()
	{
		return protobufKey;
	}

	/**
	 * Assigns the next free Protobuf field number in the record.
	 *
	 * @return the number assigned
	 */
	public int setProtobufKey(NSRecord record)
	{
		int max = 0;
		for (NSField field : record.getFields())
			max = Math.max(max, field.protobufKey);
		protobufKey = max + 1;
		return protobufKey;
	}

	public void setParent(NSRecord parent)
	{
		this.parent = parent;
	}

	public IData getAsData()
	{
		IData data = super.getAsData();
		IDataCursor ic = data.getCursor();
		ic.insertAfter(KEY_NAME, name);
		ic.insertAfter(KEY_TYPE, type);
		ic.insertAfter(KEY_DIM, dim);
		ic.insertAfter(KEY_OPTIONAL, optional);
		ic.insertAfter(KEY_JAVA_WRAPPER_TYPE, javaWrapperType);
		ic.destroy();
		return data;
	}

	public void setFromData(IData values)
	{
		super.setFromData(values);
		Values val = Values.use(values);
		name = val.getString(KEY_NAME);
		type = val.getInt(KEY_TYPE);
		dim = val.getInt(KEY_DIM);
		optional = new IDataMap(values).getAsBoolean(KEY_OPTIONAL, false);
		javaWrapperType = val.getInt(KEY_JAVA_WRAPPER_TYPE);
	}
}
