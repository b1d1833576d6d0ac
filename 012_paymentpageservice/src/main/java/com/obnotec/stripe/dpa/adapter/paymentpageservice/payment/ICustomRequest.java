/*
 * Contract for two custom request actions, creating a payment intent and retrieving its
 * information, each returning a string map.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;

import java.util.Map;

public interface ICustomRequest {

    Map<String, String> createPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest);

    Map<String, String> retrievePaymentIntentInformation(PaymentPageCustomRequest paymentPageCustomRequest);
}
