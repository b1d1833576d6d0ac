package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An address in a request to the payment configuration service (billing address of a
 * PaymentMethod, country as {@code Country}) or to the payment intent service (shipping address,
 * country as {@code country}).
 */
public class Address {

	@SerializedName("line1")
	private String line1;

	@SerializedName("line2")
	private String line2;

	@SerializedName("city")
	private String city;

	@SerializedName("state")
	private String state;

	@SerializedName("postal_code")
	private String postalCode;

	/** Country of a billing address, ISO-2. */
	@SerializedName("Country")
	private String country;

	/** Country of a shipping address, ISO-2. */
	@SerializedName("country")
	private String shippingCountry;

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setShippingCountry(String shippingCountry) {
		this.shippingCountry = shippingCountry;
	}
}
