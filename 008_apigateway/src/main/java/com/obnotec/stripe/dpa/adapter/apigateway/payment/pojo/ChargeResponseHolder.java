/*
 * Collects charge responses under the JSON key "Charges". It mirrors ChargeRequestHolder, one
 * response per request.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChargeResponseHolder {

	/**
	 * Starts as an empty ArrayList, so a new holder can take added responses without a null check.
	 * Calling the setter with null removes that guarantee.
	 */
	@SerializedName("Charges")
	private List<ChargeResponse> listOfChargeReponse = new ArrayList<ChargeResponse>();

	public List<ChargeResponse> getListOfChargeReponse() {
		return listOfChargeReponse;
	}

	public void setListOfChargeReponse(List<ChargeResponse> listOfChargeReponse) {
		this.listOfChargeReponse = listOfChargeReponse;
	}
	
}
