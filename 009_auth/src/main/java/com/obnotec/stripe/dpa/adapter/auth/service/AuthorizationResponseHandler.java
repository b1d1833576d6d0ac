/*
 * Turns a validation ResultHolder into the HTTP response for an authorization request, and logs
 * the body through the request's logger before returning it. A valid result gives 200 with the
 * transaction id and tenant values taken from the JWT rule outputs. An invalid result gives the
 * holder's own status with an error body built from its exception.
 */
package com.obnotec.stripe.dpa.adapter.auth.service;

import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationMessages;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class AuthorizationResponseHandler {

    private static final String ERROR_CODE = "error_code";
    private static final String STATUS = "status";
    private static final String TIMESTAMP = "timestamp";
    private static final String MESSAGE = "message";
    private static final String METHOD_SENDRESPONSE = "sendResponse()";
    private static final String TENANT_ID = "tenantId";
    private static final String TRANSACTION_ID = "transactionId";
    /**
     * The success body stores the AUTHORITIES rule output under this key.
     */
    private static final String TENANT_REGION = "tenant_region";

    public ResponseEntity<Map<String, Object>> sendResponse(ResultHolder validationResult,
            AuthServiceRequest authorizationRequest) {
        if (validationResult.isValid()) {
            Map<String, Object> successJson = createSuccessBody(validationResult,
                    authorizationRequest.getTransactionId());
            authorizationRequest.getLogger().info(AuthorizationMessages.AUTHORIZATION_RESPONSE.format(successJson),
                    METHOD_SENDRESPONSE);
            return ResponseEntity.status(HttpStatus.OK).body(successJson);
        }

        // If the failed result carries no exception, an INTERNAL_ERROR exception naming the
        // transaction id takes its place, so the error body always has a code and a message.
        Map<String, Object> errorJson = createErrorBody(
                validationResult.getException()
                        .orElse(new AuthorizationException(AuthorizationErrorCode.INTERNAL_ERROR,
                                ErrorMessage.AUTH_REQUEST_FAILED.format(authorizationRequest.getTransactionId()))),
                validationResult.httpStatus(), authorizationRequest.getTransactionId());
        authorizationRequest.getLogger().info(AuthorizationMessages.AUTHORIZATION_RESPONSE.format(errorJson),
                METHOD_SENDRESPONSE);
        // The status comes from the holder, so a failing rule's chosen status reaches the client
        // unchanged; the JWT validator's catch path sets 403.
        return ResponseEntity.status(validationResult.httpStatus()).body(errorJson);
    }

    private Map<String, Object> createSuccessBody(ResultHolder validationResult, String authId) {
        // The output is expected to be the Rule-to-Optional map built by the validator; with no
        // output, an empty map makes both lookups below yield null.
        Map<Rule, Optional<Object>> ruleValidationOutputMap = (Map<Rule, Optional<Object>>) Map.class
                .cast(validationResult.getOutput().orElse(new HashMap<Rule, Optional<Object>>()));
        // A rule with no entry, for example a skipped TENANT_ID rule, and a rule whose output is
        // empty both give null here instead of an exception.
        Object tenantId = Objects.isNull(ruleValidationOutputMap.get(RulesToValidateJWT.TENANT_ID)) ? null: ruleValidationOutputMap.get(RulesToValidateJWT.TENANT_ID).orElse(null);
        Object tenantRegion = Objects.isNull(ruleValidationOutputMap.get(RulesToValidateJWT.AUTHORITIES)) ? null : ruleValidationOutputMap.get(RulesToValidateJWT.AUTHORITIES).orElse(null);

        Map<String, Object> successJson = new HashMap<>();
        // The success body stores the HttpStatus enum itself, while the error body stores the
        // numeric code, for example 403.
        successJson.put(STATUS, HttpStatus.OK);
        // Instant.toString gives an ISO-8601 UTC timestamp string.
        successJson.put(TIMESTAMP, Instant.now().toString());
        successJson.put(TRANSACTION_ID, authId);
        successJson.put(TENANT_ID, tenantId);
        successJson.put(TENANT_REGION, tenantRegion);
        return successJson;
    }

    /**
     * Builds the error body with the exception's code and message, the numeric status, the current
     * time and the transaction id.
     */
    private Map<String, Object> createErrorBody(AuthorizationException exception, HttpStatus httpStatus, String authId) {
        Map<String, Object> exceptionMessage = new HashMap<>();
        exceptionMessage.put(ERROR_CODE, exception.getAuthorizationErrorCode());
        exceptionMessage.put(STATUS, httpStatus.value());
        exceptionMessage.put(TIMESTAMP, Instant.now().toString());
        exceptionMessage.put(MESSAGE, exception.getMessage());
        exceptionMessage.put(TRANSACTION_ID, authId);
        return exceptionMessage;
    }

}
