package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

/**
 * The tenant of an advice request as the tenant service answers it
 * ({@code POST /adapter/gettenantinfo})
 */
public class Tenant {

	private String tenantId;

	private String tenantPlan;

	private String tenantSubdomain;

	private String onBoardingStatus;

	private String tenantRegion;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantPlan() {
		return tenantPlan;
	}

	public void setTenantPlan(String tenantPlan) {
		this.tenantPlan = tenantPlan;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}

	public String getOnBoardingStatus() {
		return onBoardingStatus;
	}

	public void setOnBoardingStatus(String onBoardingStatus) {
		this.onBoardingStatus = onBoardingStatus;
	}

	public String getTenantRegion() {
		return tenantRegion;
	}

	public void setTenantRegion(String tenantRegion) {
		this.tenantRegion = tenantRegion;
	}
}
