/*
 * Configuration holder bound by Spring Boot with no prefix, so its fields take values from
 * top-level properties of the same names. It holds a service URL, an endpoint, a handler bean name
 * and a tenant-independence flag.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.pojo;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class ServiceInfo {

	private String serviceurl;

	private String dpaEndpoint;

	private String handlerBeanName;
	
	/**
	 * Defaults to false, so a missing property means tenant-dependent; an explicit null set
	 * through the setter is still possible.
	 */
	private Boolean isTenantIndependent = Boolean.FALSE;

	public String getDpaEndpoint() {
		return dpaEndpoint;
	}

	public void setDpaEndpoint(String dpaEndpoint) {
		this.dpaEndpoint = dpaEndpoint;
	}

	public String getHandlerBeanName() {
		return handlerBeanName;
	}

	public void setHandlerBeanName(String handlerBeanName) {
		this.handlerBeanName = handlerBeanName;
	}

	public String getServiceurl() {
		return serviceurl;
	}

	public void setServiceurl(String serviceurl) {
		this.serviceurl = serviceurl;
	}

	public Boolean getIsTenantIndependent() {
		return isTenantIndependent;
	}

	public void setIsTenantIndependent(Boolean isTenantIndependent) {
		this.isTenantIndependent = isTenantIndependent;
	}

}
