/*
 * Relies entirely on Base for the payment flow, supplying only its payment type configuration
 * through the constructor.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;

public class Giropayhandler extends Base {

	public Giropayhandler(PaymentTypeConfiuration paymentTypeConfiuration) {
		super(paymentTypeConfiuration);
	}

}
