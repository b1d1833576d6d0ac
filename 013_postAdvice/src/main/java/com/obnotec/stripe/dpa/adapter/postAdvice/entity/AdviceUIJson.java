/*
 * Flat bean of one advice run's summary fields. Dates and timestamps are held as plain strings, so
 * no parsing or formatting happens here and callers choose the text format.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

public class AdviceUIJson {

	private String executedOn;
	private String digitalTransactionId;
	private String merchantPublicKey;
	private String adviceFromDate;
	private String adviceToDate;
	/**
	 * Because the getter is isManualRun and the setter is setManualRun, JavaBean introspection
	 * names this property manualRun.
	 */
	private boolean isManualRun;
	private String status;
	private String errorDescription;
	/**
	 * A plain int that defaults to 0 when never set, so a zero cannot tell "no advices fetched"
	 * apart from an unset count.
	 */
	private int advicesFetched;

	public String getExecutedOn() {
		return executedOn;
	}

	public void setExecutedOn(String executedOn) {
		this.executedOn = executedOn;
	}

	public String getDigitalTransactionId() {
		return digitalTransactionId;
	}

	public void setDigitalTransactionId(String digitalTransactionId) {
		this.digitalTransactionId = digitalTransactionId;
	}

	public String getMerchantPublicKey() {
		return merchantPublicKey;
	}

	public void setMerchantPublicKey(String merchantPublicKey) {
		this.merchantPublicKey = merchantPublicKey;
	}

	public String getAdviceFromDate() {
		return adviceFromDate;
	}

	public void setAdviceFromDate(String adviceFromDate) {
		this.adviceFromDate = adviceFromDate;
	}

	public String getAdviceToDate() {
		return adviceToDate;
	}

	public void setAdviceToDate(String adviceToDate) {
		this.adviceToDate = adviceToDate;
	}

	public boolean isManualRun() {
		return isManualRun;
	}

	public void setManualRun(boolean isManualRun) {
		this.isManualRun = isManualRun;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public int getAdvicesFetched() {
		return advicesFetched;
	}

	public void setAdvicesFetched(int advicesFetched) {
		this.advicesFetched = advicesFetched;
	}
}
