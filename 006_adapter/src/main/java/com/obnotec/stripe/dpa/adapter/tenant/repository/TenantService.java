/*
 * Implements the tenant lifecycle on top of TenantRepository. Onboarding builds a Tenant from a
 * request map and delegates the two-step status update, and most lookups pass straight through.
 * Offboarding switches on the request's current status, then asks the merchant service over HTTP
 * to delete the tenant's merchants. User mapping splits a combined subdomain string into subdomain
 * and region with CommonUtils, falls back to a default region, and checks for an existing mapping
 * before inserting. Parameter checks go to a validator chosen by method name.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantException;
import com.obnotec.stripe.dpa.adapter.tenant.pojo.TenantRequest;
import com.obnotec.stripe.dpa.adapter.tenant.requestValidator.TenantOnboardingParameterValidator;
import com.obnotec.stripe.dpa.adapter.utility.FetchValueUtility;
import com.obnotec.stripe.dpa.adapter.utility.TenantLifeCycleMessages;
import com.obnotec.stripe.dpa.adapter.utility.TenantServiceConfig;
import com.obnotec.stripe.dpa.adapter.utility.TenantStatus;
import com.obnotec.stripe.dpa.adapter.utility.ValidateObjectUtility;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.util.CommonUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class TenantService implements ITenantService, ITenantCommonService {

	private static final String METHOD_DELETE_MERCHANT = "deleteMerchants()";
	private static final String METHOD_DELETE_TENANT = "deleteTenant()";

	@Autowired
	TenantRepository tenantRespository;

	@Autowired
	RestTemplate restTemplate;

	@Autowired
	Gson gson;

	@Autowired
	private TenantServiceConfig tenantConfig;

	@Value("${config.merchant.service.url}")
	private String merchantServiceUrl;

	/**
	 * True only when a row exists and its status is exactly ONBOARDED, so an in-progress or
	 * offboarded tenant counts as absent. A found row with a null status throws
	 * NullPointerException.
	 */
	@Override
	public boolean checkTenantExisting(String tenantId) throws TenantException {
		Tenant tenant = tenantRespository.readTenant(tenantId);

		return ValidateObjectUtility.checkNotNullObject(tenant)
				&& tenant.getOnBoardingStatus().equals(TenantStatus.ONBOARDED.toString());
	}

	/**
	 * Unlike getTenantDetails, a missing tenant raises INVALID_REQUEST instead of returning null.
	 * The method is synchronized on the service instance, so concurrent calls on the same bean run
	 * one at a time.
	 */
	@Override
	public synchronized String getTenantStatus(String tenantId) throws TenantException {

		Tenant tenant = tenantRespository.readTenant(tenantId);

		if (!ValidateObjectUtility.checkNotNullObject(tenant)) {
			throw new TenantException(TenantErrorCode.INVALID_REQUEST, "Tenant not found: " + tenantId);
		}

		return tenant.getOnBoardingStatus();
	}

	@Override
	public boolean addTenant(String tenantId, HashMap<String, String> tenantDetails) throws TenantException {

		String tenantPlan = FetchValueUtility.getValue(tenantDetails, "tenantPlan");
		String tenantSubdomain = FetchValueUtility.getValue(tenantDetails, "tenantSubdomain");
		// The region key is tenant_region, while plan and subdomain use camelCase keys; callers
		// must fill the map with exactly these names.
		String region = FetchValueUtility.getValue(tenantDetails, "tenant_region");

		Tenant tenant = new Tenant(tenantId, tenantPlan, tenantSubdomain, region);
		tenant.setRegion(region);

		return addTenant(tenant);

	}

	@Override
	public boolean deleteTenant(TenantRequest tenantRequest) throws TenantException {

		// The path depends on the status already held in the request's tenant, not on a fresh
		// read. TenantStatus.valueOf throws IllegalArgumentException for a string matching no
		// constant and NullPointerException for null.
		switch (TenantStatus.valueOf(tenantRequest.getTenant().getOnBoardingStatus())) {
		case ONBOARDED:
			if (tenantRespository.deleteTenant(tenantRequest.getTenant())) {

				// Merchant deletion is best effort: a failure is only logged, and true is still
				// returned because the tenant row is already OFFBOARDED.
				try {
					deleteMerchants(tenantRequest);
				} catch (Exception ex) {
					tenantRequest.getLogger().error(ErrorMessage.ERROR_DELETING_MERCHANT.format(tenantRequest.toString()),
							METHOD_DELETE_TENANT, ex);
					ex.printStackTrace();
				}
				return true;
			}
			// False means the first status update reported no success.
			return false;
		// An already offboarded tenant counts as success, so a repeated delete returns true
		// without touching the database.
		case OFFBOARDED:
			tenantRequest.getLogger().info(TenantLifeCycleMessages.TENANT_ALREADY_OFFBOARDED.format(tenantRequest.toString()),
					METHOD_DELETE_TENANT);

			return true;
		// Any other status, such as INPROGRESS or UNDERDELETION, is rejected as INVALID_REQUEST.
		default:
			throw new TenantException(TenantErrorCode.INVALID_REQUEST,
					ErrorMessage.TENANT_NOT_ONBOARDED_MSG.format(tenantRequest.getTenant().getOnBoardingStatus()));
		}

	}

	@Override
	public boolean checkIncomingParameters(HashMap<String, String> incomingDetails, String methodName) {

		boolean isValid = false;

		// Only "tenantOnboarding" has a validator; every other method name leaves isValid false.
		switch (methodName) {
		case "tenantOnboarding":

			isValid = new TenantOnboardingParameterValidator().validate(incomingDetails);
			break;
		default:
			break;
		}
		return isValid;
	}

	@Override
	public Tenant getTenantDetails(String tenantId) throws TenantException {

		return tenantRespository.readTenant(tenantId);
	}

	@Override
	public boolean addTenant(Tenant tenant) {

		return tenantRespository.addTenant(tenant);
	}

	/**
	 * Sends DELETE to the configured merchant URL, with the tenant id filling the URL template
	 * variable and the request's transaction id sent as a header. RestTemplate errors propagate to
	 * deleteTenant, which catches and logs them.
	 */
	private void deleteMerchants(TenantRequest tenantRequest) {

		tenantRequest.getLogger().info(TenantLifeCycleMessages.DELETING_MERCHANTS.format(tenantRequest, merchantServiceUrl),
				METHOD_DELETE_MERCHANT);

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("transactionId", tenantRequest.getTransactionId());

		// The entity carries only headers, so the DELETE sends no body.
		HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeaders);

		restTemplate.exchange(merchantServiceUrl, HttpMethod.DELETE, httpEntity, HashMap.class,
				tenantRequest.getTenant().getTenantId());

		tenantRequest.getLogger().info(TenantLifeCycleMessages.DELETING_MERCHANTS_SUCCESS.format(tenantRequest),
				METHOD_DELETE_MERCHANT);

	}

	@Override
	public Tenant getTenantFromSubdomainAndRegion(TenantRequest tenantRequest) throws TenantException {

		return tenantRespository.readTenantFromSubdomainAndRegion(tenantRequest.getTenant().getTenantSubdomain(),
				tenantRequest.getTenant().getRegion());
	}

	@Override
	public boolean checkUserByTenantSubdomain(String tenantSubdomain, String userName) {

		boolean userCheck = false;

		// The region is taken from the parsed map when it contains tenant_region, and otherwise
		// from tenantConfig's default region.
		Map<String, String> tenantSubdomainRegionMap = CommonUtils.parseTenantSubdomain(tenantSubdomain,
				tenantConfig.getRegions().keySet());
		// The map returned by CommonUtils must be mutable, because the fallback region is put into
		// it.
		if (!tenantSubdomainRegionMap.containsKey("tenant_region")) {

			tenantSubdomainRegionMap.put("tenant_region", tenantConfig.getDefaultRegion());

		}

		userCheck = tenantRespository.checkUserExisting(tenantSubdomainRegionMap.get("tenant_subdomain"),
				tenantSubdomainRegionMap.get("tenant_region"), userName);

		return userCheck;
	}

	@Override
	public boolean saveUserDetails(HashMap<String, String> userDetailsMap) throws DataAccessLayerException {
		
		// Here the fallback region is the request map's own region value, not the configured
		// default.
		Map<String, String> tenantSubdomainRegionMap = CommonUtils
				.parseTenantSubdomain(userDetailsMap.get("tenantSubdomain"), tenantConfig.getRegions().keySet());
		if (!tenantSubdomainRegionMap.containsKey("tenant_region")) {

			tenantSubdomainRegionMap.put("tenant_region", userDetailsMap.get("region"));

		}

		// Skip saving if the user is already mapped to this tenant subdomain and region
		boolean userMappingChechk = checkUserByTenantSubdomain(tenantSubdomainRegionMap.get("tenant_subdomain") + "_"
				+ tenantSubdomainRegionMap.get("tenant_region"), userDetailsMap.get("user_name"));
		// The checked argument joins subdomain and region with an underscore, so subdomain shop
		// and region eu give shop_eu, which checkUserByTenantSubdomain parses again.
		if (userMappingChechk) {
			return false;
		}

		// The stored subdomain and region come from the parsed map, while user name, email and
		// tenant id are copied unchanged from the request map.
		UserDetails user = new UserDetails();
		user.setUserName(userDetailsMap.get("user_name"));
		user.setTenantSubdomain(tenantSubdomainRegionMap.get("tenant_subdomain"));
		user.setRegion(tenantSubdomainRegionMap.get("tenant_region"));
		user.setEmailId(userDetailsMap.get("emailId"));
		user.setTenantId(userDetailsMap.get("tenantId"));

		// The result is whatever insertRow reports, and a DataAccessLayerException reaches the
		// caller unwrapped.
		boolean userInsertion = tenantRespository.insertUserDetails(user);

		return userInsertion;
	}
}
