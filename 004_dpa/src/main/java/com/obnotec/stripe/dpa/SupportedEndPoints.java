package com.obnotec.stripe.dpa;

/**
 * This class holds the information of the Supported End-points.
 * 
 */
public class SupportedEndPoints {

	/**
	 * URL to handle all the payment Configuration.
	 */
	public static final String PAYMENT_CONFIGURATION = "/paymentconfiguration";

	/**
	 * URL to handle Define Payment Method.
	 */
	public static final String DEFINE_PM = "/definePaymentMethod";

	/**
	 * URL to handle Attach PaymentMethod Request.
	 */
	public static final String ATTACH_PM = "/attachPaymentMethod";

	/**
	 * URL to handle retrieve PaymentMethod Request.
	 */
	public static final String RETRIEVE_PM = "/retrievePaymentMethod";

	/**
	 * URL to handle delete PaymentMethod Request.
	 */
	public static final String DELETE_PM = "/deletePaymentMethod";

	/**
	 * URL to handle Customer.
	 */
	public static final String CUSTOMER = "/customer";

	/**
	 * URL to handle Create Customer.
	 */
	public static final String CREATE_CUSTOMER = "/createCustomer";

}
