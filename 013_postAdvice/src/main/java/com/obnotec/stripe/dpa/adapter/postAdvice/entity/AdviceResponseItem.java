/*
 * Carries one merchant's advice outcome: the merchant, the advice transactions as a JSON array,
 * and a separate JSON object named dpaResponse, each null until its setter is called.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AdviceResponseItem {

	private Merchant merchant;
	private JSONArray adviceTransactions;
	private JSONObject dpaResponse;

	public JSONObject getDpaResponse() {
		return dpaResponse;
	}
	public void setDpaResponse(JSONObject dpaResponse) {
		this.dpaResponse = dpaResponse;
	}
	public Merchant getMerchant() {
		return merchant;
	}
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
	public JSONArray getAdviceTransactions() {
		return adviceTransactions;
	}
	public void setAdviceTransactions(JSONArray adviceTransactions) {
		this.adviceTransactions = adviceTransactions;
	}
	
	

}
