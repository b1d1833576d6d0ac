/*
 * Carries a payment's shipping address for Gson serialization. The class has only setters, so its
 * fields are read only through the JSON keys given here.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Shipping address of a payment, in the fields the payment service hands to Stripe
 */
public class Address {

	@SerializedName("line1")
	private String line1;

	@SerializedName("line2")
	private String line2;

	@SerializedName("city")
	private String city;

	/**
	 * The Java name is shippingCountry, but the key sent is country.
	 */
	@SerializedName("country")
	private String shippingCountry;

	@SerializedName("state")
	private String state;

	@SerializedName("postal_code")
	private String postalCode;

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setShippingCountry(String shippingCountry) {
		this.shippingCountry = shippingCountry;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

}
