/*
 * Binds properties under the authorization prefix to the tenant service URL and the lifetime of
 * cached public keys. Spring's relaxed binding maps a key such as authorization.tenant-service-url
 * onto the matching setter. Unset values stay null and 0.
 */
package com.obnotec.stripe.dpa.adapter.auth.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "authorization")
public class AuthorizationConfig {

	private String tenantServiceUrl;

	/** This settings defines the time limit of cache in minutes. */
	private int cacheTimelimitForPublicKeysInMinutes;

	public String getTenantServiceUrl() {
		return tenantServiceUrl;
	}

	public void setTenantServiceUrl(String tenantServiceUrl) {
		this.tenantServiceUrl = tenantServiceUrl;
	}

	/**
	 * Read when a key is saved to the public key cache to compute its expiry, in minutes from the
	 * time of saving.
	 */
	public int getCacheTimelimitForPublicKeysInMinutes() {
		return cacheTimelimitForPublicKeysInMinutes;
	}

	public void setCacheTimelimitForPublicKeysInMinutes(int cacheTimelimitForPublicKeysInMinutes) {
		this.cacheTimelimitForPublicKeysInMinutes = cacheTimelimitForPublicKeysInMinutes;
	}
	
}
