/*
 * Holds the request path fragments the controllers share. CS_V2 serves as a class-level base path
 * and AUTHORIZE_PAYMENT as a method-level suffix, so the authorization route resolves to
 * /card/v2/authorizepayment.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.controller;

public class SupportedEndPoints {
	
	public static final String STOREPAYMENTCARD = "/saveCardDetails";
	public static final String CANCELPAYMENTCARD = "/cancelCardDetails";
	public static final String CS = "/card/v1";
	public static final String READ_REGISTRATION_TOKEN = "/readregistrationtoken";
	public static final String CREATE_SETUP_INTENT = "/createsetupintent";
	public static final String UPDATE_SETUP_INTENT = "/updatesetupintent";
	/**
	 * Unlike the other constants, this value already carries a versioned prefix of its own.
	 */
	public static final String CORE_STOREPAYMENTCARD = "/core/v1/storePaymentCard";
	public static final String RETRIEVE_CARD = "/retrieve";
	public static final String DELETE_CARD = "/delete";
	public static final String AUTHORIZE_PAYMENT = "/authorizepayment";
	public static final String READ_APPROVAL_TOKEN = "/readapprovaltoken";
	public static final String CS_V2 = "/card/v2";
	public static final String PERSIST_DPA_SESSION_ID = "/persistdpasessionid";

}
