/*
 * Holds the adapter settings that Spring Boot binds from properties under the adapter prefix into
 * this configuration bean: a map of named Region entries and the name of a default region.
 */
package com.obnotec.stripe.dpa.adapter.auth.entity;

import com.obnotec.stripe.dpa.models.EntityModelBase;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@ConfigurationProperties(prefix = "adapter")
@Configuration
public class AdapterConfig extends  EntityModelBase{
	
	private Long adapterConfigId;
	
	/**
	 * Bound from adapter.regions.<key>.* properties, where each map value is a Region filled in
	 * through its setters.
	 */
	private Map<String, Region> regions;
	
	private String defaultRegion;
	

	public Long getAdapterConfigId() {
		return adapterConfigId;
	}

	public void setAdapterConfigId(Long adapterConfigId) {
		this.adapterConfigId = adapterConfigId;
	}

	public Map<String, Region> getRegions() {
		return regions;
	}

	public void setRegions(Map<String, Region> regions) {
		this.regions = regions;
	}

	public String getDefaultRegion() {
		return defaultRegion;
	}

	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}
	

}
