/*
 * Holds gateway settings bound from configuration: an authorization map, the list of service
 * entries, and a list of tenant-independent endpoints that is derived rather than bound. Setting
 * the service list recomputes the endpoint list, so the two stay in step.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.config;

import com.obnotec.stripe.dpa.adapter.apigateway.pojo.ServiceInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The Class ApiGatewayConfig.
 *
 */
@ConfigurationProperties
public class ApiGatewayConfig {
	private Map<String, String> authorizationApi;

	private List<String> tenantindependentendpoints;

	private List<ServiceInfo> servicehandlerlist;

	public ApiGatewayConfig() {
		super();
	}
	public List<String> getTenantindependentendpoints() {
		return tenantindependentendpoints;
	}

	/**
	 * Takes service entries, not strings, and keeps the getDpaEndpoint value of each entry whose
	 * getIsTenantIndependent is true. For example, entries ("/a", true) and ("/b", false) yield
	 * ["/a"].
	 */
	public void setTenantindependentendpoints(List<ServiceInfo> servicehandlerlist) {
		this.tenantindependentendpoints = servicehandlerlist.stream().filter(element -> element.getIsTenantIndependent())
				.map(ServiceInfo::getDpaEndpoint).collect(Collectors.toList());
	}

	public List<ServiceInfo> getServicehandlerlist() {
		return servicehandlerlist;
	}

	/**
	 * Assigns first, then derives the endpoint list from the same list, so it must not be null
	 * here or the stream call throws.
	 */
	public void setServicehandlerlist(List<ServiceInfo> servicehandlerlist) {
		this.servicehandlerlist = servicehandlerlist;
		setTenantindependentendpoints(servicehandlerlist);
	}
	public Map<String, String> getAuthorizationApi() {
		return authorizationApi;
	}
	public void setAuthorizationApi(Map<String, String> authorizationApi) {
		this.authorizationApi = authorizationApi;
	}

}
