/*
 * Declares one check that validates an incoming key-value map against rules chosen by a method
 * name.
 */
package com.obnotec.stripe.dpa.adapter.tenant.repository;

import java.util.HashMap;

public interface ITenantCommonService {

	boolean checkIncomingParameters(HashMap<String, String> incomingDetails, String methodName);
}
