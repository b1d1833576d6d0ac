/*
 * Gson model for one line item in an L2L3Data array: each field is filled from the JSON key in its
 * annotation, and nested tax entries arrive as an array of the inner Tax class. Quantities, prices
 * and amounts are all kept as Strings with no parsing or checking. The getters and setters only
 * pass values through.
 */
package com.obnotec.stripe.dpa.pojo;

import com.google.gson.annotations.SerializedName;

public class L3Items {

	
	@SerializedName("SalesDocumentItem")
	private String salesDocumentItem;
	
	@SerializedName("ProductName")
	private String productName;
	
	@SerializedName("Product")
	private String product;
	
	/**
	 * Its accessors are getuNSPSCCommodityCode and setuNSPSCCommodityCode, with a lowercase u
	 * taken from the field name.
	 */
	@SerializedName("UNSPSCCommodityCode")
	private String uNSPSCCommodityCode;
	
	@SerializedName("DigitalPaymentSalesDocItmAmt")
	private String digitalPaymentSalesDocItmAmt;
	
	/**
	 * Typed as String, so whatever text the JSON holds here and in the next field is stored
	 * unchanged and never checked.
	 */
	@SerializedName("DgtlPaytSlsDocItmAmtIsGrssAmt")
	private String dgtlPaytSlsDocItmAmtIsGrssAmt;
	
	@SerializedName("DigitalPaytSlsDocItmHasDiscAmt")
	private String digitalPaytSlsDocItmHasDiscAmt;
	
	/**
	 * Read from this item's own object, separate from the order-level key of the same name in
	 * L2L3Data.
	 */
	@SerializedName("DigitalPaymentDiscountAmount")
	private String digitalPaymentDiscountAmount;
	
	/**
	 * A String, so quantity and unit price are never multiplied or compared with the item amount
	 * in this class.
	 */
	@SerializedName("Quantity")
	private String quantity;
	
	@SerializedName("DigitalPaymentQuantityUnit")
	private String digitalPaymentQuantityUnit;
	
	@SerializedName("DigitalPaymentSlsDocItmUnitPrc")
	private String digitalPaymentSlsDocItmUnitPrc;
	
	/**
	 * Null when the key is absent; getTax returns the stored array itself, and setTax keeps the
	 * caller's reference.
	 */
	@SerializedName("Tax")
	private Tax[] tax;


	public String getSalesDocumentItem() {
		return salesDocumentItem;
	}

	public void setSalesDocumentItem(String salesDocumentItem) {
		this.salesDocumentItem = salesDocumentItem;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getuNSPSCCommodityCode() {
		return uNSPSCCommodityCode;
	}

	public void setuNSPSCCommodityCode(String uNSPSCCommodityCode) {
		this.uNSPSCCommodityCode = uNSPSCCommodityCode;
	}

	public String getDigitalPaymentSalesDocItmAmt() {
		return digitalPaymentSalesDocItmAmt;
	}

	public void setDigitalPaymentSalesDocItmAmt(String digitalPaymentSalesDocItmAmt) {
		this.digitalPaymentSalesDocItmAmt = digitalPaymentSalesDocItmAmt;
	}

	public String getDgtlPaytSlsDocItmAmtIsGrssAmt() {
		return dgtlPaytSlsDocItmAmtIsGrssAmt;
	}

	public void setDgtlPaytSlsDocItmAmtIsGrssAmt(String dgtlPaytSlsDocItmAmtIsGrssAmt) {
		this.dgtlPaytSlsDocItmAmtIsGrssAmt = dgtlPaytSlsDocItmAmtIsGrssAmt;
	}

	public String getDigitalPaytSlsDocItmHasDiscAmt() {
		return digitalPaytSlsDocItmHasDiscAmt;
	}

	public void setDigitalPaytSlsDocItmHasDiscAmt(String digitalPaytSlsDocItmHasDiscAmt) {
		this.digitalPaytSlsDocItmHasDiscAmt = digitalPaytSlsDocItmHasDiscAmt;
	}

	public String getDigitalPaymentDiscountAmount() {
		return digitalPaymentDiscountAmount;
	}

	public void setDigitalPaymentDiscountAmount(String digitalPaymentDiscountAmount) {
		this.digitalPaymentDiscountAmount = digitalPaymentDiscountAmount;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getDigitalPaymentQuantityUnit() {
		return digitalPaymentQuantityUnit;
	}

	public void setDigitalPaymentQuantityUnit(String digitalPaymentQuantityUnit) {
		this.digitalPaymentQuantityUnit = digitalPaymentQuantityUnit;
	}

	public String getDigitalPaymentSlsDocItmUnitPrc() {
		return digitalPaymentSlsDocItmUnitPrc;
	}

	public void setDigitalPaymentSlsDocItmUnitPrc(String digitalPaymentSlsDocItmUnitPrc) {
		this.digitalPaymentSlsDocItmUnitPrc = digitalPaymentSlsDocItmUnitPrc;
	}

	public Tax[] getTax() {
		return tax;
	}

	public void setTax(Tax[] tax) {
		this.tax = tax;
	}

	/**
	 * A non-static inner class, so Java code creating one needs an L3Items instance, as in
	 * item.new Tax(); each object in the Tax array fills one instance.
	 */
	public class Tax{
		
		@SerializedName("DigitalPaymentSlsDocItmTxType")
		private String digitalPaymentSlsDocItmTxType;
		
		/**
		 * A primitive boolean, so it reads false when unset and is never null, unlike the String
		 * fields beside it.
		 */
		@SerializedName("DigitalPaymentItmIsTaxExempted")
		private boolean digitalPaymentItmIsTaxExempted;
		
		/**
		 * The same key as a field in L2L3Data, read here from each tax entry on its own.
		 */
		@SerializedName("DigitalPaymentTaxRateInPercent")
		private String digitalPaymentTaxRateInPercent;
		
		/**
		 * Kept as received text, so "2.00" stays "2.00".
		 */
		@SerializedName("TaxAmount")
		private String taxAmount;

		public String getDigitalPaymentSlsDocItmTxType() {
			return digitalPaymentSlsDocItmTxType;
		}

		public void setDigitalPaymentSlsDocItmTxType(String digitalPaymentSlsDocItmTxType) {
			this.digitalPaymentSlsDocItmTxType = digitalPaymentSlsDocItmTxType;
		}

		public boolean isDigitalPaymentItmIsTaxExempted() {
			return digitalPaymentItmIsTaxExempted;
		}

		public void setDigitalPaymentItmIsTaxExempted(boolean digitalPaymentItmIsTaxExempted) {
			this.digitalPaymentItmIsTaxExempted = digitalPaymentItmIsTaxExempted;
		}

		public String getDigitalPaymentTaxRateInPercent() {
			return digitalPaymentTaxRateInPercent;
		}

		public void setDigitalPaymentTaxRateInPercent(String digitalPaymentTaxRateInPercent) {
			this.digitalPaymentTaxRateInPercent = digitalPaymentTaxRateInPercent;
		}

		public String getTaxAmount() {
			return taxAmount;
		}

		public void setTaxAmount(String taxAmount) {
			this.taxAmount = taxAmount;
		}
		
		
	}
}
