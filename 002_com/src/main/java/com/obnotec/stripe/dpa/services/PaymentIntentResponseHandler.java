/*
 * Turns the outcome of a payment intent operation, held in a ResultHolder, into an HTTP response
 * whose body is a map. On success it copies the intent's id, status, creation time and first
 * payment method type into the map. It adds a client secret and redirect or QR image URL depending
 * on that type and on any next action. On failure it builds an error body with code, HTTP status,
 * timestamp and message, using the holder's own status. The class keeps no state between calls.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.pojo.ResultHolder;
import com.google.gson.Gson;
import com.stripe.model.PaymentIntent;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class PaymentIntentResponseHandler {

	private static final String ERROR_CODE = "error_code";
	private static final String STATUS = "status";
	private static final String TIMESTAMP = "timestamp";
	private static final String MESSAGE = "message";
	private static final String ClIENTSECRET="ClientSecret";
	/**
	 * Payment method types whose successful response always carries the client secret, checked
	 * against the intent's first type.
	 */
	private static final List<String> paymentmethodlist = Arrays.asList("card","us_bank_account","acss_debit","bacs_debit","au_becs_debit","sepa_debit");

	/**
	 * Success is decided only by isValid(), and the success branch reads the output Optional with
	 * get(), so a valid holder must carry a PaymentIntent. authId is used only to word the
	 * fallback error message.
	 */
	public ResponseEntity<Map<String, Object>> sendResponse(ResultHolder validationResult, String authId) {
		if (validationResult.isValid()) {
			Map<String, Object> outputmap = new HashMap<>();
			outputmap.put("PaymentIntentId", validationResult.getOutput().get().getId());
			outputmap.put("status", validationResult.getOutput().get().getStatus());
			outputmap.put("payment_intent_creation_datetime", validationResult.getOutput().get().getCreated());
			// Only the first entry of getPaymentMethodTypes() is checked, so the list must hold at
			// least one type; an intent of type "card" gets ClientSecret here, while "alipay" does
			// not.
			if(paymentmethodlist.contains(validationResult.getOutput().get().getPaymentMethodTypes().get(0))) {
			outputmap.put("ClientSecret",validationResult.getOutput().get().getClientSecret());
			}
			// A URL is added only when Stripe returned a next action. Alipay and WeChat Pay are
			// matched by type name before the generic redirect, since their URLs sit in different
			// next-action objects.
			if (validationResult.getOutput().get().getNextAction() != null) {
				if (validationResult.getOutput().get().getPaymentMethodTypes().get(0).equalsIgnoreCase("alipay")) {
					outputmap.put("url",
							validationResult.getOutput().get().getNextAction().getAlipayHandleRedirect().getUrl());
				} else if (validationResult.getOutput().get().getPaymentMethodTypes().get(0)
						.equalsIgnoreCase("wechat_pay")) {
					outputmap.put("url",
							validationResult.getOutput().get().getNextAction().getWechatPayDisplayQrCode().getImageUrlSvg());
					// WeChat Pay is not in paymentmethodlist, so its client secret is added only
					// here, when a QR code next action exists.
					outputmap.put(ClIENTSECRET,
							validationResult.getOutput().get().getClientSecret());
				} else if (validationResult.getOutput().get().getNextAction().getRedirectToUrl() != null) {
					outputmap.put("url",
							validationResult.getOutput().get().getNextAction().getRedirectToUrl().getUrl());
				}

			}
			outputmap.put(TIMESTAMP, Instant.now().toString());
			outputmap.put("PaymentMethod", validationResult.getOutput().get().getPaymentMethodTypes().get(0));
			return ResponseEntity.status(HttpStatus.OK).body(outputmap);
		} else {
			// If the holder has no exception, an INTERNAL_ERROR exception is built with the
			// request message formatted with authId, so the error body always has a code and
			// message.
			Map<String, Object> errorJson = createErrorBody(validationResult.getException()
					.orElse(new PaymentIntentException(PaymentIntentErrorCode.INTERNAL_ERROR,
							ErrorMessage.INVALID_REQUEST_MSG.format(authId))),
					validationResult.httpStatus());
			return ResponseEntity.status(validationResult.httpStatus()).body(errorJson);
		}
	}


	/**
	 * The status in the body is the numeric code of the given HttpStatus, so it matches the status
	 * of the response built in sendResponse.
	 */
	private Map<String, Object> createErrorBody(PaymentIntentException exception, HttpStatus httpStatus) {
		Map<String, Object> exceptionMessage = new HashMap<>();
		exceptionMessage.put(ERROR_CODE, exception.getPaymentIntentErrorCode());
		exceptionMessage.put(STATUS, httpStatus.value());
		exceptionMessage.put(TIMESTAMP, Instant.now().toString());
		// When the message text equals the STRIPE_EXCEPTION code's text, Gson parses it into a
		// map; otherwise the raw string is stored under "message".
		if (exception.getMessage().equalsIgnoreCase(PaymentIntentErrorCode.STRIPE_EXCEPTION.toString())) {
			exceptionMessage.put(MESSAGE, new Gson().fromJson(exception.getMessage(), Map.class));
		} else {
			exceptionMessage.put(MESSAGE, exception.getMessage());
		}
		return exceptionMessage;
	}
}
