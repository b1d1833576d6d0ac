/*
 * Looks up a required string by key in a map. A null map, or a missing or null value, becomes a
 * TenantException with INVALID_REQUEST and the same null-input message.
 */
package com.obnotec.stripe.dpa.adapter.utility;

import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantException;

import java.util.HashMap;

/**
 * Fetch the value of given attribute from map
 */
public class FetchValueUtility {

    public static String getValue(HashMap<String, String> map, String enumValue){
        String value;
        if (!ValidateObjectUtility.checkNotNullObject(map))
            throw new TenantException(TenantErrorCode.INVALID_REQUEST, ErrorMessage.INPUT_IS_NULL_MSG.format());
        // HashMap.get returns null both for an absent key and for a key mapped to null, so both
        // are rejected alike. An empty string is returned unchanged.
        value = map.get(enumValue);
        if (!ValidateObjectUtility.checkNotNullObject(value))
            throw new TenantException(TenantErrorCode.INVALID_REQUEST, ErrorMessage.INPUT_IS_NULL_MSG.format());

        return value;
    }
}
