/*
 * Gson model for an order-level JSON object: each field is filled from the key in its
 * SerializedName annotation, and nested item entries arrive as an array of L3Items. Every scalar
 * value, including amounts, dates and rates, is kept as a String, so no parsing, rounding or
 * checking happens here. The getters and setters only read and write the fields.
 */
package com.obnotec.stripe.dpa.pojo;

import com.google.gson.annotations.SerializedName;

public class L2L3Data {

	/**
	 * The JSON keys start with capitals and differ from the Java names, so renaming a field keeps
	 * the mapping but changing an annotation value breaks it.
	 */
	@SerializedName("DigitalPaymentExternalOrder")
	private String digitalPaymentExternalOrder;
	
	@SerializedName("TransCrcyAlphaISOCode")
	private String transCrcyAlphaISOCode;
	
	/**
	 * Kept as text exactly as received: "TaxAmount": "12.50" is stored as "12.50", and callers
	 * must parse it themselves.
	 */
	@SerializedName("TaxAmount")
	private String taxAmount;
	
	@SerializedName("SalesOrder")
	private String salesOrder;
	
	/**
	 * No date format is imposed; whatever string the JSON holds is stored.
	 */
	@SerializedName("SalesOrderDate")
	private String salesOrderDate;
	
	@SerializedName("CustomerInvoice")
	private String customerInvoice;
	
	/**
	 * Like the other amounts, this is a String, and a key missing from the JSON leaves it null.
	 */
	@SerializedName("DigitalPaymentFreightAmount")
	private String digitalPaymentFreightAmount;
	
	@SerializedName("DigitalPaymentDutyAmount")
	private String digitalPaymentDutyAmount;
	
	/**
	 * The same key also appears inside each L3Items entry, but each value is read from its own
	 * JSON object, so the order-level and item-level values stay separate.
	 */
	@SerializedName("DigitalPaymentDiscountAmount")
	private String digitalPaymentDiscountAmount;
	
	@SerializedName("ShipToPartyPostalCode")
	private String shipToPartyPostalCode;
	
	@SerializedName("ShipToPartyCountryISO3Code")
	private String shipToPartyCountryISO3Code;
	
	@SerializedName("ShipToPartyRegionISOCode")
	private String shipToPartyRegionISOCode;
	
	@SerializedName("ShipFromPartyPostalCode")
	private String shipFromPartyPostalCode;
	
	@SerializedName("ShipFromPartyCountryISO3Code")
	private String shipFromPartyCountryISO3Code;
	
	/**
	 * The same key also appears in the Tax entries of L3Items and is read there independently of
	 * this field.
	 */
	@SerializedName("DigitalPaymentTaxRateInPercent")
	private String digitalPaymentTaxRateInPercent;
	
	/**
	 * Null, not an empty array, when the key is absent from the JSON.
	 */
	@SerializedName("L3Items")
	private L3Items[] l3Items;

	public String getDigitalPaymentExternalOrder() {
		return digitalPaymentExternalOrder;
	}

	public void setDigitalPaymentExternalOrder(String digitalPaymentExternalOrder) {
		this.digitalPaymentExternalOrder = digitalPaymentExternalOrder;
	}

	public String getTransCrcyAlphaISOCode() {
		return transCrcyAlphaISOCode;
	}

	public void setTransCrcyAlphaISOCode(String transCrcyAlphaISOCode) {
		this.transCrcyAlphaISOCode = transCrcyAlphaISOCode;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getSalesOrder() {
		return salesOrder;
	}

	public void setSalesOrder(String salesOrder) {
		this.salesOrder = salesOrder;
	}

	public String getSalesOrderDate() {
		return salesOrderDate;
	}

	public void setSalesOrderDate(String salesOrderDate) {
		this.salesOrderDate = salesOrderDate;
	}

	public String getCustomerInvoice() {
		return customerInvoice;
	}

	public void setCustomerInvoice(String customerInvoice) {
		this.customerInvoice = customerInvoice;
	}

	public String getDigitalPaymentFreightAmount() {
		return digitalPaymentFreightAmount;
	}

	public void setDigitalPaymentFreightAmount(String digitalPaymentFreightAmount) {
		this.digitalPaymentFreightAmount = digitalPaymentFreightAmount;
	}

	public String getDigitalPaymentDutyAmount() {
		return digitalPaymentDutyAmount;
	}

	public void setDigitalPaymentDutyAmount(String digitalPaymentDutyAmount) {
		this.digitalPaymentDutyAmount = digitalPaymentDutyAmount;
	}

	public String getDigitalPaymentDiscountAmount() {
		return digitalPaymentDiscountAmount;
	}

	public void setDigitalPaymentDiscountAmount(String digitalPaymentDiscountAmount) {
		this.digitalPaymentDiscountAmount = digitalPaymentDiscountAmount;
	}

	public String getShipToPartyPostalCode() {
		return shipToPartyPostalCode;
	}

	public void setShipToPartyPostalCode(String shipToPartyPostalCode) {
		this.shipToPartyPostalCode = shipToPartyPostalCode;
	}

	public String getShipToPartyCountryISO3Code() {
		return shipToPartyCountryISO3Code;
	}

	public void setShipToPartyCountryISO3Code(String shipToPartyCountryISO3Code) {
		this.shipToPartyCountryISO3Code = shipToPartyCountryISO3Code;
	}

	public String getShipToPartyRegionISOCode() {
		return shipToPartyRegionISOCode;
	}

	public void setShipToPartyRegionISOCode(String shipToPartyRegionISOCode) {
		this.shipToPartyRegionISOCode = shipToPartyRegionISOCode;
	}

	public String getShipFromPartyPostalCode() {
		return shipFromPartyPostalCode;
	}

	public void setShipFromPartyPostalCode(String shipFromPartyPostalCode) {
		this.shipFromPartyPostalCode = shipFromPartyPostalCode;
	}

	public String getShipFromPartyCountryISO3Code() {
		return shipFromPartyCountryISO3Code;
	}

	public void setShipFromPartyCountryISO3Code(String shipFromPartyCountryISO3Code) {
		this.shipFromPartyCountryISO3Code = shipFromPartyCountryISO3Code;
	}

	public String getDigitalPaymentTaxRateInPercent() {
		return digitalPaymentTaxRateInPercent;
	}

	public void setDigitalPaymentTaxRateInPercent(String digitalPaymentTaxRateInPercent) {
		this.digitalPaymentTaxRateInPercent = digitalPaymentTaxRateInPercent;
	}

	/**
	 * Returns the stored array itself, so changes made to its elements are seen by this object.
	 */
	public L3Items[] getL3Items() {
		return l3Items;
	}

	/**
	 * Stores the given reference without copying it, so later changes made by the caller show
	 * through getL3Items.
	 */
	public void setL3Items(L3Items[] l3Items) {
		this.l3Items = l3Items;
	}

}
