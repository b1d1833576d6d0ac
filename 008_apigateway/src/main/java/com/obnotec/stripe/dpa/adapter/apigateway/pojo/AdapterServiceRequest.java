/*
 * Bundles what a service handler needs to answer one gateway call: the HTTP method, headers, URI
 * and raw body, the matched service configuration, a logger and tenant data. It is a plain mutable
 * holder with no checks, so any value not set before it is handed on reads as null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.pojo;

import com.common.logging.ILogger;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * A request to the gateway as the controller hands it to a service handler.
 */
public class AdapterServiceRequest {

	private HttpMethod httpMethod;

	/**
	 * The configured entry that the URI maps to; Utilities.getServiceInfo picks the first entry
	 * whose dpaEndpoint matches.
	 */
	private ServiceInfo serviceInfo;

	private HttpHeaders httpRequestHeaders;

	/**
	 * The body as unparsed text; Utilities.isValidJson can test whether it is a JSON object.
	 */
	private String requestPayload;

	private String requestURI;

	private ILogger logger;

	private String tid;

	private String tenantId;

	private String tenantRegion;

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public HttpHeaders getHttpRequestHeaders() {
		return httpRequestHeaders;
	}

	public void setHttpRequestHeaders(HttpHeaders httpRequestHeaders) {
		this.httpRequestHeaders = httpRequestHeaders;
	}

	public String getRequestPayload() {
		return requestPayload;
	}

	public void setRequestPayload(String requestPayload) {
		this.requestPayload = requestPayload;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public ILogger getLogger() {
		return logger;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantRegion() {
		return tenantRegion;
	}

	public void setTenantRegion(String tenantRegion) {
		this.tenantRegion = tenantRegion;
	}
}
