/*
 * Describes the outcome of cancelling one authorization: the transaction it belongs to, the
 * provider authorization value, and a cancel status with a separate status name. Gson maps each
 * field from a PascalCase JSON key. It is the element type collected by
 * AuthorizationCancellationResponseHolder.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class AuthorizationCancellationResponse {
    /**
     * Uses the same DigitalPaymentTransaction key and type as the cancellation request, so a
     * request's transaction object can be passed straight to the setter.
     */
    @SerializedName("DigitalPaymentTransaction")
    private DigitalPaymentTransaction digitalPaymentTransaction;
    @SerializedName("AuthorizationByPaytSrvcPrvdr")
    private String authorizationByPaytSrvcPrvdr;
    /**
     * Status and status name are independent strings, and nothing here keeps them consistent with
     * each other.
     */
    @SerializedName("AuthorizationCancelStatus")
    private String authorizationCancelStatus;
    @SerializedName("AuthorizationCancelStatusName")
    private String authorizationCancelStatusName;

    public DigitalPaymentTransaction getDigitalPaymentTransaction() {
        return digitalPaymentTransaction;
    }

    public void setDigitalPaymentTransaction(DigitalPaymentTransaction digitalPaymentTransaction) {
        this.digitalPaymentTransaction = digitalPaymentTransaction;
    }

    public String getAuthorizationByPaytSrvcPrvdr() {
        return authorizationByPaytSrvcPrvdr;
    }

    public void setAuthorizationByPaytSrvcPrvdr(String authorizationByPaytSrvcPrvdr) {
        this.authorizationByPaytSrvcPrvdr = authorizationByPaytSrvcPrvdr;
    }

    public String getAuthorizationCancelStatus() {
        return authorizationCancelStatus;
    }

    public void setAuthorizationCancelStatus(String authorizationCancelStatus) {
        this.authorizationCancelStatus = authorizationCancelStatus;
    }

    public String getAuthorizationCancelStatusName() {
        return authorizationCancelStatusName;
    }

    public void setAuthorizationCancelStatusName(String authorizationCancelStatusName) {
        this.authorizationCancelStatusName = authorizationCancelStatusName;
    }
}
