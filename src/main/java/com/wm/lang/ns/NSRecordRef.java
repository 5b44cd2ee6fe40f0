package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.HashMap;

/**
 * Packaging of a record node reference. Direct references to a record are unsafe because
 * the referenced object may be removed from the namespace or the name bound to something else,
 * while the user holds a pointer directly to the record.
 * <p>
 * An <code>NSRecordRef</code> just contains a name in a namespace, which can be used later to call {@link Namespace#getNode(NSName)}.
 *  
 * @see NSRecord
 * @see Namespace#getNode(NSName)
 */
public class NSRecordRef extends NSRecord
{
	//
	// Fields
	//

	/**
	 * Name of the referenced node in the namespace.
	 */
	NSName targetName;
	
	/**
	 * Record node instance from the namespace which is referenced by this record.
	 */
	NSRecord target;
	
	/**
	 * Flag indicating if the target exists in the namespace, as far as we know.
	 */
	boolean targetExists;
	
	/**
	 * This is static, so it changes getNSRecord and deepClone for every reference in the JVM at
	 * once.
	 */
	private static boolean alwaysDeepClone = false;	
	
	/**
	 * deepClone sets this on every clone it makes, so lazy resolution then clones the target too.
	 */
	private boolean instanceDeepClone = false;
	
	/**
	 * This map is shared by all references cloned in one deep-clone pass. It maps a target name to
	 * the copy already made, so cyclic references end at that copy.
	 */
	private HashMap<NSName, NSRecord> deepClonedTargets;

	/**
	 * Key of the referenced node name in the reportable values.
	 */
	public static final String KEY_REFERENCE_NAME = "ref_name";

	/**
	 * Key of the referenced node name in the node values.
	 */
	public static final String KEY_NSR_REFERENCE = "rec_ref";

	//
	// Methods
	//

	
	public static void setAlwaysDeepClone(boolean shouldDeepClone)
	{
		alwaysDeepClone = shouldDeepClone;
	}
	
    public void setDeepClone( boolean shouldDeepClone )
    {
        instanceDeepClone = shouldDeepClone;      
    }
    
	/**
	 * Construct a new NSRecordRef object referencing the <code>target</code>.
	 *
	 * @param ns the namespace to place the object to
	 * @param name the field name for this node
	 * @param target the referenced record
	 */
	public NSRecordRef(Namespace ns, String name, NSRecord target, int dim)
	{
		super(ns, TYPE, name, 4, dim);
		this.target = target;
		// The target must not be null here; its name is taken at once.
		targetName = target.getNSName();
		targetExists = true;
	}
	
	
	public NSRecordRef(Namespace ns, String name, NSName target, int dim)
	{
		super(ns, TYPE, name, 4, dim);
		this.target = null;
		targetName = target;
		// The target is unknown, so the first getNSRecord looks it up by name in the namespace.
		targetExists = false;
	}	
	

	/**
	 * Construct a new NSRecordRef object with a set of values given from an
	 * <code>IData</code> object.
	 *
	 * @param ns the namespace to place the object to
	 * @param values the values to be used to construct the object
	 */
	private NSRecordRef(Namespace ns, IData values)
	{
		super(ns, values);
		// The flag is true but the target is still null, so getNSRecord still resolves it on first
		// use.
		targetExists = true;
	}

	/**
	 * Construct a new NSRecordRef object with a set of values given from a
	 * <code>Values</code> object.
	 *
	 * @param ns the namespace to place the object to
	 * @param values the values to be used to construct the object
	 */
	private NSRecordRef(Namespace ns, Values values)
	{
		super(ns, values);
		targetExists = true;
	}


	/**
	 * Return new NSRecordRef object containing the specified name-value pairs.
	 *
	 * @param ns the namespace to place the object to
	 * @param val an IData object
	 */
	public static NSRecordRef createRecordRef(Namespace ns, IData val)
	{
		// This returns null instead of throwing when either argument is null.
		return ns == null || val == null ? null : new NSRecordRef(ns, val);
	}

	/**
	 * Return new NSRecordRef object containing the specified name-value pairs.
	 *
	 * @param ns the namespace to place the object to
	 * @param val a Values object
	 */
	public static NSRecordRef createRecordRef(Namespace ns, Values val)
	{
		return ns == null || val == null ? null : new NSRecordRef(ns, val);
	}

	/**
	 * Get the values of the node.
	 *
	 * @return the values of the node.
	 */
	public Values getValues()
	{
		// The field list is cleared so this node holds none of its own. The fields are reached
		// through the target name added below.
		fields = null;
		final Object[][] o = {
		    { KEY_NSR_REFERENCE, targetName }
		};
		return super.getValues().copyFrom(new Values(o));
	}

	/**
	 * Set the values for the node.
	 *
	 * @param val the values to be bound to this.
	 */
	public void setValues(Values val)
	{
		super.setValues(val);
		try {
			targetName = NSName.create(val.getString(KEY_NSR_REFERENCE));
		} catch (Exception e) { e.printStackTrace(); }
		fields = null;
	}

	/**
	 * Get the values of the node as an IData object.
	 *
	 * @return an IData representing the node
	 */
	public IData getAsData()
	{
		fields = null;
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
		ic.insertAfter(KEY_NSR_REFERENCE, targetName);
		ic.destroy();
		return val;
	}

	/**
	 * Set the values for this node from an IData object.
	 *
	 * @param val the IData with the values for the node
	 */
	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		Object o = IDataUtil.get(ic, KEY_NSR_REFERENCE);
		// The entry is an NSName when it comes from getAsData, or a string when it comes from a
		// serialized form. Both are accepted.
		if( o instanceof NSName )
			targetName = (NSName)o;
		else
			targetName = NSName.create(IDataUtil.getString(ic, KEY_NSR_REFERENCE));
		ic.destroy();
		fields = null;
	}

	/**
	 * Get the referenced record.
	 *
	 * @return the referenced record from the namespace
	 */
	public NSRecord getNSRecord()
	{
		// ensure proper parenting
		if (target == null || !targetExists) {
		    // A clone first tries the targets of its own deep-clone pass, so a cyclic reference
		    // gets the copy already made and not the namespace node.
		    if ( deepClonedTargets != null )
		        target = deepClonedTargets.get( targetName );
		    // This is reached only when the map supplied the target and the flag is already true.
		    if ( target != null && targetExists ) {
				if (alwaysDeepClone) {
		    		// Without the shared map, each reference gets its own separate copy.
		    		target = target.deepClone(false);
		            target.setParent(this);		 		
				}
	            else if ( instanceDeepClone  )
	            {
	                target = target.deepClone( (deepClonedTargets == null  ) ? new HashMap<NSName, NSRecord>() : deepClonedTargets, false );
	                target.setParent(this);                       
	            }
	            return target;
		    }
       		// A missing node, or one that is not an NSRecord, falls through to the placeholder
       		// branch.
       		Object o = getNamespace().getNode(targetName);
       
       		if( o instanceof NSRecord ) {
       			// Without deep cloning, the target is the namespace node itself. Field changes
       			// made through this reference then change the record for every user of it.
       			target = (NSRecord) o;
       			targetExists = true;
       			if (alwaysDeepClone) {
       				target = target.deepClone(false);
       		        target.setParent(this);        			
       			}   
       			else if (instanceDeepClone  )
       			{
       			    target = target.deepClone( (deepClonedTargets == null  ) ? new HashMap<NSName, NSRecord>() : deepClonedTargets, false );
                       target.setParent(this);                       
       			}
       		}
       		else if (targetExists || target == null)
       		{
       			targetExists = false;
       			// With a null name, the placeholder gets an empty name, so callers never receive
       			// null.
       			String s = targetName != null ? targetName.toString(): "";
       			target = new NSRecord(getNamespace(), s, 0);
       			target.setParent(this);
       		}
	    }
		return target;
	}

	/**
	 * Get the name of the referenced node in the namespace.
	 *
	 * @return NSName of the target node
	 */
	public NSName getTargetName()
	{
		return targetName;
	}

	/**
	 * Set the name of the referenced node in the namespace.
	 *
	 * @param name NSName of the target node
	 */
	public void setTargetName(NSName name)
	{
		// The cached target is dropped, so getNSRecord looks up the new name.
		targetName = name;
		target = null;
		targetExists = false;
	}

	/**
	 * Indicates whether the target exists in the namespace, at least at the last check. The 
	 * flag may be out of date, so use {@link #targetReallyExistsInNamespace()} to get a
	 * more accurate answer.
	 *
	 * @return whether the target exists in the namespace
	 */
	public boolean targetExists()
	{
		return targetExists;
	}
	
	/*
	 * The cached flag may be stale, so to figure out if the target exists, we look it up in the
	 * namespace again. 
	 */
	public boolean targetReallyExistsInNamespace()
	{
		// This looks the name up again, whatever the cached flag says.
		return getNamespace().nodeExists(getTargetName());
	}

	/**
	 * Return a brief description of the object.
	 *
	 * @return a description of the object
	 */
	public String toString()
	{
		return getName() + " ref: name=" + targetName;
	}
	
	/*******
     * The methods below are used for decorating the behavior of the base class below, since most of those operations
     * should be against the target NSRecord object.
     */	
	public String[] getStringOptions()
	{
		return getNSRecord().getStringOptions();
	}	

	public IData[] getValueOptions()
	{		
		return getNSRecord().getValueOptions();
	}	
	
    public NSField getField(int index)
    {
    	return getNSRecord().getField(index);
    }
	
	public NSField getActualField(int index)
	{
		return getNSRecord().getActualField(index);
	}

	public NSField[] getActualFields()
	{
		return getNSRecord().getActualFields();
	}

	 public NSField getField(String name, int expectedType, int expectedDim)
	 {
	 	return getNSRecord().getField( name, expectedType, expectedDim );
	 }

	 public NSField[] getFieldNodes()
	 {
	 	return getNSRecord().getFieldNodes();
	 }	 
	 
	 /**
	 * List of the fields in the referenced record.
	 *
	 * @return an array of references to the record's fields
	 */
	public NSField[] getFields()
	{	
		return getNSRecord().getFields();
	}
	
	public int getFieldCount()
    {
    	return getNSRecord().getFieldCount();
    }
    
	public HashMap<String, Integer> getFieldOrderMap() {
		return getNSRecord().getFieldOrderMap();
	}
	public int getActualFieldCount()
    {
    	return getNSRecord().getActualFieldCount();
    }
	
	public NSField getFieldByName(String name )
	{
	 	return getNSRecord().getFieldByName( name );
	}
	
	public NSField[] getFieldsByName(String name )
	{
	 	return getNSRecord().getFieldsByName( name );
	 
	}
	
	public void setValueOptions(IData[] val)
	{
		getNSRecord().setValueOptions( val );
	}
	
 	public Name getXmlNamespace() 
 	{
 		
		// Only XML content takes the namespace from the target. Otherwise this node's own value is
		// used.
		if (isXmlContent) {
     		return getNSRecord().getXmlNamespace();
     	}
			return super.getXmlNamespace();
			
 	}
    

	/**
	 * Add a field to the referenced record.
	 */
	public NSField addField(String name, int type,
			   int dim)
   {
 		// This changes the referenced record, not this node.
 		return getNSRecord().addField(name, type, dim);
   }
   
	/**
	 * Add a field to the referenced record.
	 */
   public NSField addField(String name, int type,
			   int dim, String nsname)
  {
		return getNSRecord().addField(name, type, dim, nsname);
  }
	
  /**
   * Add a field to the referenced record.
   */
  public NSField addField(NSField field)
  {
  	return getNSRecord().addField(field);
  }

  /**
   * Inserts a field at the specified location in the array of fields for this record.
   */
  public NSField insertFieldAt(NSField field, int location)
  {
  	return getNSRecord().insertFieldAt(field, location);
  }

  /**
   * Removes a field from this record.
   */
	public void removeField(NSField field)
	{
		getNSRecord().removeField(field);
	}

	/**
	 * Removes all Fields from this record.
	 */
	public void removeAllFields()
	{
		getNSRecord().removeAllFields();
	}
	
	
	/**
	 * Sets the order index of a field
	 */
	public void orderField(NSField field, int index)
	{
		getNSRecord().orderField(field, index);
	}

	
	/**
	 * Reorders the index of a field
	 */
	public void reorderField(NSField field, int new_index)
	{		
		getNSRecord().reorderField(field, new_index);
	}
	
	   /**
     * Locate a field in the referenced record from a path expression.
     *
     * @param path the path expression enumerating name/index in the form "name1/index2/..."
     */

    public NSField findFromPath(String path)
    {
    	return getNSRecord().findFromPath(path);
    }
	
/**
	 * Merge the record into the referenced record.
	 */
	public void mergeRecord(NSRecord m)
	{
		getNSRecord().mergeRecord(m);		
	}
	
	public void mergePath(String name, Namespace m)
	{
		getNSRecord().mergePath(name, m);
	}
	/**
	 * Return the content type of this node.
	 */
	public ContentType getContentType()
  {
  	return getNSRecord().getContentType();
  }
	
	/**
	 * Validate the content against the referenced record.
	 */
	public void validateContent(String name, Object pipeline)
	{
		getNSRecord().validateContent(name, pipeline);
	}

	/**
	 * Gets name and values in reportable format
	 */
	public Values getReportable()
	{
		Values reportableData = this.getValues();
		reportableData.put(KEY_REFERENCE_NAME, this.targetName.getNodeName().toString() );
		reportableData.put(KEY_FIELDS, this.getFieldNodes());
	
		return reportableData;
	}
	
	/**
	 * This is ignored because getSchemaTypeName always answers from the target.
	 */
	public void setSchemaTypeName( QName schemaTypeName )
    {    	
    	// nothing to do
    }
    
	/**
	 * Get the qualified name of the schema type that corresponds to the node.
	 * @return fully qualified name
	 */
    @Override
   	public QName getSchemaTypeName()
    {
    	return getNSRecord().getSchemaTypeName();
    }
    
	/**
    * Get the schema domain of the referenced record.
    * @return a String
    */
	public String getSchemaDomain()
	{
	    return getNSRecord().getSchemaDomain();
	}
	
	/**
    * Answers true if the referenced record is publishable.
	 */
	public boolean isPublishable()
	{
		return getNSRecord().isPublishable();
	}
	
	/**
	 * Answers whether soapArrayEncodingUsed is used
	 */
	public boolean isSoapArrayEncodingUsed()
	{
		// This is true if either this node or its target sets the flag.
		return soapArrayEncodingUsed || getNSRecord().isSoapArrayEncodingUsed();
	}
	/**
	 * Returns the event description of the referenced record.
	 *
	 * @see  NSRecord#getEventDescription()
	 */
	public com.wm.lang.ns.EventDescription getEventDescription()
	{
		return getNSRecord().getEventDescription();
	}

	public void transform(EventDescription ed)
	{
	}
	/**
	 * Recursively check to see if this objects fields contains a ref to
	 * itself.
	 *
	 * <p>
	 * This method calls deepClone()
	 *
	 * @return true if record is recursive, otherwise false
	 */
	public boolean isRecursive()
	{
		// Once cloned, the reference becomes a field of a fresh top-level record, so
		// NSRecord.isRecursive can check it from the top.
		NSField field = deepClone();//remove refs to other NSRecords
		NSRecord nsr =  new NSRecord(ns);
		nsr.addField(field);//add the field to a new top level record
		
		return nsr.isRecursive();
		 
	}	

	protected NSRecord deepClone(HashMap<NSName, NSRecord> stack,
			boolean cloneContentType) {
		NSRecordRef clone = (NSRecordRef)this.clone();		
		NSName name = getTargetName();
		// On the first visit to a name, the target is cloned with the same map. A name already in
		// the map marks a cycle, and that branch reuses the recorded copy, so cloning ends.
		if ( !stack.containsKey( name ))
		{
		    clone.target = ( target == null ) ? null : target.deepClone( stack, cloneContentType );
		    if( clone.target != null )
				clone.target.setParent( clone );			
		} 
		else if (alwaysDeepClone) {
			// The target is left unresolved, and getNSRecord fills it in later from the map or the
			// namespace.
			clone.target = null;
		}
		else 
		{
		    NSRecord dct = stack.get( name );
		    clone.target = dct;			
		}
		// The clone keeps the map so that later lazy resolution reuses copies from the same pass.
		clone.deepClonedTargets = stack;
		clone.setDeepClone( true );       
		return clone;
	}

	public NSRecord deepCloneForDeveloper() {
		
		NSRecordRef clone = (NSRecordRef)this.clone();		
		getTargetName();
		clone.target = ( target == null ) ? null : target.deepCloneForDeveloper();
		if( clone.target != null )
			clone.target.setParent( clone );			
		clone.setDeepClone( true );   		
		return clone;
		
	}
	
	public boolean isSchemaCompliant()
	{
		return getNSRecord().schemaCompliant;
	}
	
	public void setRecRef(NSName nsName)
	{
	    this.targetName = nsName;
	}
	
	@Override
	public byte modelType()
	{
		return getNSRecord().modelType();
	}
	
	@Override
	public String modelTypeName()
	{
		// The name is looked up by the target's model type, not by this node's.
		return modelNames[modelType()];
	}
	
	@Override
	public boolean isPreserveText(){
		return getNSRecord().isPreserveText(); 
	}

	@Override
	public boolean isNamedText() {		
		return getNSRecord().isNamedText();
	}

	@Override
	public boolean isLeadingText() {
		return getNSRecord().isLeadingText();
	}
	
	/**
	 * @return the record type of the referenced record
	 */
	@Override
	public int getRecordType()
	{
	    return getNSRecord().getRecordType();
	}
}
