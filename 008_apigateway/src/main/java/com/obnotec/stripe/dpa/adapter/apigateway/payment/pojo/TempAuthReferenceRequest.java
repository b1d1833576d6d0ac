/*
 * Request carrying only a temporary authorization reference and a merchant account. It satisfies
 * IPaymentRequest but supplies nothing except the merchant.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

public class TempAuthReferenceRequest implements IPaymentRequest {
	
	@SerializedName("TempAuthReference")
	private String tempAuthReference;
	
	@SerializedName("MerchantAccount")
	private String merchantAccount;

	public String getTempAuthReference() {
		return tempAuthReference;
	}

	public void setTempAuthReference(String tempAuthReference) {
		this.tempAuthReference = tempAuthReference;
	}

	/**
	 * Transaction, amount, currency, authorization id and payment type all return null, so code
	 * that reads this object through the interface must handle null for each.
	 */
	@Override
	public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
		return null;
	}

	@Override
	public String getAmount() {
		return null;
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public String getAuthorizationId() {
		return null;
	}

	@Override
	public String getPaymentType() {
		return null;
	}

	@Override
	public String getMerchant() {
		return merchantAccount;
	}

	public String getMerchantAccount() {
		return merchantAccount;
	}

	public void setMerchantAccount(String merchantAccount) {
		this.merchantAccount = merchantAccount;
	}
	
}
