/*
 * Adds no behaviour of its own; every step of the payment comes from Base, configured by the given
 * payment type configuration.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;

/**
 * Apple pay
 * 
 */
public class ApplePayHandler extends Base {

	public ApplePayHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
		super(paymentTypeConfiuration);
	}

}
