package com.obnotec.stripe.dpa.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Level3 {

	/**
	 * Merchant-specified string used to locate this customer.
	 */
	@SerializedName("customer_reference")
	private @Getter @Setter String customerReference;

	/**
	 * A list of line items containing information about the products being sold.
	 */
	@SerializedName("line_items")
	private @Getter @Setter List<LineItem> lineItems;

	/**
	 * A unique value assigned by the merchant to identify the order. Also known as
	 * an "Order ID".
	 */
	@SerializedName("merchant_reference")
	private @Getter @Setter String merchantReference;

	/**
	 * The postal code of where the shipment will be sent to.
	 */
	@SerializedName("shipping_address_zip")
	private @Getter @Setter String shippingAddressZip;

	/**
	 * The amount of the shipping charge.
	 */
	@SerializedName("shipping_amount")
	private @Getter @Setter Long shippingAmount;

	/**
	 * The postal code of where the shipment originated from.
	 */
	@SerializedName("shipping_from_zip")
	private @Getter @Setter String shippingFromZip;
}
