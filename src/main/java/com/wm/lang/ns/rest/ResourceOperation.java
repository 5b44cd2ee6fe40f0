/*
 * Reads a service name, URL template and HTTP method names from IData, and getIData writes the
 * same three keys back. getPathParams works the path parameter names out of the template again on
 * each call.
 */
package com.wm.lang.ns.rest;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.net.HTTPMethod;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A service bound to a URL template and the HTTP methods that call it.
 */
public class ResourceOperation {

	public static final String KEY_SERVICE_NAME = "serviceName";
	public static final String KEY_URL_TEMPLATE = "urlTemplate";
	public static final String KEY_HTTP_METHODS = "httpMethods";

	/**
	 * Matches one brace pair and captures what lies between, so "/orders/{id}/items/{n}" gives
	 * "id" and then "n".
	 */
	private static final Pattern PATH_PARAM = Pattern.compile("\\{([^}]*)\\}");

	private final String serviceName;

	private final String urlTemplate;

	/**
	 * A linked set drops a repeated method and keeps the order in which methods were read, so
	 * getIData writes them back in that order.
	 */
	private final Set<HTTPMethod> httpMethods = new LinkedHashSet<HTTPMethod>();

	/**
	 * @param data serviceName, urlTemplate (such as "/orders/{id}") and httpMethods (a String[])
	 */
	public ResourceOperation(IData data) {
		Values values = Values.use(data);
		serviceName = values.getString(KEY_SERVICE_NAME);
		urlTemplate = values.getString(KEY_URL_TEMPLATE);
		// Each name must equal an HTTPMethod constant exactly, since valueOf throws for any other
		// text.
		for (String method : (String[]) values.get(KEY_HTTP_METHODS))
			httpMethods.add(HTTPMethod.valueOf(method));
	}

	public IData getIData() {
		List<String> methods = new ArrayList<String>();
		for (HTTPMethod method : httpMethods)
			methods.add(method.getName());
		return IDataFactory.create(new Object[][] { { KEY_SERVICE_NAME, serviceName }, { KEY_URL_TEMPLATE, urlTemplate },
				{ KEY_HTTP_METHODS, methods.toArray(new String[0]) } });
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public Set<HTTPMethod> getHttpMethods() {
		return httpMethods;
	}

	/**
	 * @return the names in braces of the URL template
	 */
	public String[] getPathParams() {
		List<String> names = new ArrayList<String>();
		Matcher m = PATH_PARAM.matcher(urlTemplate);
		while (m.find())
			names.add(m.group(1));
		return names.toArray(new String[0]);
	}
}
