/*
 * Carries a shipping address into the JSON of a payment intent request. Gson writes each field
 * under its annotated key, which here is snake_case, such as postal_code. There are only setters,
 * so code fills the object and it is read back only through serialization; a field never set stays
 * null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A shipping address as the payment intent service reads it.
 */
public class Address {

	@SerializedName("city")
	private String city;

	@SerializedName("country")
	private String country;

	@SerializedName("state")
	private String state;

	@SerializedName("postal_code")
	private String postalCode;

	@SerializedName("line1")
	private String line1;

	@SerializedName("line2")
	private String line2;

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}
}
