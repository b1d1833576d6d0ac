/*
 * Wraps 3-D Secure authorization requests under the "Authorizations" key. The elements are the
 * top-level CardAuthorizationRequest, whose threedsecure and MerchantSK fields this flow uses.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardAuthorizationThreeDSecureRequestsHolder {

	@SerializedName("Authorizations")
	private List<CardAuthorizationRequest> listOfAuthorizationRequest;

	public List<CardAuthorizationRequest> getListOfAuthorizationRequest() {
		return listOfAuthorizationRequest;
	}

	public void setListOfAuthorizationRequest(List<CardAuthorizationRequest> listOfAuthorizationRequest) {
		this.listOfAuthorizationRequest = listOfAuthorizationRequest;
	}

}
