/*
 * A mutable bean with no checks: each setter stores what it is given, so a null field, an empty
 * method list or a fromDate later than toDate reaches the caller unchanged, and the list is kept
 * by reference rather than copied.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import java.time.Instant;
import java.util.List;

/**
 * The period, tenant and payment methods an advice request asks for
 */
public class AdviceRequestHeader {

	private Instant fromDate;
	private Instant toDate;
	private List<String> paymentMethod;
	private String tenantSubdomain;

	public Instant getFromDate() {
		return fromDate;
	}

	public void setFromDate(Instant fromDate) {
		this.fromDate = fromDate;
	}

	public Instant getToDate() {
		return toDate;
	}

	public void setToDate(Instant toDate) {
		this.toDate = toDate;
	}

	public List<String> getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(List<String> paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getTenantSubdomain() {
		return tenantSubdomain;
	}

	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}
}
