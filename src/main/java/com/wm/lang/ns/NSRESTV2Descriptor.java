package com.wm.lang.ns;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTOperationType;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * NSRESTV2Descriptor extends NSRESTDescriptor and manages the REST Descriptors
 * data object, including the generated assets and the resource nodes it was
 * built from.
 */

public class NSRESTV2Descriptor extends NSRESTDescriptor {

	public static final String RAD_SOURCE = "radSource";
	public static final String RAD_VERSION = "radVersion";
	public static final String SOURCE_SWAGGER = "swagger";
	public static final String KEY_NSNAME = "nsName";
	public static final String KEY_NAME = "name";

	public static final String RAD_VERSION_OLD="1.0";
	public static final String RAD_VERSION_TAG="2.0";
	public static final String RAD_VERSION_TREE="3.0";

	// map for storing generated doctypes [Name: <doctypeName>
	// nsName:<nsName>]
	public static final String GENERATED_DOCTYPES = "generatedDoctypes";
	// map for storing generated services [Name: <serviceName>
	// nsName:<nsName>]
	public static final String GENERATED_SERVICES = "generatedServices";
	// map for storing generated resources [Name: <resourceName>
	// nsName:<nsName>]
	public static final String GENERATED_RESTRESOURCES = "generatedRestResources";
	public static final String KEY_RESOURCE_NODE_NSNAMES = "resourceNodeNSNames";

	// REGEX for allowed characters in the name field for REST Resource,
	// Definition, Model etc.
	private String ALLOWED_CHAR_REG_EXP = "[\\w\\s]*";
	// Regex for invalid characters in the name field for REST Resource,
	// Definition, Model etc.
	private String INVALID_CHAR_REG_EXP = "[^\\w\\s]";

	/** Source of the RAD descriptor */
	private String radSource;

	/** Version of the RAD descriptor return "1.0" or "2.0" or "3.0" */
	private String radVersion;

	/** Map for storing generated doctypes [Name nsName] */
	private Map<String, NSName> generatedDoctypes;

	/** Map for storing generated services [Name nsName] */
	private Map<String, NSName> generatedServices;
	
	/** Map for storing generated resources [Name nsName] */
	private Map<String, NSName> generatedRestResources;

	/** list of resource node NsNames */
	private Set<String> resourceNodeNSNames;

	public String getRadSource() {
		return radSource;
	}

	public void setRadSource(String radSource) {
		this.radSource = radSource;
	}

	public String getRadVersion() {
		return radVersion;
	}

	/**
	 * Constructor.
	 * 
	 * @param ns   Namespace
	 * @param meta IData
	 */
	protected NSRESTV2Descriptor(Namespace ns, IData meta) {
		super(ns, meta);
	}

	/**
	 * This method is the factory method used to create the NSRESTV2Descriptor
	 * instance
	 * 
	 * @param ns   Namespace
	 * @param meta IData
	 * @return Instance of NSRESTV2Descriptor
	 */
	public static NSRESTV2Descriptor create(Namespace ns, IData meta) {
		return new NSRESTV2Descriptor(ns, meta);
	}

	/**
	 * This method adds REST resources from a NSRESTResource instance. This is
	 * used while copying the assets.
	 * 
	 */
	@Override
	public void addRESTResource(RESTResource resource) {
		NSName nsName = NSName.create(resource.getNsName());
		addRESTResource(nsName.getFullName());
	}

	/**
	 * This method adds REST resources from a NSRESTResource instance. This is
	 * used while copying the assets.
	 * 
	 */
	@Override
	public void addRESTResource(RESTResource resource, boolean update) {
		// Only a resource without a path is expanded from its node. A resource that already has a
		// path is ignored, whatever the update flag says.
		if (resource.getPath() == null) {
			this.addRESTResource(resource);
		}
	}

	/**
	 * This method adds REST resources from a NSRESTResource instance. This is
	 * used while adding RestResource from swagger descriptor import.
	 * 
	 * @param resourceNodeNsName String
	 */
	private void addRESTResource(String resourceNodeNsName) {

		Namespace namespace = this.getNamespace();
		NSName nsName = NSName.create(resourceNodeNsName);
		NSNode nsNode = namespace.getNode(nsName);
		NSRESTResource restResource = null;
		if (nsNode != null && nsNode instanceof NSRESTResource) {
			restResource = (NSRESTResource) nsNode;

			List<ResourceOperation> operations = restResource.getResource().getOperations();
			Map<String, RESTResource> resources = this.getRESTResources();

			for (ResourceOperation operation : operations) {
				RESTResource resource = null;
				// Resources are keyed by URL template. If a second node has the same template, its
				// operations go into the resource the first node created, and that resource keeps
				// the first node's nsName. getResourcesByNsName and clearRADResourcesForResource
				// therefore never find that path under the second node.
				if (resources.containsKey(operation.getUrlTemplate())) {
					resource = resources.get(operation.getUrlTemplate());
				} else {
					resource = new RESTResource(resourceNodeNsName);
					resource.setPath(operation.getUrlTemplate());
					resources.put(resource.getPath(), resource);
				}
				// add operations to resource
				addOperationsToResource(resource, operation, this.getNamespace());
			}

			// The set is created lazily. Only names that resolve to an NSRESTResource are recorded
			// here.
			if (resourceNodeNSNames == null) {
				resourceNodeNSNames = new HashSet<String>();
			}

			resourceNodeNSNames.add(resourceNodeNsName);
		}
	}

	/**
	 * This method will update the existing metadata by clearing the existing
	 * resources and definitions corresponding to the particular NSRESTResource
	 * and again reimport it from the updated source.
	 * 
	 * The source and the include flag of parameters that existed before are
	 * retained, as are the consumes, produces and responses of existing
	 * operations.
	 * 
	 * @param restResource
	 */
	public void update(com.wm.lang.ns.rest.RESTResource restResource) {
		String nsName = restResource.getNsName();
		Map<String, RESTResource> existingResources = getResourcesByNsName(nsName);

		// The existing resources are captured before this clear because the clear removes them
		// from the resource map. mergeResources later needs them to restore the old settings.
		clearRADResourcesForResource(nsName);

		/*
		 * This is being done to avoid already present definitions coming for cases when
		 * more than two resources refer the same definition and one of the references
		 * is deleted. In the metadata update timeline, it is only used for comparision
		 * from existing models before overwrite so this should not have any side
		 * effects.
		 */
		checkAndRemoveUnusedDefinitions();

		// add all existing service resource to the list
		addRESTResource(nsName);

		Map<String, RESTResource> newResources = getResourcesByNsName(nsName);
		// Retain existing descriptor settings
		mergeResources(newResources, existingResources);
		// This records the name even when the node did not resolve to an NSRESTResource.
		if (resourceNodeNSNames == null) {
			resourceNodeNSNames = new HashSet<String>();
		}
		resourceNodeNSNames.add(restResource.getNsName());
	}

	private void mergeResources(Map<String, RESTResource> newResources, Map<String, RESTResource> existingResources) {
		for (Map.Entry<String, RESTResource> entry : newResources.entrySet()) {
			if (existingResources.containsKey(entry.getKey())) {

				RESTResource resource = entry.getValue();
				Map<String, RESTOperation> newOperations = resource.getOperations();
				RESTResource oldResource = existingResources.get(entry.getKey());
				Map<String, RESTOperation> oldOperations = oldResource.getOperations();
				for (Map.Entry<String, RESTOperation> opEntry : newOperations.entrySet()) {
					if (oldOperations.containsKey(opEntry.getKey())) {

						RESTOperation newOperation = opEntry.getValue();
						Map<String, RESTParam> params = newOperation.getParameters();
						// Body parameters are counted on the freshly generated parameters, before
						// any old source is copied back in.
						int bodyParamCount = 0;
						for (RESTParam prm : params.values()) {
							if (prm.getSource() == RESTParamSourceType.BODY) {
								bodyParamCount++;
							}
						}
						RESTOperation oldOperation = oldOperations.get(opEntry.getKey());
						// Consumes, produces and responses are taken whole from the old operation.
						// They replace the 200/401 defaults that addParametersAndResponse just
						// added.
						newOperation.setConsumes(oldOperation.getConsumes());
						newOperation.setProduces(oldOperation.getProduces());
						newOperation.setResponses(oldOperation.getResponses());

						Map<String, RESTParam> oldParams = oldOperation.getParameters();
						for (Map.Entry<String, RESTParam> paramEntry : params.entrySet()) {
							if (oldParams.containsKey(paramEntry.getKey())) {
								RESTParam param = paramEntry.getValue();
								RESTParam oldParam = oldParams.get(paramEntry.getKey());
								//If there is any body parameter
								//then FORMDATA and BODY should not coexist
								if(bodyParamCount >0 && oldParam.getSource() == RESTParamSourceType.FORMDATA) {
									param.setSource(RESTParamSourceType.HEADER);
								} else {
									param.setSource(oldParam.getSource());
								}
								param.setIncludeInRAD(oldParam.isIncludeInRAD());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Remove the resources created from the resource files.
	 * 
	 * @param nsName
	 */
	public void clearRADResourcesForResource(String nsName) {
		Map<String, RESTResource> resources = this.getRESTResources();

		// Removing through the key-set iterator deletes the entry from the resource map while it
		// is being iterated.
		Set<String> keys = resources.keySet();
		Iterator<String> keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			String path = keyIterator.next();
			RESTResource restResource = resources.get(path);
			if (restResource.getNsName().equals(nsName)) {
				keyIterator.remove();
			}
		}
		// Once dropped from this set, the node name is no longer written under resourceNodeNSNames
		// by getAsData.
		if (resourceNodeNSNames != null) {
			resourceNodeNSNames.remove(nsName);
		}
	}

	/**
	 * This is a private method , which is used to get the RESTResources map from
	 * the rad descriptor based on nsName
	 * 
	 * @param nsName
	 * @return
	 */
	private Map<String, RESTResource> getResourcesByNsName(String nsName) {
		Map<String, RESTResource> resources = this.getRESTResources();
		Map<String, RESTResource> existingResources = new HashMap<String, RESTResource>();
		Set<String> keys = resources.keySet();
		Iterator<String> keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			String path = keyIterator.next();
			RESTResource restResource = resources.get(path);
			if (restResource.getNsName().equals(nsName)) {
				existingResources.put(path, restResource);
			}
		}
		return existingResources;
	}

	/**
	 * This method adds operations to the parent rest resource
	 * based on the service operation specification
	 * 
	 * @param resource
	 * @param operation
	 * @param ns
	 */

	public void addOperationsToResource(RESTResource resource, ResourceOperation operation, Namespace ns) {

		// Add each operation to the resource
		Set<HTTPMethod> methods = operation.getHttpMethods();

		for (Iterator<HTTPMethod> it = methods.iterator(); it.hasNext();) {
			HTTPMethod meth = it.next();
			// valueOf throws IllegalArgumentException when no RESTOperationType constant
			// matches the method name.
			RESTOperation op = new RESTOperation(RESTOperationType.valueOf(meth.getName()));
			// The operation name is the path joined to the method name, for example "/orders/{id}"
			// and "GET" give "/orders/{id}_GET". Generated definition names are built from it.
			op.setNsName(resource.getPath() + "_" + meth.getName());

			// Obtain service description from the rest resource, which will be used for the
			// operation description
			String serviceName = operation.getServiceName();
			NSNode node = ns.getNode(NSName.create(serviceName));
			if (node != null) {
				op.setDescription(node.getComment());
			}

			// build a list of parameters in the path
			Set<String> pathParams = new HashSet<String>();
			if (operation.getPathParams() != null) {
				pathParams.addAll(Arrays.asList(operation.getPathParams()));
			}
			addParametersAndResponse(op, node, pathParams);
			resource.addOperation(op);
		}
	}

	/**
	 * This is a utility method, which adds input parameters and response to the
	 * operation
	 * 
	 * @param operation
	 * @param node
	 * @param pathParams
	 */

	private void addParametersAndResponse(RESTOperation operation, NSNode node, Set<String> pathParams) {
		NSSignature signature = null;
		if ((node != null) && (node instanceof NSService)) {
			signature = ((NSService) node).getSignature();
		}
		if (signature != null) {
			NSRecord input = signature.getInput();
			NSField[] fields = input.getFields();

			int bodyParamsCount = 0;
			ArrayList<RESTParam> requestParams = new ArrayList<RESTParam>();
			Map<String, NSField> definitionsToBeDefined = new HashMap<String, NSField>();
			for (NSField field : fields) {

				RESTParam param = getParamFromNSField(field, operation, definitionsToBeDefined);

				// The match is by display name. A path parameter is always required, whatever the
				// field's optional flag says.
				if (pathParams.contains(field.getDisplayName())) {
					// set the source to path as the parameter was available in path
					param.setSource(RESTParamSourceType.PATH);
					param.setRequired(true);
				}
				requestParams.add(param);

				if (param.getSource().equals(RESTParamSourceType.BODY)) {
					bodyParamsCount++;
				}
			}

			// Each round defines the collected records and returns the nested records found inside
			// them. The loop ends when a round collects none.
			while (definitionsToBeDefined != null && definitionsToBeDefined.size() > 0) {
				definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined);
			}

			if (!requestParams.isEmpty()) {
				RESTDefinition definition = null;
				// Any body parameter should be clubbed into one single record and added to
				// operation
				if (bodyParamsCount > 1) {
					definition = new RESTDefinition(removeIllegalChar(operation.getNsName()) + "_" + "bodyParameters",
							operation.getNsName() + "_" + "bodyParameters");
					definition.setAutoGenerated(true);
				}
				for (RESTParam parameter : requestParams.toArray(new RESTParam[0])) {
					// When any body parameter exists, every parameter that is neither body nor
					// path is forced to HEADER, so FORMDATA never sits next to BODY.
					if (bodyParamsCount >= 1) {
						if (parameter.getSource().equals(RESTParamSourceType.BODY)) {
							if (definition != null) {
								definition.addParameter(parameter);
							} else {
								operation.addParameter(parameter);
								continue;
							}
						} else if (!parameter.getSource().equals(RESTParamSourceType.PATH)) {
							parameter.setSource(RESTParamSourceType.HEADER);
							operation.addParameter(parameter);
							continue;
						} else {
							operation.addParameter(parameter);
							continue;
						}
					} else {
						operation.addParameter(parameter);
					}
				}

				// The definition is non-null here because this is the same condition under which
				// it was created above.
				if (bodyParamsCount > 1) {
					RESTParam param = new RESTParam("bodyParameters", RESTParamSourceType.BODY,
							RESTParamType.REFERENCE, null, true);

					param.setReferenceDefinition(definition.getNsName());
					param.setDefinitionName(definition.getName());
					operation.addParameter(param);

					this.addRESTDefinition(definition);
					operation.addRequiredDefinition(definition.getNsName());
				}
			}

			// for the output now
			NSRecord output = signature.getOutput();
			if (output != null) {
				fields = output.getFields();
				ArrayList<RESTParam> responseParams = new ArrayList<RESTParam>();

				definitionsToBeDefined = new HashMap<String, NSField>();
				for (NSField field : fields) {
					responseParams.add(getParamFromNSField(field, operation, definitionsToBeDefined));
				}

				while (definitionsToBeDefined != null && definitionsToBeDefined.size() > 0) {
					definitionsToBeDefined = createDefinitionsFromField(operation, definitionsToBeDefined);
				}

				if (responseParams.isEmpty()) {
					operation.setResponseParam(null);
				} else {
					// The response is always wrapped in a definition, even for a single output
					// field. For example, "/orders/{id}_GET_$response" becomes the name
					// "ordersid_GET_response", since only word characters and whitespace survive.
					RESTDefinition definition = new RESTDefinition(
							removeIllegalChar(operation.getNsName() + "_" + "$response"),
							operation.getNsName() + "_" + "$response");

					definition.setAutoGenerated(true);

					for (RESTParam parameter : responseParams.toArray(new RESTParam[0])) {
						definition.addParameter(parameter);
					}
					RESTParam parameter = new RESTParam("reseponse", RESTParamSourceType.BODY, RESTParamType.REFERENCE,
							null, true);
					parameter.setReferenceDefinition(definition.getNsName());
					operation.setResponseParam(parameter);
					this.addRESTDefinition(definition);
					operation.addRequiredDefinition(definition.getNsName());
				}
			}

		}
		// add success response and fail response
		RESTResponse response = new RESTResponse("200", "Successful", true);
		operation.addResponse(response);

		response = new RESTResponse("401", "Access Denied", false);
		operation.addResponse(response);
	}

	/**
	 * This method will get the RESTParam from the NSField
	 * @param field
	 * @param operation
	 * @param definitionsToBeDefined
	 * @return restParam
	 */
	private RESTParam getParamFromNSField(NSField field, RESTOperation operation,
			Map<String, NSField> definitionsToBeDefined) {
		// Every parameter starts as FORMDATA and is required unless the field is optional. Record
		// fields are switched to BODY below.
		RESTParam restParam = new RESTParam(field.getDisplayName(), RESTParamSourceType.FORMDATA,
				getRESTParamTypeFromNSField(field), field.getComment(), !field.isOptional());

		if (field.getDimensions() == 1) {
			restParam.setArray(true);
		} else if (field.getDimensions() == 2 && field.getType() == 1) {
			restParam.setArray(true);
		} else if (field.getType() == 3
				&& (field.getJavaWrapperTypeString().equals("byte []") || field.getJavaWrapperTypeString().equals("byte [ ]"))) {
			// if the field is a byte array
			restParam.setArray(true);
		}

		if (field.getType() == 2 || field.getType() == 4) {
			NSRecord record = (NSRecord) field;
			String definitionName;
			// Inline records are named "<operation>.<field>" and made unique only against names
			// collected in the same map. Record references use their target name, so operations
			// share them.
			if (field.getType() == 2) {
				definitionName = operation.getNsName() + "." + field.getDisplayName();
				List<String> nameList = definitionsToBeDefined.keySet().stream().collect(Collectors.toList());
				definitionName = computeUniqueName(definitionName, nameList);
				restParam.setDefinitionName(field.getDisplayName());
			} else {
				NSRecordRef recordRef = (NSRecordRef) record;
				definitionName = recordRef.getTargetName().toString();
				restParam.setDefinitionName(recordRef.getTargetName().getNodeName().toString());
			}
			restParam.setReferenceDefinition(definitionName);
			restParam.setSource(RESTParamSourceType.BODY);
			definitionsToBeDefined.put(definitionName, field);
		}
		return restParam;
	}

	/**
	 * If the NSField contains a single definition or a set of nested definitions,
	 * this method will define those definitions.
	 * 
	 * @param operation
	 * @param definitionsToBeDefined
	 * @return
	 */
	private Map<String, NSField> createDefinitionsFromField(RESTOperation operation,
			Map<String, NSField> definitionsToBeDefined) {

		Map<String, NSField> nestedDefinitionsToBeDefined = new HashMap<String, NSField>();
		for (String definitionName : definitionsToBeDefined.keySet()) {
			NSNode existingNode = null;
			// If the definition already exists, the operation either starts requiring it or, if it
			// already requires it, the definition is marked recursive. In both cases the fields
			// are added to that existing definition again.
			RESTDefinition definition = this.getRESTDefinition(definitionName);
			if (definition != null) {
				if (!operation.isRequiredDefinition(definitionName)) {
					// If the operation doesn't have the required definition
					operation.addRequiredDefinition(definitionName);
				} else {
					// The operation already requires this definition, so it refers to itself
					definition.setRecursive(true);
				}
			} else {
				definition = new RESTDefinition(
						removeIllegalChar(NSName.create(definitionName).getNodeName().toString()), definitionName);
			}
			NSField field = definitionsToBeDefined.get(definitionName);
			if (field.getType() == 2 || field.getType() == 4) {
				NSRecord record = (NSRecord) field;
				if (field.getType() == 2) {
					definition.setAutoGenerated(true);
				} else {
					definition.setAutoGenerated(false);
				}
				if (!Strings.isEmpty(record.getComment())) {
					definition.setDescription(record.getComment());
				} else if (!definition.isAutoGenerated()) {
					Namespace ns = this.getNamespace();
					if(ns != null) {
						existingNode = ns.getNode(NSName.create(definition.getNsName()));
					if (existingNode != null && !Strings.isEmpty(existingNode.getComment())) {
						definition.setDescription(existingNode.getComment());
						}
					}
				}
				if (existingNode != null) {
					NSRecord existingRecord = (NSRecord) existingNode;
					NSField[] fields = existingRecord.getFields();
					for (NSField existingField : fields) {
						RESTParam param = getParamFromNSField(existingField, operation, nestedDefinitionsToBeDefined);
						definition.addParameter(param);
					}
				} else {
				NSField[] fields = record.getFields();
				for (NSField nestedField : fields) {
					RESTParam param = getParamFromNSField(nestedField, operation, nestedDefinitionsToBeDefined);
					definition.addParameter(param);
				}
				}
				this.addRESTDefinition(definition);
				operation.addRequiredDefinition(definition.getNsName());
			}
		}
		return nestedDefinitionsToBeDefined;
	}

	@Override
	public void addRESTDefinition(RESTDefinition restDefinition) {
		// Uniqueness is checked against the names of all definitions already held, so a
		// regenerated definition can come back with a "_1" suffix.
		String defName = restDefinition.getName();
		if (defName != null) {
			List<String> nameList = this.getRESTDefinitions().values().stream().map(RESTDefinition::getName)
					.collect(Collectors.toList());
			restDefinition.setName(computeUniqueName(defName, nameList));
		}
		super.addRESTDefinition(restDefinition);
	}

	/**
	 * This appends "_n" with the smallest n of 1 or more that is not taken. For example, if "A"
	 * and "A_1" are taken, the result is "A_2". A name that is not taken is returned unchanged.
	 */
	private String computeUniqueName(String name, List<String> nameList) {
		if (nameList.stream().anyMatch(name::equals)) {
			int docNo = 1;
			String tempDefName = name + "_" + docNo;
			while (nameList.stream().anyMatch(tempDefName::equals)) {
				docNo++;
				tempDefName = name + "_" + docNo;
			}
			name = name + "_" + docNo;
		}
		return name;
	}

	/**
	 * This method gets the restParmType from the NSField type
	 * @param field
	 * @return paramType
	 */
	private RESTParamType getRESTParamTypeFromNSField(NSField field) {
		int type = field.getType();
		// Any type or wrapper class not matched below stays BINARY.
		RESTParamType paramType = RESTParamType.BINARY;

		if (type == 1) {
			if (field.isPasswordField()) {
				paramType = RESTParamType.PASSWORD;
			} else {
				paramType = RESTParamType.STRING;
			}
		} else if (type == 3) {
			String javatype = field.getJavaWrapperTypeString();
			if (javatype.equals("java.lang.Byte")) {
				paramType = RESTParamType.BYTE;
			} else if (javatype.equals("java.lang.Boolean")) {
				paramType = RESTParamType.BOOLEAN;
			} else if (javatype.equals("java.util.Date")) {
				paramType = RESTParamType.DATE;
			} else if (javatype.equals("byte []") || javatype.equals("byte [ ]")) {
				paramType = RESTParamType.BYTE;
			} else if (javatype.equals("java.lang.Integer")) {
				paramType = RESTParamType.INTEGER;
			} else if (javatype.equals("java.lang.Short")) {
				paramType = RESTParamType.INTEGER;
			} else if (javatype.equals("java.lang.Long")) {
				paramType = RESTParamType.LONG;
			} else if (javatype.equals("java.lang.Double")) {
				paramType = RESTParamType.DOUBLE;
			} else if (javatype.equals("java.lang.Float")) {
				paramType = RESTParamType.FLOAT;
			} else if (javatype.equals("java.lang.Character")) {
				paramType = RESTParamType.STRING;
			} else if (javatype.equals("java.math.BigDecimal")) {
				paramType = RESTParamType.DOUBLE;
			} else if (javatype.equals("java.math.BigInteger")) {
				paramType = RESTParamType.LONG;
			}
		} else if ((type == 2) || (field.getType() == 4)) {
			paramType = RESTParamType.REFERENCE;
		}
		return paramType;
	}

	// Serialization

	/**
	 * Return all values of this descriptor
	 * 
	 * @return Values object with descriptor data
	 */
	@Override
	public Values getValues() {
		IData data = this.getAsData();

		return Values.use(data);
	}

	/**
	 * This method returns NSRESTV2Descriptor as IData.
	 * 
	 * @return NSRESTV2Descriptor in an IData
	 */
	@Override
	public IData getAsData() {
		IData retval = super.getAsData();

		IDataCursor ic = retval.getCursor();
		ic.insertAfter(RAD_SOURCE, this.radSource);
		ic.insertAfter(RAD_VERSION, this.radVersion);
		ic.insertAfter(GENERATED_DOCTYPES, getGeneratedAssetAsIData(generatedDoctypes));
		ic.insertAfter(GENERATED_SERVICES, getGeneratedAssetAsIData(generatedServices));
		ic.insertAfter(GENERATED_RESTRESOURCES, getGeneratedAssetAsIData(generatedRestResources));
		
		// The key is left out when the set is null or empty. A null generated map is written as an
		// empty array.
		if (resourceNodeNSNames != null && !resourceNodeNSNames.isEmpty()) {
			ic.insertAfter(KEY_RESOURCE_NODE_NSNAMES, getResourceNodeNSNames().toArray(new String[0]));
		}
		
		ic.destroy();

		return retval;
	}

	private IData[] getGeneratedAssetAsIData(Map<String, NSName> assets) {
		if (assets == null) {
			return new IData[0];
		}

		IData[] dataArray = new IData[assets.size()];
		int i = 0;
		for (Map.Entry<String, NSName> assetEntry : assets.entrySet()) {
			String name = assetEntry.getKey();
			String nsName = assetEntry.getValue().getFullName();
			IData data = IDataFactory.create(new String[][] { { KEY_NAME, name }, { KEY_NSNAME, nsName } });
			dataArray[i++] = data;
		}
		return dataArray;
	}

	/**
	 * This method loads NSRESTV2Descriptor from an IData.
	 * 
	 * @param iData NSRESTV2Descriptor in an IData
	 */
	@Override
	public void setFromData(IData iData) {
		if (iData == null) {
			return;
		}

		super.setFromData(iData);
		IDataMap dataMap = new IDataMap(iData);
		radSource = dataMap.getAsString(RAD_SOURCE);
		// Data without a version is treated as "1.0".
		radVersion = dataMap.getAsString(RAD_VERSION, RAD_VERSION_OLD);
		// After loading, the generated-asset maps are never null. They are empty when the key is
		// absent.
		generatedDoctypes = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_DOCTYPES));
		generatedServices = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_SERVICES));
		generatedRestResources = putGeneratedAssets(dataMap.getAsIDataArray(GENERATED_RESTRESOURCES));

		// A Set is stored as given and a String[] is copied into a new HashSet. An absent key or
		// any other type leaves the current value in place.
		if (dataMap.containsKey(KEY_RESOURCE_NODE_NSNAMES)) {
			Object nodeNsNames = dataMap.get(KEY_RESOURCE_NODE_NSNAMES);
			if (nodeNsNames != null) {
				if (nodeNsNames instanceof Set) {
					@SuppressWarnings("unchecked")
					Set<String> set = (Set<String>) dataMap.get(KEY_RESOURCE_NODE_NSNAMES);
					resourceNodeNSNames = set;
				} else if (nodeNsNames instanceof String[]) {
					resourceNodeNSNames = new HashSet<>(Arrays.asList((String[]) dataMap.get(KEY_RESOURCE_NODE_NSNAMES)));
				}
			}
		}

	}

	private Map<String, NSName> putGeneratedAssets(IData[] dataArray) {
		Map<String, NSName> generatedAssets = new HashMap<String, NSName>();
		if (dataArray != null) {
			for (IData data : dataArray) {
				// If two entries share a name, the later one wins.
				IDataCursor idc = data.getCursor();
				generatedAssets.put(IDataUtil.getString(idc, KEY_NAME),
						NSName.create(IDataUtil.getString(idc, KEY_NSNAME)));
			}
		}
		return generatedAssets;
	}

	/**
	 * Returns the resource for the given path, importing the resource node first
	 * if the path is not yet known.
	 * 
	 * @param resourcePath String
	 * @param nsName       String
	 * 
	 */
	public RESTResource buildRestResource(String resourcePath, String nsName) {
		RESTResource radResource = null;
		// The node is imported only for an unknown path. The result is null when the import does
		// not produce that path.
		if (!this.getRESTResources().containsKey(resourcePath)) {
			this.addRESTResource(nsName);

		}
		radResource = this.getRESTResources().get(resourcePath);
		return radResource;
	}

	public void setGeneratedDoctypes(Map<String, NSName> doctypes) {
		this.generatedDoctypes = doctypes;
	}

	public void setGeneratedServices(Map<String, NSName> services) {
		this.generatedServices = services;
	}

	public void setGeneratedResources(Map<String, NSName> restResources) {
		this.generatedRestResources = restResources;
	}

	/**
	 * @return the generatedDoctypes
	 */
	public Map<String, NSName> getGeneratedDoctypes() {
		return generatedDoctypes;
	}

	/**
	 * @return the generatedServices
	 */
	public Map<String, NSName> getGeneratedServices() {
		return generatedServices;
	}

	/**
	 * @return the generatedRestResources
	 */
	public Map<String, NSName> getGeneratedResources() {
		return generatedRestResources;
	}

	/**
	 * @return the resourceNodeNSNames
	 */
	public Set<String> getResourceNodeNSNames() {
		return resourceNodeNSNames;
	}

	/**
	 * This method sets the resource node nsNames
	 * 
	 * @param resourceNodeNSNames
	 */
	public void setResourceNodeNSNames(Set<String> resourceNodeNSNames) {
		this.resourceNodeNSNames = resourceNodeNSNames;
	}

	/**
	 * This method checks if the descriptor groups its operations by tag.
	 * 
	 * @return boolean
	 */
	public boolean isGroupByTag() {
		// Only "2.0" groups by tag, so "3.0" returns false.
		return RAD_VERSION_TAG.equals(radVersion);
	}

	/**
	 * This method checks if the given String contains characters that are not
	 * allowed in a name.
	 * 
	 * @param str String
	 * @return boolean
	 */
	private boolean doesStringContainIllegalChar(String str) {
		// The whole string must match, and whitespace is allowed.
		return !str.matches(ALLOWED_CHAR_REG_EXP);
	}

	/**
	 * This method removes all invalid characters from the given String .
	 * 
	 * @param str String
	 * @return String
	 */
	private String removeIllegalChar(String str) {
		if (doesStringContainIllegalChar(str)) {
			str = str.replaceAll(INVALID_CHAR_REG_EXP, "");
		}
		return str;
	}

	/**
	 * This method sets the version to RAD Descriptor.
	 * 
	 * @param radVersion String
	 */
	public void setRADVersion(String radVersion) {
		this.radVersion = radVersion;
	}

	/**
	 * This method returns a map containing operations grouped by tag name.
	 * 
	 * @return Map<String, List<RESTResource>>
	 */
	public Map<String, List<RESTResource>> getOperationsByTagName() {
		// Each operation is grouped under its first tag, or under "default" when it has none. The
		// "default" key is always present, even with an empty list.
		Map<String, List<RESTResource>> tagToRestResources = Collections.synchronizedMap(new LinkedHashMap<String, List<RESTResource>>());
		Map<String, RESTResource> restResources = this.getRESTResources();
		List<String> tagNames = getTagNamesList(restResources);

		for (String tagName : tagNames) {
			List<RESTResource> taggedRestResources = Collections.synchronizedList(new ArrayList<RESTResource>());
			for (RESTResource restResource : restResources.values()) {
				RESTResource restResourceClone = (RESTResource) restResource.clone();
				Map<String, RESTOperation> operations = restResource.getOperations();
				for (RESTOperation operation : operations.values()) {
					String operationTagName = getFirstTag(operation);

					// Untagged operations and operations tagged "default" both land under
					// "default".
					if ("default".equals(tagName) && Strings.isEmpty(operationTagName)) {
						restResourceClone.addOperation(operation);
						continue;
					}
					if (tagName.equals(operationTagName)) {
						restResourceClone.addOperation(operation);
					}
				}

				if (!restResourceClone.getOperations().isEmpty()) {
					taggedRestResources.add(restResourceClone);
				}
			}

			tagToRestResources.put(tagName, taggedRestResources);
		}

		return tagToRestResources;
	}

	/**
	 * Tags keep the order they are first seen in across resources. "default" comes last unless an
	 * operation already used it.
	 */
	private List<String> getTagNamesList(Map<String, RESTResource> restResources) {
		List<String> tagNames = new ArrayList<String>();
		for (RESTResource restResource : restResources.values()) {
			Map<String, RESTOperation> operations = restResource.getOperations();
			for (RESTOperation operation : operations.values()) {
				String tagName = getFirstTag(operation);
				if (!Strings.isEmpty(tagName) && !tagNames.contains(tagName)) {
					tagNames.add(tagName);
				}
			}
		}
		if (!tagNames.contains("default")) {
			tagNames.add("default");
		}
		return tagNames;
	}

	private String getFirstTag(RESTOperation operation) {
		if (operation.getTagNames() != null && !operation.getTagNames().isEmpty()) {
			return operation.getTagNames().get(0);
		} else {
			return null;
		}
	}

	/**
	 * This method returns a map containing operations grouped by resource name.
	 * 
	 * @return Map<String, List<RESTResource>>
	 */
	public Map<String, List<RESTResource>> getOperationsByResourceName() {
		// Groups keep the order in which the nsNames are first seen.
		Map<String, List<RESTResource>> resourceNameToRestResources = Collections.synchronizedMap(new LinkedHashMap<String, List<RESTResource>>());
		Map<String, RESTResource> restResources = this.getRESTResources();

		for (RESTResource restResource : restResources.values()) {
			String nsName = restResource.getNsName();
			if (resourceNameToRestResources.containsKey(nsName)) {
				List<RESTResource> commonRestResources = resourceNameToRestResources.get(nsName);
				commonRestResources.add(restResource);
			} else {
				List<RESTResource> commonRestResources = Collections.synchronizedList(new ArrayList<RESTResource>());
				commonRestResources.add(restResource);
				resourceNameToRestResources.put(nsName, commonRestResources);
			}
		}
		return resourceNameToRestResources;
	}

	/**
	 * While updating the RSD descriptor, an old definition may stay when it is not
	 * required anymore. This method gets rid of these unneccessary definitions.
	 * 
	 */
	private void checkAndRemoveUnusedDefinitions() {
		Map<String, RESTDefinition> existingDefinitions = this.getRESTDefinitions();
		Map<String, RESTResource> restResources = this.getRESTResources();
		Map<String, RESTDefinition> neededDefinitions = new HashMap<String, RESTDefinition>();
		for (RESTResource restResource : restResources.values()) {
			Map<String, RESTOperation> operations = restResource.getOperations();
			if (isMapEmpty(operations)) {
				continue;
			}
			for (RESTOperation restOperation : operations.values()) {
				List<String> requiredDefinitions = restOperation.getRequiredDefinitions();
				if (requiredDefinitions == null || requiredDefinitions.size() == 0) {
					continue;
				}
				// The array copy keeps this loop independent of the operation's own list.
				for (String requiredDefinition : requiredDefinitions.toArray(new String[0])) {
					// Only definitions required by some remaining operation are kept. A required
					// name with no existing definition is kept as a null entry. Nested definitions
					// survive because createDefinitionsFromField marks them as required too.
					neededDefinitions.put(requiredDefinition, existingDefinitions.get(requiredDefinition));
				}
			}
		}
		this.setRESTDefinitions(neededDefinitions);
	}
}
