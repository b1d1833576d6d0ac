package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A billing or shipping address of SAP Digital Payments, handed on to the card service.
 */
public class BillingAddress {

	@SerializedName("AddressLine1")
	private String addressLine1;

	@SerializedName("AddressLine2")
	private String addressLine2;

	@SerializedName("CityName")
	private String cityName;

	@SerializedName("CountryThreeDigitISOCode")
	private String countryThreeDigitISOCode;

	@SerializedName("RegionCode")
	private String regionCode;

	@SerializedName("PostalCode")
	private String postalCode;
}
