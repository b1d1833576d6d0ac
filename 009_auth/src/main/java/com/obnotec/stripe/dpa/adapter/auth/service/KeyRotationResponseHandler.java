/*
 * Turns the ResultHolder from a public-key activation into the HTTP response and logs the outcome
 * through the supplied logger. Success gives 204 with no body. Failure gives the holder's status
 * with an error body that carries the code, numeric status, timestamp and message, without a
 * transaction id.
 */
package com.obnotec.stripe.dpa.adapter.auth.service;

import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationMessages;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.common.logging.ILogger;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class KeyRotationResponseHandler {

    private static final String ERROR_CODE = "error_code";
    private static final String STATUS = "status";
    private static final String TIMESTAMP = "timestamp";
    private static final String MESSAGE = "message";
    private static final String METHOD_SENDRESPONSE = "sendResponse()";

    /**
     * authId is used only in the fallback error message, not in the response body.
     */
    public ResponseEntity<Map<String, Object>> sendResponse(ResultHolder validationResult, String authId,
            ILogger iLogger) {
        if (validationResult.isValid()) {
            iLogger.info(AuthorizationMessages.KEY_ACTIVATION_RESPONSE.format("success"),
                    METHOD_SENDRESPONSE);
            // NO_CONTENT with build() sends no body, so only the log records success.
            return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
        }

        // If the failed result has no exception, an INTERNAL_ERROR about updating the public-key
        // cache, naming authId, fills in the code and message.
        Map<String, Object> errorJson = createErrorBody(
                validationResult.getException()
                        .orElse(new AuthorizationException(AuthorizationErrorCode.INTERNAL_ERROR,
                                ErrorMessage.ERROR_UPDATING_PUBLIC_KEY_CACHE.format(authId))),
                validationResult.httpStatus());
        iLogger.info(AuthorizationMessages.KEY_ACTIVATION_RESPONSE.format(errorJson),
                METHOD_SENDRESPONSE);
        // The status is taken from the holder, so it is whatever status the key-update step set.
        return ResponseEntity.status(validationResult.httpStatus()).body(errorJson);
    }

    /**
     * Same fields as the authorization error body apart from the transaction id.
     */
    private Map<String, Object> createErrorBody(AuthorizationException exception, HttpStatus httpStatus) {
        Map<String, Object> exceptionMessage = new HashMap<>();
        exceptionMessage.put(ERROR_CODE, exception.getAuthorizationErrorCode());
        exceptionMessage.put(STATUS, httpStatus.value());
        exceptionMessage.put(TIMESTAMP, Instant.now().toString());
        exceptionMessage.put(MESSAGE, exception.getMessage());
        return exceptionMessage;
    }
}
