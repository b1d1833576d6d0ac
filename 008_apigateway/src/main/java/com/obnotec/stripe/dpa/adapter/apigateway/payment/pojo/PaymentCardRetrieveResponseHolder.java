/*
 * Wraps the answers for each retrieved card under PaymentCards. The list has no default, so it
 * must be set before serializing, or Gson omits the key.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentCardRetrieveResponseHolder {

	@SerializedName("PaymentCards")
	private List<PaymentCardRetrieveResponse> listOfCardsReponse;

	public void setListOfCardReponse(List<PaymentCardRetrieveResponse> listOfCardsReponse) {
		this.listOfCardsReponse = listOfCardsReponse;
	}
}
