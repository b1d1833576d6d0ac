/*
 * Fails a decoded JWT whose exp claim lies before the current time, returning HTTP 403 with the
 * transaction id; otherwise it returns a successful result.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;

import java.util.Calendar;

import org.springframework.http.HttpStatus;

/**
 * This rule is to perform expiry check of decoded jwt
 * 
 *
 */
public class ExpiryValidation implements Validation<DecodedJWT> {
	
	@Override
	public ResultHolder doValidation(DecodedJWT decodedJWT, AuthServiceRequest authorizationRequest) {

		// A token without an exp claim passes, and one expiring at exactly the current millisecond
		// also passes because before is strict; no clock-skew allowance is applied.
		if (decodedJWT.getExpiresAt() != null
				&& decodedJWT.getExpiresAt().before(Calendar.getInstance().getTime())) {
			return ResultHolder.builder().withResult(false)
					.withException(new RuleValidationException(AuthorizationErrorCode.EXPIRED_JWT,
							ErrorMessage.EXPIRED_JWT_ERROR.format(authorizationRequest.getTransactionId())))
					.setHttpStatus(HttpStatus.FORBIDDEN).build();
		}
		// Success carries no output, unlike the authorities and header rules.
		return ResultHolder.builder().withResult(true).build();
	}

	@Override
	public RulesToValidateJWT getValidationName() {
		return RulesToValidateJWT.EXPIRY;
	}
}
