/*
 * Handles this payment type wholly through the inherited Base flow, only passing its payment type
 * configuration to the superclass.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;

public class AfterPayHandler extends Base {

	public AfterPayHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
		super(paymentTypeConfiuration);
	}

}
