/*
 * Root of the CSP data that getCSPs returns; Gson names the JSON key after the field, so it is
 * ContentSecurityPolicies with a capital C.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.pojo;

import java.util.List;

public class CSPResponse{
    private List<ContentSecurityPolicyData> ContentSecurityPolicies;

    public List<ContentSecurityPolicyData> getContentSecurityPolicies() {
        return ContentSecurityPolicies;
    }

    public void setContentSecurityPolicies(List<ContentSecurityPolicyData> ContentSecurityPolicies) {
        this.ContentSecurityPolicies = ContentSecurityPolicies;
    }
}
