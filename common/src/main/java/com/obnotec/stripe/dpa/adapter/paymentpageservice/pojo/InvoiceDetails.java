package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The type Invoice details.
 * 
 */
public class InvoiceDetails {

  /**
   * Held as a String; Gson also accepts a JSON number here and keeps its text, so 10.50 stays
   * "10.50".
   */
  @SerializedName("InvoiceGrossAmount")
  private String invoiceGrossAmount;

  @SerializedName("InvoiceCurrency")
  private String invoiceCurrency;

  /**
   * Gets invoice gross amount.
   *
   * @return the invoice gross amount
   */
  public String getInvoiceGrossAmount() {
    return invoiceGrossAmount;
  }

  /**
   * Sets invoice gross amount.
   *
   * @param invoiceGrossAmount the invoice gross amount
   */
  public void setInvoiceGrossAmount(String invoiceGrossAmount) {
    this.invoiceGrossAmount = invoiceGrossAmount;
  }

  /**
   * Gets invoice currency.
   *
   * @return the invoice currency
   */
  public String getInvoiceCurrency() {
    return invoiceCurrency;
  }

  /**
   * Sets invoice currency.
   *
   * @param invoiceCurrency the invoice currency
   */
  public void setInvoiceCurrency(String invoiceCurrency) {
    this.invoiceCurrency = invoiceCurrency;
  }
}
