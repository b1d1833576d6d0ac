package com.obnotec.stripe.dpa.adapter.merchant.repository;

/**
 * The tenant of a merchant as the tenant service answers it
 * ({@code POST /adapter/gettenantinfo}); an unknown tenant comes back empty.
 */
public class Tenant {

	private String tenantId;

	private String tenantPlan;

	private String tenantSubdomain;

	private String onBoardingStatus;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setTenantPlan(String tenantPlan) {
		this.tenantPlan = tenantPlan;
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
}
