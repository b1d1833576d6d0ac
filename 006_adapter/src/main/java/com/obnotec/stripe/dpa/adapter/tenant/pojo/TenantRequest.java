package com.obnotec.stripe.dpa.adapter.tenant.pojo;

import com.obnotec.stripe.dpa.adapter.tenant.repository.Tenant;
import com.common.logging.ILogger;

/**
 * Request of one call to the tenant service: the tenant it is about, the
 * transaction id of the caller and the logger initialised for it.
 */
public class TenantRequest {

	private Tenant tenant;

	private String transactionId;

	private ILogger logger;

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public ILogger getLogger() {
		return logger;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	@Override
	public String toString() {
		return "TenantRequest [transactionId=" + transactionId + ", tenant=" + tenant + "]";
	}
}
