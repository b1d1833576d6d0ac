/*
 * Contract for handling a custom configuration request, returning the result as a map of string
 * fields.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;

import java.util.Map;

public interface ICustomConfiguration {

    Map<String, String> handleCustomConfigurationRequest(PaymentPageCustomRequest paymentPageCustomRequest);

}
