/*
 * Checks that the "pspCode" entry inside the JWT's "az_attr" object claim equals the PSP code from
 * configuration. A missing az_attr claim and a mismatching code are reported with distinct
 * messages, both as failed ResultHolders with HTTP 403 and INVALID_JWT_PAYLOAD.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.config.AuthorizationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;

import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * This rule is to perform PSP company code check of decoded jwt Below is the
 * sample format:
 * 
 * "az_attr":-{"pspCode":"VISA","ocp":"xxxx", "hash":"yyyy", and "entitlements":
 * ["A", "B"] }
 * 
 *
 */
public class PSPCodeValidation implements Validation<DecodedJWT> {

	private static final String PSP_CODE = "pspCode";

	@Autowired
	private AuthorizationMasterConfig authorizationMasterConfig;

	/**
	 * Validates psp code present in JWT token.
	 */
	@Override
	public ResultHolder doValidation(DecodedJWT decodedJWT, AuthServiceRequest authorizationRequest) {

		// getClaims has no entry for an absent claim, so Optional.ofNullable separates out the
		// missing-claim case handled in the else branch.
		Optional<Claim> attributes = Optional.ofNullable(decodedJWT.getClaims().get("az_attr"));
		if (attributes.isPresent()) {
			// asMap turns the JSON object into plain Java values, so a JSON string value arrives
			// as a String.
			Map<String, Object> attributesMap = attributes.get().asMap();
			
			// The configured string is the receiver of equals, so an az_attr without pspCode
			// (null) simply fails. The comparison is exact, so a numeric value, or a differently
			// cased one such as "visa" against "VISA", also fails.
			if (authorizationMasterConfig.getPSPspConfig().getPspCode().equals(attributesMap.get(PSP_CODE))) {
				return ResultHolder.builder().withResult(true).build();
			} else {
				return ResultHolder.builder().withResult(false)
						.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_JWT_PAYLOAD,
								ErrorMessage.INVALID_PSP_CODE.format(authorizationRequest.getTransactionId())))
						.setHttpStatus(HttpStatus.FORBIDDEN).build();
			}

		} else {
			return ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.FORBIDDEN)
					.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_JWT_PAYLOAD,
							ErrorMessage.ERROR_MISSING_AZ_ATTR
									.format(authorizationRequest.getTransactionId())))
					.build();
		}

	}

	@Override
	public RulesToValidateJWT getValidationName() {
		return RulesToValidateJWT.PSP_CODE;
	}

}
