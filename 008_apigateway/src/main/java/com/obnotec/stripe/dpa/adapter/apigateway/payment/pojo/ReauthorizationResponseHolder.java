/*
 * Gson-mapped wrapper for the Reauthorizations array of reauthorization results.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReauthorizationResponseHolder {
	
	/**
	 * Starts as an empty ArrayList, so a holder built in code yields an empty list rather than
	 * null until the setter replaces it.
	 */
	@SerializedName("Reauthorizations")
	private List<ReauthorizationResponse> listOfReauthorizationReponse = new ArrayList<ReauthorizationResponse>();

	public List<ReauthorizationResponse> getListOfReauthorizationReponse() {
		return listOfReauthorizationReponse;
	}

	public void setListOfReauthorizationReponse(List<ReauthorizationResponse> listOfReauthorizationReponse) {
		this.listOfReauthorizationReponse = listOfReauthorizationReponse;
	}
	
	

}
