package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.schema.ContentType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A record: a document type in the namespace, or a record field of another record.
 */
public class NSRecord extends NSField
{
	public static final NSType TYPE = new NSType("record");

	/**
	 * Key of the field list in the node values.
	 */
	public static final String KEY_FIELDS = "rec_fields";

	/**
	 * Names of the content models, by model type.
	 */
	public static String[] modelNames = { "unordered", "sequence", "choice", "all" };

	/**
	 * The fields of this record; null when it has none.
	 */
	List<NSField> fields;

	boolean isXmlContent;
	boolean soapArrayEncodingUsed;
	boolean schemaCompliant;
	boolean publishable;
	boolean preserveText;
	boolean namedText;
	boolean leadingText;
	byte modelType;
	int recordType;
	Name xmlNamespace;
	ContentType contentType;
	QName schemaTypeName;
	String schemaDomain;
	EventDescription eventDescription;
	byte[] protoBufDescriptorBytes;

	public NSRecord(Namespace ns, NSType nodeType, String name, int type, int dim)
	{
		super(ns, name, type, dim);
	}

	/**
	 * A record field.
	 */
	public NSRecord(Namespace ns, String name, int dim)
	{
		this(ns, TYPE, name, 2, dim);
	}

	/**
	 * A top-level record without a name.
	 */
	public NSRecord(Namespace ns)
	{
		this(ns, null, 0);
	}

	public NSRecord(Namespace ns, IData values)
	{
		super(ns, values);
	}

	public NSRecord(Namespace ns, Values values)
	{
		this(ns);
		setValues(values);
	}

	public NSField[] getFields()
	{
		return fields == null ? new NSField[0] : fields.toArray(new NSField[0]);
	}

	public int getFieldCount()
	{
		return fields == null ? 0 : fields.size();
	}

	public NSField getField(int index)
	{
		return getFields()[index];
	}

	/**
	 * The first field with the name, type and dimensions.
	 */
	public NSField getField(String name, int expectedType, int expectedDim)
	{
		for (NSField field : getFieldsByName(name))
			if (field.getType() == expectedType && field.getDimensions() == expectedDim)
				return field;
		return null;
	}

	public NSField getFieldByName(String name)
	{
		NSField[] found = getFieldsByName(name);
		return found.length == 0 ? null : found[0];
	}

	public NSField[] getFieldsByName(String name)
	{
		List<NSField> found = new ArrayList<NSField>();
		for (NSField field : getFields())
			if (field.getName() != null && field.getName().equals(name))
				found.add(field);
		return found.toArray(new NSField[0]);
	}

	public NSField getActualField(int index)
	{
		return getField(index);
	}

	public NSField[] getActualFields()
	{
		return getFields();
	}

	public int getActualFieldCount()
	{
		return getFieldCount();
	}

	public NSField[] getFieldNodes()
	{
		return getFields();
	}

	/**
	 * @return the position of each field by name
	 */
	public HashMap<String, Integer> getFieldOrderMap()
	{
		HashMap<String, Integer> order = new HashMap<String, Integer>();
		NSField[] all = getFields();
		for (int i = 0; i < all.length; i++)
			order.put(all[i].getName(), i);
		return order;
	}

	/**
	 * Adds a field: type 2 adds a record field, any other type a plain field.
	 */
	public NSField addField(String name, int type, int dim)
	{
		return addField(type == 2 ? new NSRecord(ns, name, dim) : new NSField(ns, name, type, dim));
	}

	/**
	 * Adds a field: type 4 adds a reference to the record named nsname.
	 */
	public NSField addField(String name, int type, int dim, String nsname)
	{
		if (type == 4)
			return addField(new NSRecordRef(ns, name, NSName.create(nsname), dim));
		return addField(name, type, dim);
	}

	public NSField addField(NSField field)
	{
		return insertFieldAt(field, getFieldCount());
	}

	public NSField insertFieldAt(NSField field, int location)
	{
		if (fields == null)
			fields = new ArrayList<NSField>();
		fields.add(location, field);
		field.setParent(this);
		return field;
	}

	public void removeField(NSField field)
	{
		if (fields != null)
			fields.remove(field);
	}

	public void removeAllFields()
	{
		fields = null;
	}

	/**
	 * Moves a field to the index.
	 */
	public void orderField(NSField field, int index)
	{
		removeField(field);
		insertFieldAt(field, index);
	}

	public void reorderField(NSField field, int new_index)
	{
		orderField(field, new_index);
	}

	/**
	 * Locates a field from a path "name1/name2/...", where a number stands for the field at that
	 * position.
	 *
	 * @return the field, or null when the path leads nowhere
	 */
	public NSField findFromPath(String path)
	{
		NSField field = this;
		for (String part : path.split("/")) {
			if (!(field instanceof NSRecord))
				return null;
			NSRecord record = (NSRecord) field;
			if (part.matches("\\d+")) {
				int index = Integer.parseInt(part);
				field = index < record.getFieldCount() ? record.getField(index) : null;
			} else
				field = record.getFieldByName(part);
		}
		return field;
	}

	/**
	 * Adds the fields of the other record whose names this record lacks.
	 */
	public void mergeRecord(NSRecord m)
	{
		for (NSField field : m.getFields())
			if (getFieldByName(field.getName()) == null)
				addField(field);
	}

	/**
	 * Merges the record named name in the namespace m into this record.
	 */
	public void mergePath(String name, Namespace m)
	{
		NSNode node = m.getNode(NSName.create(name));
		if (node instanceof NSRecord)
			mergeRecord((NSRecord) node);
	}

	/**
	 * Checks that the pipeline holds every field that is not optional.
	 *
	 * @throws IllegalArgumentException naming the first missing field
	 */
	public void validateContent(String name, Object pipeline)
	{
		IDataMap map = new IDataMap((IData) pipeline);
		for (NSField field : getFields())
			if (!field.isOptional() && !map.containsKey(field.getName()))
				throw new IllegalArgumentException(name + ": missing field " + field.getName());
	}

	public Name getXmlNamespace()
	{
		return xmlNamespace;
	}

	public ContentType getContentType()
	{
		return contentType;
	}

	public QName getSchemaTypeName()
	{
		return schemaTypeName;
	}

	public void setSchemaTypeName(QName schemaTypeName)
	{
		this.schemaTypeName = schemaTypeName;
	}

	public String getSchemaDomain()
	{
		return schemaDomain;
	}

	public boolean isPublishable()
	{
		return publishable;
	}

	public boolean isSoapArrayEncodingUsed()
	{
		return soapArrayEncodingUsed;
	}

	public EventDescription getEventDescription()
	{
		return eventDescription;
	}

	public void transform(EventDescription ed)
	{
		eventDescription = ed;
	}

	public byte modelType()
	{
		return modelType;
	}

	public String modelTypeName()
	{
		return modelNames[modelType()];
	}

	public boolean isPreserveText()
	{
		return preserveText;
	}

	public boolean isNamedText()
	{
		return namedText;
	}

	public boolean isLeadingText()
	{
		return leadingText;
	}

	public int getRecordType()
	{
		return recordType;
	}

	public byte[] getProtoBufDescriptorBytes()
	{
		return protoBufDescriptorBytes;
	}

	public void setProtoBufDescriptorBytes(byte[] descriptor)
	{
		protoBufDescriptorBytes = descriptor;
	}

	/**
	 * Following record references from this record reaches a reference whose target is already
	 * on the path.
	 */
	public boolean isRecursive()
	{
		Set<NSName> path = new HashSet<NSName>();
		if (getNSName() != null)
			path.add(getNSName());
		return isRecursive(path);
	}

	private boolean isRecursive(Set<NSName> path)
	{
		for (NSField field : getFields()) {
			if (field instanceof NSRecordRef) {
				NSRecordRef ref = (NSRecordRef) field;
				if (!path.add(ref.getTargetName()))
					return true;
				boolean recursive = ref.getNSRecord().isRecursive(path);
				path.remove(ref.getTargetName());
				if (recursive)
					return true;
			} else if (field instanceof NSRecord && ((NSRecord) field).isRecursive(path))
				return true;
		}
		return false;
	}

	public NSRecord deepClone()
	{
		return deepClone(true);
	}

	public NSRecord deepClone(boolean cloneContentType)
	{
		return deepClone(new HashMap<NSName, NSRecord>(), cloneContentType);
	}

	/**
	 * Copies the record and its fields. The copy of a named record goes into the map under its
	 * name before the fields are cloned, so references back to it end there.
	 */
	protected NSRecord deepClone(HashMap<NSName, NSRecord> stack, boolean cloneContentType)
	{
		NSRecord clone = (NSRecord) clone();
		if (getNSName() != null)
			stack.put(getNSName(), clone);
		clone.fields = null;
		for (NSField field : getFields())
			clone.addField(field instanceof NSRecord ? ((NSRecord) field).deepClone(stack, cloneContentType)
					: (NSField) field.clone());
		return clone;
	}

	public NSRecord deepCloneForDeveloper()
	{
		return deepClone(false);
	}

	public IData getAsData()
	{
		IData data = super.getAsData();
		if (fields != null) {
			IData[] list = new IData[fields.size()];
			for (int i = 0; i < list.length; i++)
				list[i] = fields.get(i).getAsData();
			IDataCursor ic = data.getCursor();
			ic.insertAfter(KEY_FIELDS, list);
			ic.destroy();
		}
		return data;
	}

	public void setFromData(IData values)
	{
		super.setFromData(values);
		fields = null;
		IData[] list = new IDataMap(values).getAsIDataArray(KEY_FIELDS);
		if (list != null) {
			for (IData field : list) {
				int type = Values.use(field).getInt(KEY_TYPE);
				addField(type == 4 ? NSRecordRef.createRecordRef(ns, field)
						: type == 2 ? new NSRecord(ns, field) : new NSField(ns, field));
			}
		}
	}
}
