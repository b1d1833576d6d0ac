/*
 * Holds the region settings and the default region, which Spring Boot binds through the setters
 * from configuration properties with no prefix.
 */
package com.obnotec.stripe.dpa.adapter.utility;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class TenantServiceConfig {

   /**
    * Values are typed Object, so callers must check or cast each region's entry.
    */
   private Map<String, Object> regions;
   private String defaultRegion;
   
public String getDefaultRegion() {
		return defaultRegion;
	}
	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}
public Map<String, Object> getRegions() {
	return regions;
}
public void setRegions(Map<String, Object> regions) {
	this.regions = regions;
}

   
}
