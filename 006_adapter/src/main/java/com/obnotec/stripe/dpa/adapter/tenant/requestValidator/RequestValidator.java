/*
 * Validates a tenant request by checking its tenant ID and, for PUT requests, that a details map
 * is present. A null or malformed ID throws TenantRequestValidatorException. A PUT with a null
 * details map returns false, and any other request returns true.
 */
package com.obnotec.stripe.dpa.adapter.tenant.requestValidator;

import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantRequestValidatorException;
import com.obnotec.stripe.dpa.adapter.utility.ValidateObjectUtility;

import java.util.HashMap;

import org.springframework.stereotype.Service;

/**
 * This class will validate the request parameters
 */
@Service
public class RequestValidator {

    public boolean validateRequestParameters(String tenantId, HashMap<String, String> tenantDetails, String requestType) throws TenantRequestValidatorException {
        boolean validated = false;

        // The null check must come first, because checkTenantId calls methods on the ID.
        if (ValidateObjectUtility.checkNotNullObject(tenantId)) {
            validated = checkTenantId(tenantId);
        } else {
            throw new TenantRequestValidatorException(TenantErrorCode.INVALID_REQUEST,
                    ErrorMessage.NULL_TENANT_ID_MSG.format());
        }

        // The comparison is case-sensitive, so "put" skips the details check. The map's contents
        // are never inspected here.
        if (ValidateObjectUtility.checkNotNullObject(requestType) && requestType.equals("PUT")) {
            validated = validated && ValidateObjectUtility.checkNotNullObject(tenantDetails);
        }
        return validated;
    }

    private boolean checkTenantId(String tenantId) {

        // The ID must be ASCII and at most 36 characters long. A 36-character hyphenated UUID
        // passes, and so does an empty string. A 37-character or non-ASCII ID throws.
        if(tenantId.matches("\\p{ASCII}*") && tenantId.length() <= 36){
            return true;
        }
        throw new TenantRequestValidatorException(TenantErrorCode.INVALID_REQUEST,
                ErrorMessage.INVALID_TENANT_ID_MSG.format());
    }
}
