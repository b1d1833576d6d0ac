/*
 * Checks which keys are present in an incoming tenant onboarding details map.
 */
package com.obnotec.stripe.dpa.adapter.tenant.requestValidator;

import java.util.HashMap;

public class TenantOnboardingParameterValidator extends ParameterValidator {

	@Override
    public boolean validate(HashMap<String, String> incomingDetails) {

        boolean valid = false;
	    // Only the keys count, so a key mapped to null or "" still passes. A null map throws
	    // NullPointerException.
	    if(incomingDetails.containsKey("tenantPlan") && incomingDetails.containsKey("tenantSubdomain")  && incomingDetails.containsKey("tenant_region")) {
            valid = true;
        }
        return valid;
	}
}
