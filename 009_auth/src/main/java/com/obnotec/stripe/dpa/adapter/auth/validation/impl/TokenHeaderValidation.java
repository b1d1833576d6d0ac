/*
 * Accepts a decoded JWT only when its header type is exactly JWT, and returns either a plain
 * successful ResultHolder or a FORBIDDEN one with an INVALID_TOKEN error tagged with the request's
 * transaction ID.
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

import org.springframework.http.HttpStatus;

public class TokenHeaderValidation implements Validation<DecodedJWT> {

	private static final String JWT = "JWT";

	@Override
	public ResultHolder doValidation(DecodedJWT t, AuthServiceRequest authorizationRequest) {
		
		
		// The comparison is case-sensitive and puts the constant first, so a type of "jwt" or a
		// missing type fails the check instead of throwing.
		if(JWT.equals(t.getType())){
			return ResultHolder.builder()
					.withResult(true)
					.build();
		}else {

			// No output is set on either path, so only pass or fail is reported.
			return ResultHolder.builder().withResult(false)
					.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_TOKEN,
							ErrorMessage.INVALID_TOKEN_TYPE.format(authorizationRequest.getTransactionId())))
					.setHttpStatus(HttpStatus.FORBIDDEN).build();
			
		}
	}

	@Override
	public RulesToValidateJWT getValidationName() {
		// Identifies this rule as TOKEN_HEADER.
		return RulesToValidateJWT.TOKEN_HEADER;
	}

}
