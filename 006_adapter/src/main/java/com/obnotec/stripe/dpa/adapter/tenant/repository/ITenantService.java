/*
 * Contract for the tenant lifecycle: onboarding, offboarding, and status and detail lookups. It
 * also covers checking and saving user-to-tenant mappings, and it inherits the common parameter
 * check.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantException;
import com.obnotec.stripe.dpa.adapter.tenant.pojo.TenantRequest;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;

import java.util.HashMap;

public interface ITenantService extends ITenantCommonService {


	boolean deleteTenant(TenantRequest tenantRequest)throws TenantException;
	
	boolean addTenant(String tenantId, HashMap<String, String> tenantDetails)throws TenantException;

	String getTenantStatus(String tenantId)throws TenantException;

	boolean checkTenantExisting(String tenantId) throws TenantException;

	Tenant getTenantDetails(String tenantId) throws TenantException;

	/**
	 * The map-based addTenant in TenantService builds a Tenant and delegates to this overload.
	 */
	boolean addTenant(Tenant tenant);

	Tenant getTenantFromSubdomainAndRegion(TenantRequest tenantRequest) throws TenantException;

	boolean checkUserByTenantSubdomain(String tenantSubdomain, String userName);

	/**
	 * The implementation returns false without writing anything when the user is already mapped.
	 */
	boolean saveUserDetails(HashMap<String, String> userDetailsMap) throws DataAccessLayerException;

}
