/*
 * Gson-mapped holder for an authorization result that can carry an adapter exception, successful
 * details, unsuccessful details and three plain string fields. Gson fills each field from the JSON
 * key named in its @SerializedName, so renaming a Java field leaves the wire format unchanged but
 * editing an annotation value changes it. Nothing here keeps the exception and the two detail
 * parts exclusive, so readers should check each for null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.google.gson.annotations.SerializedName;

public class TempAuthResponse {
	
	/**
	 * Keys are matched case-sensitively, so "adapterToCoreException" in JSON would not bind here;
	 * a key absent from the JSON leaves its field null.
	 */
	@SerializedName("AdapterToCoreException")
	private AdapterToCoreException adapterToCoreException;
	
	@SerializedName("SuccessfulDetails")
	private SuccessfulDetails successfulDetails;
	
	@SerializedName("UnsuccessfulDetails")
	private UnsuccessfulDetails unsuccessfulDetails;
	
	/**
	 * The three strings are kept as raw text; no parsing or range check is applied to them.
	 */
	@SerializedName("RequestByPaytSrvcPrvdr")
	private String requestByPaytSrvcPrvdr;
	
	@SerializedName("AuthorizationResponseType")
	private String authorizationResponseType;
	
	@SerializedName("DigitalPaymentFraudRisk")
	private String digitalPaymentFraudRisk;
	
	public AdapterToCoreException getAdapterToCoreException() {
		return adapterToCoreException;
	}
	public void setAdapterToCoreException(AdapterToCoreException adapterToCoreException) {
		this.adapterToCoreException = adapterToCoreException;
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
	public String getRequestByPaytSrvcPrvdr() {
		return requestByPaytSrvcPrvdr;
	}
	public void setRequestByPaytSrvcPrvdr(String requestByPaytSrvcPrvdr) {
		this.requestByPaytSrvcPrvdr = requestByPaytSrvcPrvdr;
	}
	public String getAuthorizationResponseType() {
		return authorizationResponseType;
	}
	public void setAuthorizationResponseType(String authorizationResponseType) {
		this.authorizationResponseType = authorizationResponseType;
	}
	public String getDigitalPaymentFraudRisk() {
		return digitalPaymentFraudRisk;
	}
	public void setDigitalPaymentFraudRisk(String digitalPaymentFraudRisk) {
		this.digitalPaymentFraudRisk = digitalPaymentFraudRisk;
	}
}
