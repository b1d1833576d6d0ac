/*
 * Mutable holder that groups a PaymentAdvices entity, a JSON array of transactions and two JSON
 * objects so they can be passed around together; it has no logic, and each field stays null until
 * its setter is called.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.repository;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EntitiesFromQueue {

	private PaymentAdvices paymentAdvices;
	private JSONArray adviceTransactions;
	private JSONObject dpaResponse;
	private JSONObject exceptionObj;

	public JSONObject getExceptionObj() {
		return exceptionObj;
	}
	public void setExceptionObj(JSONObject exceptionObj) {
		this.exceptionObj = exceptionObj;
	}
	public JSONObject getDpaResponse() {
		return dpaResponse;
	}
	public void setDpaResponse(JSONObject dpaResponse) {
		this.dpaResponse = dpaResponse;
	}
	public PaymentAdvices getPaymentAdvices() {
		return paymentAdvices;
	}
	public void setPaymentAdvices(PaymentAdvices paymentAdvices) {
		this.paymentAdvices = paymentAdvices;
	}
	public JSONArray getAdviceTransactions() {
		return adviceTransactions;
	}
	public void setAdviceTransactions(JSONArray adviceTransactions) {
		this.adviceTransactions = adviceTransactions;
	}

}
