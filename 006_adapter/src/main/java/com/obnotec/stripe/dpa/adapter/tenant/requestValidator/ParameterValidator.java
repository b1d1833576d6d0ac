/*
 * Abstract check that decides whether a tenant details map is acceptable.
 */
package com.obnotec.stripe.dpa.adapter.tenant.requestValidator;

import java.util.HashMap;

public abstract class ParameterValidator {

    public abstract boolean validate(HashMap<String, String> incomingTenantDetailsMap);

}
