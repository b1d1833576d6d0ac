/*
 * Extracts the bearer token from the Authorization header and decodes it into a DecodedJWT, which
 * is returned as the result output for the JWT rules to consume. Each failure path returns a
 * failed ResultHolder with HTTP 403 and its own message keyed to the transaction id, instead of
 * throwing.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateRequestHeader;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

/**
 * This is the implementation class to perform authorization header validations.
 * 
 */
public class AuthorizationHeaderValidation implements Validation<HttpServletRequest> {

	/**
	 * Validates Authorization Header received in HttpServletRequest
	 */
	@Override
	public ResultHolder doValidation(HttpServletRequest httpServletRequest,
			AuthServiceRequest authorizationRequest) {
		try {
			// requireNonNull turns a missing header into a NullPointerException so that it reaches
			// the no-header branch below.
			String authorizationHeaderValue = Objects.requireNonNull(httpServletRequest.getHeader("Authorization"));
			// Drops the first seven characters, the length of "Bearer ", without checking what
			// they contain. A header shorter than seven characters throws
			// IndexOutOfBoundsException and is reported as a missing token, while exactly "Bearer
			// " yields an empty string that fails in decode.
			String accessToken = authorizationHeaderValue.substring("Bearer ".length());
			// JWT.decode only parses the header and payload; it checks neither signature nor
			// expiry, which are left to the separate rules.
			DecodedJWT decodedJWT = JWT.decode(accessToken);
			return ResultHolder.builder().withResult(true).setOutput(decodedJWT).build();
		} catch (NullPointerException ex) {
			return ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.FORBIDDEN)
					.withException(new RuleValidationException(
							AuthorizationErrorCode.INVALID_AUTHORIZARION_HEADER,
							ErrorMessage.NO_AUTHORIZATION_HEADER
									.format(authorizationRequest.getTransactionId())))
					.build();
		} catch (IndexOutOfBoundsException ex) {
			return ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.FORBIDDEN)
					.withException(new RuleValidationException(
							AuthorizationErrorCode.INVALID_AUTHORIZARION_HEADER, ErrorMessage.NO_AUTHORIZATION_TOKEN
									.format(authorizationRequest.getTransactionId())))
					.build();
		} catch (JWTDecodeException ex) {
			return ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.FORBIDDEN)
					.withException(new RuleValidationException(
							AuthorizationErrorCode.INVALID_AUTHORIZARION_HEADER, ErrorMessage.INVALID_JWT_TOKEN
									.format(authorizationRequest.getTransactionId())))
					.build();
		}
	}
	
	@Override
	public Rule getValidationName() {
		return RulesToValidateRequestHeader.AUTHORIZATION_HEADER;
	}

}
