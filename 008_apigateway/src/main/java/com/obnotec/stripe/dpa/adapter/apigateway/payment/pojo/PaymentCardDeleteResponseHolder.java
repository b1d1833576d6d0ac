/*
 * Gathers the answers for each deleted card under PaymentCards. The list starts empty, so callers
 * can add to it at once, and an answer with no cards serializes as an empty array.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardDeleteResponseHolder {

	@SerializedName("PaymentCards")
	private List<PaymentCardDeleteResponse> listOfCardsReponse = new ArrayList<>();

	public List<PaymentCardDeleteResponse> getListOfCardsReponse() {
		return listOfCardsReponse;
	}
}
