/*
 * Serves three GET endpoints under /jwtgeneration that return a token JSON built by TokenService.
 * Each handler creates a logger tagged with the optional transactionId header, puts it on a fresh
 * TokenGenerationRequest and delegates to the service. The two subdomain routes differ only in the
 * boolean they pass, while the tenant-id route also stores tenantId and tenantRegion on the
 * request. A JWTException from the service becomes a 500 response with a JSON error body; other
 * exceptions are not handled here.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.controller;

import com.obnotec.stripe.dpa.adapter.tokenGeneration.constants.Constants;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.exception.JWTException;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.request.TokenGenerationRequest;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.service.TokenService;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.time.Instant;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = Constants.JWT_TOKEN_GENERATION)
public class TokenController {

	@Autowired
	TokenService tokenService;

	/**
	 * Keys of the JSON error body built by createErrorBody.
	 */
	private static final String ERROR_CODE = "error_code";
	private static final String STATUS = "status";
	private static final String TIMESTAMP = "timestamp";
	private static final String MESSAGE = "message";
	
	
	@GetMapping(value = Constants.GET_TOKEN)
	public ResponseEntity<JSONObject> getToken(final @RequestHeader(required = false) String transactionId,
			@PathVariable String tenantSubDomain) {
		ILogger logger = getLogger(transactionId, Constants.JWT_TOKEN_GENERATION.concat(Constants.GET_TOKEN));
		logger.info("Received request for generating JWT from Adapter to Core", "advice");
		TokenGenerationRequest request = new TokenGenerationRequest();
		request.setiLogger(logger);

		try {
			// The flag is false here, which is the only difference from getTokenWithTenantId.
			JSONObject token = tokenService.getToken(tenantSubDomain, false, request);

			return new ResponseEntity<>(token, HttpStatus.OK);
		} catch (JWTException ex) {

			ex.printStackTrace();
			return new ResponseEntity<>(createErrorBody(ex, HttpStatus.INTERNAL_SERVER_ERROR),
					HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@GetMapping(value = Constants.GET_TOKEN_WITH_ID)
	public ResponseEntity<JSONObject> getTokenWithTenantId(final @RequestHeader(required = false) String transactionId,
			@PathVariable String tenantSubDomain) {
		ILogger logger = getLogger(transactionId, Constants.JWT_TOKEN_GENERATION.concat(Constants.GET_TOKEN_WITH_ID));
		logger.info("Received request for generating JWT from Adapter to Core", "advice");
		TokenGenerationRequest request = new TokenGenerationRequest();
		request.setiLogger(logger);
		try {
			// The same call as getToken with the flag set to true.
			JSONObject token = tokenService.getToken(tenantSubDomain, true, request);

			return new ResponseEntity<>(token, HttpStatus.OK);
		} catch (JWTException ex) {

			ex.printStackTrace();
			return new ResponseEntity<>(createErrorBody(ex, HttpStatus.INTERNAL_SERVER_ERROR),
					HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	/**
	 * The tenant id comes from the path and the region from an optional header, so tenantRegion
	 * may be null.
	 */
	@GetMapping(value = Constants.GET_TOKEN_FROM_TENANT_ID)
	public ResponseEntity<JSONObject> getTokenFromTenantId(final @RequestHeader(required = false) String transactionId,
			final @RequestHeader(required = false) String tenantRegion,
			@PathVariable String tenantId) {
		ILogger logger = getLogger(transactionId, Constants.JWT_TOKEN_GENERATION.concat(Constants.GET_TOKEN));
		logger.info("Received request for generating JWT from Adapter to Core", "advice");
		TokenGenerationRequest request = new TokenGenerationRequest();
		request.setiLogger(logger);
		request.setTenantId(tenantId);
		request.setTenantRegion(tenantRegion);
		try {
			
			// Uses the four-argument service overload with no subdomain, passing tenantId both on
			// the request and as an argument.
			JSONObject token = tokenService.getToken(null, true, request,tenantId);

			return new ResponseEntity<>(token, HttpStatus.OK);
		} catch (JWTException ex) {

			ex.printStackTrace();
			return new ResponseEntity<>(createErrorBody(ex, HttpStatus.INTERNAL_SERVER_ERROR),
					HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Builds the error JSON, for example error_code from the exception, status 500, timestamp as
	 * an ISO-8601 UTC string from Instant.toString, and message from the exception.
	 */
	private JSONObject createErrorBody(JWTException exception, HttpStatus httpStatus) {
		JSONObject exceptionMessage = new JSONObject();
		exceptionMessage.put(ERROR_CODE, exception.getJWTErrorCode());
		exceptionMessage.put(STATUS, httpStatus.value());
		exceptionMessage.put(TIMESTAMP, Instant.now().toString());
		exceptionMessage.put(MESSAGE, exception.getMessage());
		return exceptionMessage;
	}

	/**
	 * Returns a new logger for each call, initialized with the transactionId (null when the header
	 * is absent) and the contract name, for example "/jwtgeneration/gettoken/{tenantSubDomain}".
	 */
	private ILogger getLogger(String transactionId, String contractName) {
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, "tokenGenenration", contractName);
		return logger;
	}

}
