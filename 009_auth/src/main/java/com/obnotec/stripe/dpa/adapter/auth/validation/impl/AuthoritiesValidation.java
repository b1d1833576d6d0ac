/*
 * Checks a decoded JWT's "authorities" claim against the authorities string configured for each
 * region. On the first match it records that region name on the request and returns it as output.
 * If nothing matches, or the claim is absent, the result is a failed ResultHolder with HTTP 403.
 * The region stored here is later read by SignatureValidation when it has to fetch a public key,
 * so that fetch depends on this rule having succeeded first.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.config.AuthorizationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.entity.Region;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * This rule is to perform authorities validation checks. Below is the sample
 * format:
 * 
 * "authorities": [ "CHN_PRODUCTION_SVC", "EU_PRODUCTION_SVC" ]
 * 
 *
 */
public class AuthoritiesValidation implements Validation<DecodedJWT> {

	private static final String AUTHORITIES = "authorities";

	@Autowired
	private AuthorizationMasterConfig authorizationMasterConfig;

	/**
	 * Validates authorities present in JWT token.
	 * 
	 */
	@Override
	public ResultHolder doValidation(DecodedJWT decodedJWT,
			AuthServiceRequest authorizationRequest) {
		
		// A missing claim gives null, which becomes an empty array, so the loops run zero times
		// and the rule fails.
		Claim authoritiesClaim = (Claim) decodedJWT.getClaims().get(AUTHORITIES);
		String[] authorities = authoritiesClaim == null ? null : authoritiesClaim.asArray(String.class);
		if (authorities == null) {
			authorities = new String[0];
		}

		Set<String> setOfRegions = authorizationMasterConfig.getAdapterConfig().getRegions().keySet();
		
		boolean haveAuthority = false;
		// Token order decides the winner: for ["CHN_PRODUCTION_SVC", "EU_PRODUCTION_SVC"] where
		// both match regions, the CHN region is chosen; among regions sharing one authorities
		// string, the map's iteration order decides.
		for (String authority : authorities) {
			for (String regionName : setOfRegions) {
				Region regionObject = (Region) authorizationMasterConfig.getAdapterConfig().getRegions().get(regionName);
						
				// The match is exact, case-sensitive string equality against the region's single
				// configured authorities value.
				if(       regionObject.getAuthorities().equals(authority)) {
					haveAuthority   = true;
					authorizationRequest.setRegion(regionName);
					break;
				}
			}
			// stop at the first authority that matches a region
			if (haveAuthority) {
				break;
			}
		}
		if (!haveAuthority) {
			return ResultHolder.builder().withResult(false)
					.withException(new RuleValidationException(
							AuthorizationErrorCode.INVALID_JWT_PAYLOAD,
							ErrorMessage.INVALID_AUTHORITIES.format(
									authorizationRequest.getTransactionId())))
					.setHttpStatus(HttpStatus.FORBIDDEN).build();
		}
		return ResultHolder.builder().withResult(true).setOutput(authorizationRequest.getRegion()).build();
	}

	@Override
	public RulesToValidateJWT getValidationName() {
		return RulesToValidateJWT.AUTHORITIES;
	}
}
