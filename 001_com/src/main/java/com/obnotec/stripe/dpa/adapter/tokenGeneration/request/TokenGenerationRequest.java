/*
 * Carries per-call state between the token methods: the caller sets the logger, and the
 * three-argument TokenService.getToken fills in the region and tenant id it resolves, so the
 * caller can read both afterwards.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.request;

import com.common.logging.ILogger;

/**
 * Request details handed from the token controller to the token service.
 */
public class TokenGenerationRequest {

	private ILogger iLogger;
	private String tenantId;
	private String tenantRegion;

	public ILogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(ILogger iLogger) {
		this.iLogger = iLogger;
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
