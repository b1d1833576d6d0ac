package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The type Session id.
 * 
 */
public class SessionId {

  /**
   * The Gson names define the JSON keys: "id" maps to paymentIntentId, and the keys are
   * case-sensitive.
   */
  @SerializedName("transactionType")
  private String transactionType;

  @SerializedName("id")
  private String paymentIntentId;

  /**
   * Stays null when the key is absent from the JSON.
   */
  @SerializedName("SessionExpTime")
  private Long sessionExpTime;

  /**
   * The JSON key is the singular "ExtraParam". Gson reads untyped numbers as Double by default, so
   * 5 comes back as 5.0.
   */
  @SerializedName("ExtraParam")
  private Map<String, Object> extraParams;

  /**
   * Gets session exp time.
   *
   * @return the session exp time
   */
  public Long getSessionExpTime() {
		return sessionExpTime;
	}

  /**
   * Sets session exp time.
   *
   * @param sessionExpTime the session exp time
   */
  public void setSessionExpTime(Long sessionExpTime) {
		this.sessionExpTime = sessionExpTime;
	}

  /**
   * getter to retrieve the trasactionType.
   * 
   * @return the transactionType
   */
  public String getTransactionType() {
    return transactionType;
  }

  /**
   * setter to specify the transation type.
   * 
   * @param transactionType the transactionType to set
   */
  public void setTransactionType(String transactionType) {
    this.transactionType = transactionType;
  }

  /**
   * getter for paymentIntentId.
   * 
   * @return the paymentIntentId
   */
  public String getPaymentIntentId() {
    return paymentIntentId;
  }

  /**
   * setter for paymentIntentId.
   * 
   * @param paymentIntentId the paymentIntentId to set
   */
  public void setPaymentIntentId(String paymentIntentId) {
    this.paymentIntentId = paymentIntentId;
  }

  /**
   * This method is used to retrieve the extra params.
   *
   * @return the extraParams
   */
  public Map<String, Object> getExtraParams() {
    return extraParams;
  }

  /**
   * This method is used to add the extra params.
   *
   * @param extraParams the extraParams to set
   */
  public void setExtraParams(Map<String, Object> extraParams) {
    this.extraParams = extraParams;
  }
}
