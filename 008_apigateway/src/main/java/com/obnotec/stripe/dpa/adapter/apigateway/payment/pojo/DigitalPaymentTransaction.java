/*
 * Holds one SAP Digital Payments transaction as Gson reads and writes it. The request supplies the
 * id, and code sets the result, description, any exception and the provider's request before the
 * object is written back in a response. Only the id has a getter, so the other fields are seen
 * only in the serialized JSON.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.google.gson.annotations.SerializedName;

/**
 * The digital payment transaction of SAP Digital Payments: its id in the request, its result in
 * the response.
 */
public class DigitalPaymentTransaction {

	@SerializedName("DigitalPaymentTransaction")
	private String digitalPaymentTransactionId;

	@SerializedName("DigitalPaytTransResult")
	private String digitalPaytTransResult;

	@SerializedName("DigitalPaytTransRsltDesc")
	private String digitalPaytTransRsltDesc;

	/**
	 * Gson writes the exception as a nested JSON object under this key; left unset it stays null,
	 * and Gson by default leaves it out.
	 */
	@SerializedName("AdapterToCoreException")
	private AdapterToCoreException adapterToCoreException;

	@SerializedName("RequestByPaytSrvcPrvdr")
	private String requestByPaytSrvcPrvdr;

	public String getDigitalPaymentTransactionId() {
		return digitalPaymentTransactionId;
	}

	public void setDigitalPaymentTransactionId(String digitalPaymentTransactionId) {
		this.digitalPaymentTransactionId = digitalPaymentTransactionId;
	}

	public void setDigitalPaytTransResult(String digitalPaytTransResult) {
		this.digitalPaytTransResult = digitalPaytTransResult;
	}

	public void setDigitalPaytTransRsltDesc(String digitalPaytTransRsltDesc) {
		this.digitalPaytTransRsltDesc = digitalPaytTransRsltDesc;
	}

	public void setAdapterToCoreException(AdapterToCoreException adapterToCoreException) {
		this.adapterToCoreException = adapterToCoreException;
	}

	public void setRequestByPaytSrvcPrvdr(String requestByPaytSrvcPrvdr) {
		this.requestByPaytSrvcPrvdr = requestByPaytSrvcPrvdr;
	}
}
