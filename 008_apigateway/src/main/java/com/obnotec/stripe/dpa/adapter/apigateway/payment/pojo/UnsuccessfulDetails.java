/*
 * Gson-mapped failure details of an authorization, made of a reason code, a status description and
 * a provider authorization value, each read from the capitalized JSON key in its annotation.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class UnsuccessfulDetails {

	
	/**
	 * The explicit value attribute is the same as the short form used elsewhere; a missing key
	 * leaves the string null rather than empty.
	 */
	@SerializedName(value = "AuthorizationFailureReasonCode")
	private String authorizationFailureReasonCode;
	
	@SerializedName(value = "StatusDescription")
	private String statusDescription;
	
	@SerializedName(value = "AuthorizationByPaytSrvcPrvdr")
	private String authorizationByPaytSrvcPrvdr;
	
	public String getAuthorizationByPaytSrvcPrvdr() {
		return authorizationByPaytSrvcPrvdr;
	}
	public void setAuthorizationByPaytSrvcPrvdr(String authorizationByPaytSrvcPrvdr) {
		this.authorizationByPaytSrvcPrvdr = authorizationByPaytSrvcPrvdr;
	}
	public String getAuthorizationFailureReasonCode() {
		return authorizationFailureReasonCode;
	}
	public void setAuthorizationFailureReasonCode(String authorizationFailureReasonCode) {
		this.authorizationFailureReasonCode = authorizationFailureReasonCode;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	
}
