/*
 * Wraps the list of PrepareAuthorizationResponse entries found under the JSON key
 * "Authorizations", the same key the request wrapper uses. The list stays null when that key is
 * absent.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareAuthorizationResponses {
	
	@SerializedName("Authorizations")
	private List<PrepareAuthorizationResponse> listOfPrepareAuthorizationResponse;

	public List<PrepareAuthorizationResponse> getListOfPrepareAuthorizationResponse() {
		return listOfPrepareAuthorizationResponse;
	}

	public void setListOfPrepareAuthorizationResponse(List<PrepareAuthorizationResponse> listOfPrepareAuthorizationResponse) {
		this.listOfPrepareAuthorizationResponse = listOfPrepareAuthorizationResponse;
	}

}
