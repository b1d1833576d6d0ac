/*
 * Bundles one request's logger, transactionId and payload so authorize can hand them to the card
 * service as a single argument. The setter keeps the caller's payload map itself rather than a
 * copy.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.common.logging.ILogger;

import java.util.Map;

/**
 * One request to the card service: its logger, transaction id and payload
 */
public class CardServiceRequest {

	private ILogger logger;
	private String transactionId;
	private Map<String, Object> requestPayload;

	public ILogger getLogger() {
		return logger;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Map<String, Object> getRequestPayload() {
		return requestPayload;
	}

	public void setRequestPayload(Map<String, Object> requestPayload) {
		this.requestPayload = requestPayload;
	}

}
