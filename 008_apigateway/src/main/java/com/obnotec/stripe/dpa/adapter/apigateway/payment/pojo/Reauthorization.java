/*
 * Gson-mapped outcome of one reauthorization: a response type string plus two optional detail
 * blocks, one for success and one for failure.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class Reauthorization {

	@SerializedName("ReauthorizationResponseType")
	private String reauthorizationResponseType;

	/**
	 * Nothing here ties the response type to which detail block is filled, so either getter may
	 * return null and should be checked before use.
	 */
	@SerializedName("SuccessfulDetails")
	private SuccessfulDetails successfulDetails;
	
	@SerializedName("UnsuccessfulDetails")
	private UnsuccessfulDetails unsuccessfulDetails;

	public String getReauthorizationResponseType() {
		return reauthorizationResponseType;
	}

	public void setReauthorizationResponseType(String reauthorizationResponseType) {
		this.reauthorizationResponseType = reauthorizationResponseType;
	}

	public SuccessfulDetails getSuccessfulDetails() {
		return successfulDetails;
	}

	public void setSuccessfulDetails(SuccessfulDetails successfulDetails) {
		this.successfulDetails = successfulDetails;
	}

	public UnsuccessfulDetails getUnsuccessfulDetails() {
		return unsuccessfulDetails;
	}

	public void setUnsuccessfulDetails(UnsuccessfulDetails unsuccessfulDetails) {
		this.unsuccessfulDetails = unsuccessfulDetails;
	}

}
