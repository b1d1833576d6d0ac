/*
 * Holds settings that Spring Boot binds from top-level configuration properties, as no prefix is
 * given: a map of regions, the tenant service URL and a default region name.
 */
package com.obnotec.stripe.dpa.adapter.merchant.utility;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class MerchantServiceConfig {

	/**
	 * Values are typed Object, so readers must cast each region entry themselves.
	 */
	private Map<String, Object> regions;

	private String tenantServiceUrl;

	private String defaultRegion;

	public Map<String, Object> getRegions() {
		return regions;
	}

	public void setRegions(Map<String, Object> regions) {
		this.regions = regions;
	}

	public String getTenantServiceUrl() {
		return tenantServiceUrl;
	}

	public void setTenantServiceUrl(String tenantServiceUrl) {
		this.tenantServiceUrl = tenantServiceUrl;
	}

	public String getDefaultRegion() {
		return defaultRegion;
	}

	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

}
