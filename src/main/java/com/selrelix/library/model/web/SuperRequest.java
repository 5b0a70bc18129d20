/*
 * Base for requests: getRequest builds the HTTP request and processResult turns its response into
 * T. requestStr and resultStr stay empty until a subclass sets them.
 */
package com.selrelix.library.model.web;

import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.methods.HttpRequestBase;

public abstract class SuperRequest<T> {
	protected String resultStr = "";
	protected String requestStr = "";
	
	protected String getRequestStr() {return requestStr;}
	protected String getResponseStr() {return resultStr;}

	protected abstract HttpRequestBase getRequest() throws Exception;
	protected abstract T processResult(HttpResponse response) throws Exception;
}
