package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.RESTV2Manager;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.util.Values;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* Namespace node holding a REST resource definition and its operations.
*/
public class NSRESTResource extends com.wm.lang.ns.NSNode
{
		
		/**
		 * Key of the REST resource details in the IData representation.
		 */
		public static final String RESOURCE_KEY = "restResource";
	
		/**
		 * Key of the origin URI in the IData representation.
		 */
		public static final String KEY_ORIGIN_URI = "originUri";
		
		/**
		 * Key of the modifiable flag in the IData representation.
		 */
		public static final String KEY_MODIFIABLE = "modifiable";
		
		/**
		 * Key of the resource name in the IData representation.
		 */
		public static final String KEY_RESOURCE_NAME = "resourceName";
		
		/**
		* The TYPE object for this class.
		*/
		public static final NSType TYPE = NSRESTResourceType.create();
		
		//This variable is used for keeping the origin URI
		private String originURI;
		
		//This variable is used to specify if the resource can be modified
		private boolean modifiable;
		
		//This variable is used to specify the resource name
		private String resourceName;
		
		/**
		 * Construct a new NSRESTResource object with a set of values given 
		 * from an <code>IData</code> object.
		 *
		 * @param ns the namespace to place the object to
		 * @param values the values to be used to construct the object
		 */
		NSRESTResource(Namespace ns, IData values)
		{
			super(ns, values);
		}

		/**
		 * Get the resourceName.
		 *
		 * @return the resourceName
		 */
		public String getResourceName()
		{
			return this.resourceName;
		}

		/**
		 * Set the resourceName.
		 *
		 * @param resourceName the resourceName to be bound to this
		 */
		public void setResourceName(String resourceName)
		{
			this.resourceName = resourceName;
		}
		
		/**
		 * Return new NSRESTResource object containing the specified name-value pairs.
		 *
		 * @param ns the namespace to place the object to
		 * @param values an IData object
		 */
		public static NSRESTResource create(Namespace ns, IData values)
		{
			return new NSRESTResource(ns, values);
		}
		
		private RESTResource resource;
		
		/**
		 * Get the RESTResource.
		 *
		 * @return the resource
		 */
		public RESTResource getResource()
		{
			return this.resource;
		}
		
		/**
		 * Set the RESTResource.
		 *
		 * @param resource the resource to be bound to this
		 */
		public void setResource(RESTResource resource)
		{
			this.resource = resource;
		}
		
		/**
		 * Get the originURI.
		 *
		 * @return the originURI
		 */
		public String getOriginURI()
		{
			return this.originURI;
		}
		
		/**
		 * Set the originURI.
		 *
		 * @param originURI the originURI to be bound to this
		 */
		public void setOriginURI(String originURI)
		{
			this.originURI = originURI;
		}
		
		/**
		 * Get the modifiable.
		 *
		 * @return the modifiable
		 */
		public boolean isModifiable()
		{
			return this.modifiable;
		}
		
		/**
		 * Set the modifiable.
		 *
		 * @param modifiable the modifiable to be bound to this
		 */
		public void setModifiable(boolean modifiable)
		{
			this.modifiable = modifiable;
		}
		
		@Override
		public Values getValues()
		{
			IData data = getAsData();
			return Values.use(data);
		}
		
		@Override
		public void setValues(Values values)
		{
			// Null input is ignored and the current state is kept.
			if (values == null)
				return;
			IData data = values.getIData();
			setFromData(data);
		}
		
		@Override
		public IData getAsData()
		{
			IData retval = super.getAsData();
			IDataCursor ic = retval.getCursor();
			// The four keys written here are the ones setFromData reads back, so a node survives a
			// round trip through its IData form. A null resource is passed to
			// RESTResource.getIData as it is.
			ic.insertAfter(NSRESTResource.RESOURCE_KEY, RESTResource.getIData(this.resource));
			ic.insertAfter(NSRESTResource.KEY_ORIGIN_URI, this.originURI);
			ic.insertAfter(NSRESTResource.KEY_RESOURCE_NAME, this.resourceName);
			ic.insertAfter(NSRESTResource.KEY_MODIFIABLE, this.modifiable);
			ic.destroy();
			return retval;
		}
		
		@Override
		public void setFromData(IData values)
		{
			// Null input leaves every field as it was, including the base node's values.
			if (values == null)
				return;
			super.setFromData(values);
			IDataMap dataMap = new IDataMap(values);
			IData resourceDetails = dataMap.getAsIData(NSRESTResource.RESOURCE_KEY);
			this.resource = RESTResource.createResource(resourceDetails);
			// The resource must be built first, because the fallback name is read from it. An
			// explicit resourceName entry wins over the resource's own name.
			resourceName = dataMap.getAsString(NSRESTResource.KEY_RESOURCE_NAME, resource.getResourceName());
			// The chosen name is written back so the node and its resource report the same name.
			resource.setResourceName(resourceName);
			this.originURI = dataMap.getAsString(NSRESTResource.KEY_ORIGIN_URI);
			// A missing modifiable entry makes the resource modifiable.
			this.modifiable = dataMap.getAsBoolean(NSRESTResource.KEY_MODIFIABLE, true);
		}
		
		/**
		 * Gets an array of <code>NSReference</code> containing references to dependencies.
		 *
		 * @return the array of references
		 */
		@Override
		public com.wm.lang.ns.NSReference[] getDependencies()
		{
			List<ResourceOperation> operations = this.resource.getOperations();
			
			// Operations of null give no dependencies. The resource itself must already be set, or
			// the line above fails.
			if (operations == null)
				return NSReference.REFERENCE_NONE;
			// Several operations bound to one service give a single reference. For example, GET
			// and POST on the same service give one dependency.
			Set<NSName> services = this.getRESTResourceServices(operations);
			NSReference[] dependencies = new NSReference[services.size()];

			// An empty set returns the shared REFERENCE_NONE instead of the zero-length array just
			// built.
			if (!services.isEmpty())
			{
				int i = 0;
				for (NSName serviceNsName : services)
					dependencies[i++] = new NSReference(serviceNsName ,null);
				//Return the REST Resource - services dependencies
				return dependencies;
			}
			return NSReference.REFERENCE_NONE;
		}
		
		/**
		 * Unregister the REST resource from the REST v2 manager
		 *
		 * @return true - finished synchronously
		 */
		@Override
		public boolean unregister()
		{
			// This uses the same resource instance that register added. Replacing the resource in
			// between leaves the old one with the manager.
			NSRESTResource.restv2Manager.removeRESTResource(this.resource);
			return true;
		}
		
		/**
		 * Register the REST resource with the REST v2 manager
		 *
		 * @return true - finished synchronously
		 */
		@Override
		public boolean register()
		{
			NSRESTResource.restv2Manager.addRESTResource(this.resource);
			return true;			
		}
		
		//This method is used for getting all dependency services from REST Resource	
		public Set<NSName> getRESTResourceServices(List<ResourceOperation> operations)
		{
			// A HashSet drops duplicate service names, so the order of the resulting dependency
			// array is not fixed.
			Set<NSName> services = new HashSet<NSName>();
			for (ResourceOperation operation : operations)
				services.add(NSName.create(operation.getServiceName()));	
			return services;
		}
		
		/**
		 * Replace the resource operations of the REST Resource
		 */
		public void addResourceOperations(List<ResourceOperation> operations)
		{
			// The resource's own list is changed in place, so anyone holding that list sees the
			// new operations. The argument must be a different list, or clearing empties it before
			// it is copied.
			this.resource.getOperations().clear();
			this.resource.getOperations().addAll(operations);
		}
		
		/**
		* Shared REST v2 manager instance
		*/
		private static RESTV2Manager restv2Manager = RESTV2Manager.current();
}
