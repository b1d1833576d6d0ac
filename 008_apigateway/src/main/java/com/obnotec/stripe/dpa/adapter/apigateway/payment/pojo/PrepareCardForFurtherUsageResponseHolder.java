/*
 * Collects card-preparation replies under the JSON key "PaymentCards". The constructor starts with
 * an empty ArrayList, so a holder built in code, or read from JSON without that key, returns an
 * empty list rather than null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PrepareCardForFurtherUsageResponseHolder {
	
	@SerializedName("PaymentCards")
	private List<PrepareCardForFurtherUsageResponse> listOfCardsReponse;

	
	public PrepareCardForFurtherUsageResponseHolder() {
		super();
		this.listOfCardsReponse = new ArrayList<PrepareCardForFurtherUsageResponse>();
	}


	public List<PrepareCardForFurtherUsageResponse> getListOfCardsReponse() {
		return listOfCardsReponse;
	}


	/**
	 * Replaces the whole list, including the one the constructor created.
	 */
	public void setListOfCardReponse(List<PrepareCardForFurtherUsageResponse> listOfCardsReponse) {
		this.listOfCardsReponse = listOfCardsReponse;
	}

}
