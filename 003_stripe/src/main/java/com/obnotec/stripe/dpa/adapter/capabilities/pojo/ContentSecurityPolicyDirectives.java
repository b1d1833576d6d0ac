/*
 * A single directive value tied to one payment type. Gson writes its keys as DirectiveValue and
 * PaymentType, exactly as the fields are named.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.pojo;

public class ContentSecurityPolicyDirectives{
    private String DirectiveValue;
    private String PaymentType;

    public String getDirectiveValue() {
        return DirectiveValue;
    }

    public void setDirectiveValue(String DirectiveValue) {
        this.DirectiveValue = DirectiveValue;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String PaymentType) {
        this.PaymentType = PaymentType;
    }
}
