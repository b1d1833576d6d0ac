package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

/**
 * A tenant as the tenant service answers it ({@code POST /adapter/gettenantinfo}) or as the
 * scheduler reads it from the tenant table: the tenant of the merchant service, the advice and the scheduler.
 */
public class Tenant {

	private Integer id;

	private String tenantId;

	private String tenantPlan;

	private String tenantSubdomain;

	private String onBoardingStatus;

	private String tenantRegion;

	public void setId(Integer id) {
		this.id = id;
	}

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

	/**
	 * @param region the region of the tenant (its tenantRegion)
	 */
	public void setRegion(String region) {
		this.tenantRegion = region;
	}
}
