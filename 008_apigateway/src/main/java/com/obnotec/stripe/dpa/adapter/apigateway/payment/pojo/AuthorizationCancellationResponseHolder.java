/*
 * Collects cancellation results under the CanceledAuthorizations JSON key, which differs from the
 * request holder's CancelAuthorizations key.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationCancellationResponseHolder {
    @SerializedName("CanceledAuthorizations")
    public List<AuthorizationCancellationResponse> listOfAuthorizationCancellationResponse = new ArrayList<>();

    public List<AuthorizationCancellationResponse> getListOfAuthorizationCancellationResponse() {
        return listOfAuthorizationCancellationResponse;
    }

    /**
     * Replaces the list reference outright, and passing null removes the empty-list default.
     */
    public void setListOfAuthorizationCancellationResponse(List<AuthorizationCancellationResponse> listOfAuthorizationCancellationResponse) {
        this.listOfAuthorizationCancellationResponse = listOfAuthorizationCancellationResponse;
    }

}
