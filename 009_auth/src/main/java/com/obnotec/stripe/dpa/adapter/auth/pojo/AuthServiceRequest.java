package com.obnotec.stripe.dpa.adapter.auth.pojo;

import com.common.logging.ILogger;

/**
 * What the authorization service knows of a request: its logger, transaction
 * id and region.
 */
public class AuthServiceRequest {

	private ILogger logger;

	private String transactionId;

	private String region;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
