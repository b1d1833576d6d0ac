/*
 * Holds an invoice total and currency mapped by Gson. CardServiceV2 copies a payment request's
 * amount and currency into it unchanged.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.google.gson.annotations.SerializedName;

public class InvoiceDetails {

	/**
	 * The amount is kept as a string, so no parsing, scaling or rounding happens here.
	 */
	@SerializedName("InvoiceGrossAmount")
	private String invoiceGrossAmount;

	@SerializedName("InvoiceCurrency")
	private String invoiceCurrency;

	public String getInvoiceGrossAmount() {
		return invoiceGrossAmount;
	}

	public void setInvoiceGrossAmount(String invoiceGrossAmount) {
		this.invoiceGrossAmount = invoiceGrossAmount;
	}

	public String getInvoiceCurrency() {
		return invoiceCurrency;
	}

	public void setInvoiceCurrency(String invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

}
