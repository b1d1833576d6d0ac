/*
 * Checks that a decoded JWT carries an az_attr claim with a tenantId, and that a tenant service
 * reports that tenant as onboarded. doValidation reads the claim and passes the ID to
 * isTenantOnboarded. isTenantOnboarded calls getTenandDetails with the tenant service URL from the
 * authorization config. The outcome is a ResultHolder: on success it carries the tenant ID as
 * output, and on failure it carries an HTTP status and a RuleValidationException. Service errors
 * other than not-found are thrown as AuthorizationException instead of being returned as a failed
 * result.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.config.AuthorizationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.pojo.Tenant;
import com.obnotec.stripe.dpa.adapter.auth.util.Constants;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class TenantIDValidation implements Validation<DecodedJWT>{

	@Autowired
	AuthorizationMasterConfig authorizationMasterConfig;
	
	@Autowired
	private RestTemplate restTemplate;
	
	@Autowired
	private Gson gson;

	@Override
	public ResultHolder doValidation(DecodedJWT t, AuthServiceRequest authorizationRequest) {
		
		// A missing az_attr claim becomes an empty Optional, so the else branch returns FORBIDDEN
		// instead of failing on a null claim.
		Optional<Claim> attributes = Optional.ofNullable(t.getClaims().get("az_attr"));
		
		if(attributes.isPresent()) {
			
			Map<String, Object> attributesMap = attributes.get().asMap();
			
			String tenantID = attributesMap.get("tenantId").toString();
			
			// Both a tenant that is known but not onboarded and a tenant the service answers 404
			// for end here with BAD_REQUEST.
			if(!isTenantOnboarded(tenantID)) {
				return ResultHolder.builder()
						.withResult(false)
						.setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_TENANT,ErrorMessage.TENANT_NOT_ONBOARDED.format(authorizationRequest.getTransactionId(),tenantID)))
						.build();
				
			}
						
			// The validated tenant ID is handed back as the result's output.
			return ResultHolder
					.builder()
					.withResult(true)
					.setOutput(tenantID)
					.build();
				
		}else {
			return ResultHolder.builder()
					.withResult(false)
					.setHttpStatus(HttpStatus.FORBIDDEN)
					.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_JWT_PAYLOAD,ErrorMessage.ERROR_MISSING_AZ_ATTR.format(authorizationRequest.getTransactionId())))
					.build();
		}
		
	}
	
	public boolean isTenantOnboarded(String tenantID) {
		Tenant tenant=getTenandDetails(tenantID, authorizationMasterConfig.getAuthorizationConfig().getTenantServiceUrl());
		// Putting the constant first makes the comparison return false for a null onboarding
		// status instead of throwing.
		return Constants.ONBOARDED.equals(tenant.getOnboardingStatus());
	}

	public Tenant getTenandDetails(String tenantId, String tenantInfoUrl) {
		Tenant tenant = null;
		try {
			// tenantId fills the URI template variable in tenantInfoUrl, and the JSON response is
			// read as a map and then converted through a Gson tree into a Tenant.
			HashMap<String, String> map = restTemplate.getForObject(tenantInfoUrl, HashMap.class, tenantId);
			JsonElement jsonElement = gson.toJsonTree(map);
			tenant = gson.fromJson(jsonElement, Tenant.class);

		} catch (HttpStatusCodeException e) {
			// tenant service answered not found: treat as unknown tenant
			if (e.getStatusCode().value() == HttpStatus.NOT_FOUND.value()) {
				// Returns an empty Tenant instead of an error, so an unknown tenant becomes a
				// validation failure rather than a dependent-service error.
				return new Tenant();
			}
			// Any other HTTP error status, for example 500, is raised with the URL and tenant ID
			// in the message.
			throw new AuthorizationException(AuthorizationErrorCode.DEPENDENT_SERVICE_ERROR,
					ErrorMessage.UNABLE_FETCH_TENANT_INFO.format(tenantInfoUrl, tenantId), e);
		} catch (Exception e) {
			// Failures that are not HTTP status errors, such as connection or JSON mapping errors,
			// are reported the same way.
			throw new AuthorizationException(AuthorizationErrorCode.DEPENDENT_SERVICE_ERROR,
					ErrorMessage.UNABLE_FETCH_TENANT_INFO.format(tenantInfoUrl, tenantId), e);
		}
		
		
		return tenant;

	}

	@Override
	public RulesToValidateJWT getValidationName() {
		// Identifies this rule as TENANT_ID.
		return RulesToValidateJWT.TENANT_ID;
	}

}
