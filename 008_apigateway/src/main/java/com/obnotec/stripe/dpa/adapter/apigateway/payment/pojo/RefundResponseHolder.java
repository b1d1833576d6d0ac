/*
 * Gson-mapped wrapper for the Refunds array. The list starts empty, so the getter returns an empty
 * list rather than null until the list is replaced.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RefundResponseHolder {
	
	@SerializedName("Refunds")
	private List<RefundResponse> listOfRefundReponse = new ArrayList<RefundResponse>();

	public List<RefundResponse> getListOfRefundReponse() {
		return listOfRefundReponse;
	}

	public void setListOfRefundReponse(List<RefundResponse> listOfRefundReponse) {
		this.listOfRefundReponse = listOfRefundReponse;
	}

}
