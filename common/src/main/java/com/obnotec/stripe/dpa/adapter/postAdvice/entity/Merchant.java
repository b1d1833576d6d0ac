package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Merchant {

	private String account;
	private String publishableKey;
	private String pspCode;
	private String secretKey;

	/**
	 * @return the pspCode
	 */
	public String getPspCode() {
		return pspCode;
	}

	/**
	 * @param pspCode the pspCode to set
	 */
	public void setPspCode(String pspCode) {
		this.pspCode = pspCode;
	}

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the publishableKey
	 */
	public String getPublishableKey() {
		return publishableKey;
	}

	/**
	 * @param publishableKey the publishableKey to set
	 */
	public void setPublishableKey(String publishableKey) {
		this.publishableKey = publishableKey;
	}

	/**
	 * @return the Stripe secret key, in clear (kept out of the JSON written to the advice rows)
	 */
	@JsonIgnore
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * @param secretKey the Stripe secret key to set
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

}
