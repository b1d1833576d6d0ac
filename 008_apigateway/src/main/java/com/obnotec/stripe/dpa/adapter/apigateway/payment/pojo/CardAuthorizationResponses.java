/*
 * Wraps a list of card authorization responses sent or received as a JSON array under
 * "Authorizations".
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardAuthorizationResponses {

	@SerializedName("Authorizations")
	private List<CardAuthorizationResponse> listOfCardAuthorizationResponse;

	public List<CardAuthorizationResponse> getListOfPrepareAuthorizationResponse() {
		return listOfCardAuthorizationResponse;
	}

	public void setListOfAuthorizationResponse(List<CardAuthorizationResponse> listOfCardAuthorizationResponse) {
		this.listOfCardAuthorizationResponse = listOfCardAuthorizationResponse;
	}
	
}
