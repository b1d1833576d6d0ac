/*
 * Collects the string keys and fixed texts that the controllers and services share: request body
 * keys, Stripe payment method type names and field names, response map keys, and log messages.
 * Keys are matched exactly, so their casing, which varies between constants, matters.
 */
package com.obnotec.stripe.dpa.constants;

public class PaymentMethodConstant {
	
	public static final String ID = "id";
	public static final String TYPE = "type";
	/**
	 * Key the controllers read from the request body to get the payment method type; it is
	 * capitalized, unlike the Stripe field names in this class.
	 */
	public static final String METHOD_TYPE = "PaymentType";
	public static final String EMAIL = "Email";
	public static final String NAME = "Name";
	public static final String COUNTRY = "Country";
	public static final String PHONE = "phone";
	public static final String CITY = "city";
	public static final String LINE1 = "line1";
	public static final String LINE2 = "line2";
	/**
	 * This camel-case key and the snake_case key on the next line are separate map keys and do not
	 * match each other.
	 */
	public static final String POSTALCODE = "postalCode";
	public static final String POSTAL_CODE = "postal_code";
	public static final String STATE = "state";
	public static final String EMPTY = "";
	public static final String BILLING_DETAILS = "billing_details";
	/**
	 * Response key under which CustomerController returns the new customer's id.
	 */
	public static final String CUSTOMER = "Customer";
	public static final String METADDATA = "metadata";
	public static final String CARD = "card";
	public static final String SOFORT = "sofort";
	public static final String AFTERPAY_CLEARPAY = "afterpay_clearpay";
	public static final String ALIPAY = "alipay";
	public static final String BANCONTACT = "bancontact";
	public static final String KLARNA = "klarna";
	public static final String IDEAL = "ideal";
	public static final String EPS = "eps";
	public static final String P24 = "p24";
	public static final String GIROPAY = "giropay";
	public static final String WECHAT_PAY = "wechat_pay";
	/**
	 * The constant names of the bank debit types differ from their values; for example, ACH holds
	 * us_bank_account.
	 */
	public static final String ACH = "us_bank_account";
	public static final String ACSS = "acss_debit";
	public static final String BACS = "bacs_debit";
	public static final String BECS = "au_becs_debit";
	public static final String SEPA = "sepa_debit";

	// CARD NUMBER
	public static final String CARD_NUMBER = "number";
	public static final String CARD_EXP_MONTH = "exp_month";
	public static final String CARD_EXP_YEAR = "exp_year";
	public static final String CARD_CVC = "cvc";

	public static final String PAYMENT_METHOD_ID = "paymentMethodId";
	/**
	 * Read from the createCustomer request body and used as the query parameter name for retrieve
	 * and delete.
	 */
	public static final String MERCHANT = "Merchant";
	/**
	 * Despite its name, this holds the text success; retrieve and delete set it as the status of
	 * their ResponseBuilder.
	 */
	public static final String STATUS = "success";
	/**
	 * Key under which retrieve and delete put the PaymentMethod into their response map.
	 */
	public static final String PAYMENT_METHOD = "PaymentMethod";
	public static final String ADDRESS = "Address";

	public static final String ERROR_CODE = "error_code";

	public static final String TIMESTAMP = "timestamp";
	public static final String MESSAGE = "message";

	/**
	 * Service name that define and attach pass to the logger together with the payment
	 * configuration path.
	 */
	public static final String PAYMENT_CONFIGURATION_SERVICE =
			"paymentconfigurationservice";

	/**
	 * Log texts written at the start and end of the retrieve handler; the delete pair below is
	 * used the same way by the delete handler.
	 */
	public static final String RETRIEVE_PM_REQUEST =
			"Request Received for Retrieve PaymentMethod";
	public static final String RETRIEVE_PM_RESPONSE =
			"Response for Retrieve PaymentMethod";
	public static final String DELETE_PM_REQUEST =
			"Request Received for Delete PaymentMethod";
	public static final String DELETE_PM_RESPONSE =
			"Response for Delete PaymentMethod";

	/**
	 * CustomerController reads this key from the request map to get the type label for its error
	 * responses.
	 */
	public static final String STRIPE_PAYMENT_METHOD = "payment_method";

	public static final String ACCOUNT_NUMBER = "account_number";

	public static final String ROUTING_NUMBER = "routing_number";
	public static final String ACCOUNT_HOLDER_TYPE = "account_holder_type";
	public static final String SORT_CODE = "sort_code";
	public static final String INSTITUTION_NUMBER = "institution_number";
	public static final String TRANSIT_NUMBER = "transit_number";
	public static final String BSB_NUMBER = "bsb_number";
	public static final String IBAN = "iban";
	public static final String PARAMETER_NAME = "PARAMETER_NAME";
	public static final String PAYPAL = "paypal";
	public static final String REQUEST_BY_PAYT_SRVC_PRVDR = "requestByPaytSrvcPrvdr";
	
	
}
