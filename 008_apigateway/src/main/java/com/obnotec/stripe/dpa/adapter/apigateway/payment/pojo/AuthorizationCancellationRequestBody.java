/*
 * Carries a cancellation request body as four strings bound to PascalCase JSON keys by Gson. It
 * does no checking, so any key missing from the JSON leaves its field null. Unlike the nested
 * request in AuthorizationCancellationRequestHolder, payment type and merchant here are real
 * stored values rather than fixed nulls.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class AuthorizationCancellationRequestBody {
    @SerializedName("PaymentType")
    private String paymentType;
    @SerializedName("Merchant")
    private String merchant;
    @SerializedName("PaymentIntentId")
    private String paymentIntentId;
    /**
     * Free text with no fixed set of values enforced here.
     */
    @SerializedName("CancelReason")
    private String cancelReason;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getPaymentIntentId() {
        return paymentIntentId;
    }

    public void setPaymentIntentId(String paymentIntentId) {
        this.paymentIntentId = paymentIntentId;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
}
