package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import java.util.HashMap;

/**
 * The technical properties of a request of SAP Digital Payments, handed on unchanged (as a map of
 * whatever they hold) to the payment page and card services.
 */
public class TechnicalProperties extends HashMap<String, Object> {

	private static final long serialVersionUID = 4079263385306012479L;
}
