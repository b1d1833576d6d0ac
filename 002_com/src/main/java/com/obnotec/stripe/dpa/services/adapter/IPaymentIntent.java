/*
 * Declares the operations a payment method class offers against Stripe, covering payment intents,
 * refunds, charges and setup intents. Payment intent operations take their inputs as parameter
 * maps. create and createAndConfirmPI also take an authId, and update takes the intent id and
 * merchant key explicitly.
 */
package com.obnotec.stripe.dpa.services.adapter;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.common.logging.ILogger;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.stripe.model.PaymentIntent;
import com.stripe.model.Refund;
import com.stripe.model.SetupIntent;

import java.util.HashMap;
import java.util.Map;

public interface IPaymentIntent {

	/**
	 * Unlike the other payment intent calls, create takes no parameter map, so it builds the
	 * intent from state the implementation already holds.
	 */
	PaymentIntent create(String authId) throws PaymentIntentException, StripeException;

	PaymentIntent createAndConfirmPI(Map<String, Object> paymentMethodParamMap, String authId) throws StripeException;

	PaymentIntent confirm(Map<String, Object> paymentMethodParamMap) throws PaymentIntentException;

	PaymentIntent cancel(Map<String, Object> paymentMethodParamMap) throws PaymentIntentException;

	PaymentIntent capture(Map<String, Object> amountToBeCaptured) throws PaymentIntentException;

	PaymentIntent retrieve() throws PaymentIntentException, StripeException;

	/**
	 * Takes the intent id and merchant key as arguments, so it can be called without the state
	 * that other calls rely on.
	 */
	PaymentIntent update(Map<String, Object> paymentMethodParamMap, String paymentIntentId, String merchant_skey)
			throws StripeException;

	void setShippingDetails(Map<String, Object> paymentMethodParamMap);

	Refund refundPayment(Map<String, Object> refundParams);

	Charge retrieveCharge(String chargeId);

	/**
	 * Accepts a second map of mandatory parameters alongside the refund parameters.
	 */
	Refund refundPaymentByPI(HashMap<String, Object> refundParams, Map<String, Object> mandatoryMap);

	/**
	 * The setup intent methods receive a logger from the caller.
	 */
	SetupIntent createSetupIntent(Map<String, Object> setupIntentParams, ILogger logger) throws StripeException;

	SetupIntent updateSetupIntent(HashMap<String, Object> setupIntentParams, ILogger logger) throws StripeException;

	SetupIntent confirmSetupIntent(HashMap<String, Object> setupIntentParams, ILogger logger) throws StripeException;

}
