/*
 * One CSP entry in CSPResponse: a type string and the directives that belong to it. Binding uses
 * the setters, while Gson output uses the capitalised field names.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.pojo;

import java.util.List;

public class ContentSecurityPolicyData{
    /**
     * Null when no directives are bound; Gson then leaves the key out.
     */
    private List<ContentSecurityPolicyDirectives> ContentSecurityPolicyDirectives;
    private String ContentSecurityPolicyType;

    public List<ContentSecurityPolicyDirectives> getContentSecurityPolicyDirectives() {
        return ContentSecurityPolicyDirectives;
    }

    public void setContentSecurityPolicyDirectives(List<ContentSecurityPolicyDirectives> ContentSecurityPolicyDirectives) {
        this.ContentSecurityPolicyDirectives = ContentSecurityPolicyDirectives;
    }

    public String getContentSecurityPolicyType() {
        return ContentSecurityPolicyType;
    }

    public void setContentSecurityPolicyType(String ContentSecurityPolicyType) {
        this.ContentSecurityPolicyType = ContentSecurityPolicyType;
    }
}
