/*
 * Shared strings: the request paths sit under BASE, giving /Capabilities/getCapabilities and
 * /Capabilities/getcsps, and the key names match the property names in CapabilitiesConfig.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.constants;

public class Constants {

	public static final String CAPABILITIES_URL = "/getCapabilities";
	public static final String RESPONSE_CAPABILITIES = "capabilities";
	public static final String ERROR_MSG = "errorMsg";
	public static final String BASE = "Capabilities";
	public static final String DEFAULT_MSG = "DEFAULT_MSG";
	public static final String SUPPORTED_PAYMENT_TYPE_PROPERTIES  = "supportedPaymentTypeProperties";
	public static final String EXTERNAL_PAYMENT="ep";
	public static final String CREDIT_CARD="cc";
	public static final String GET_CSPS = "/getcsps";

}
