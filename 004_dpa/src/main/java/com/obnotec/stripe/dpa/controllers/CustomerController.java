/*
 * Exposes a POST endpoint under /paymentconfiguration that creates a customer from a flat string
 * map through CustomerService. The request must carry a Merchant value, which is passed to the
 * service both inside the map and as a separate argument. On success the response is 200 with the
 * new customer id under the Customer key. A PaymentMethodException or a Stripe error becomes a 400
 * response built by PaymentMethodResponseHandler.
 */
package com.obnotec.stripe.dpa.controllers;

import com.obnotec.stripe.dpa.constants.PaymentMethodConstant;
import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeExceptionV2;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.pojo.ResultHolder;
import com.obnotec.stripe.dpa.services.CustomerService;
import com.obnotec.stripe.dpa.services.PaymentMethodResponseHandler;
import com.google.gson.Gson;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.Customer;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class is used to handle the incoming customer requests.
 * 
 */
@RestController
@RequestMapping("/paymentconfiguration")
public class CustomerController {

	/** The service. */
	@Autowired
	private CustomerService customerService;

	@Autowired
	PaymentMethodResponseHandler responseHandler;

	/**
	 * Serializes the Stripe error details into the message of the wrapping exception.
	 */
	@Autowired
	private Gson gson;

	@PostMapping("/createCustomer")
	public ResponseEntity<Map<String, Object>> createCustomer(
			@RequestBody HashMap<String, String> requestMap)
					throws InvalidRequestException, MissingMandatoryParamException {

		try {
			// A missing Merchant goes through the same PaymentMethodException handler as service
			// errors, so the client gets a 400; an empty string passes this check.
			if(requestMap.get(PaymentMethodConstant.MERCHANT) == null) {
				throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_MERCHANT,
						ErrorMessage.INVALID_MERCHANT_MSG.format());
			}
			Customer customer = customerService.createCustomer(requestMap,requestMap.get(PaymentMethodConstant.MERCHANT));
			HashMap<String, Object> response = new HashMap<>();
			// A null customer from the service yields 400 with an empty body and no error message.
			if (customer != null) {
				System.out.println("customer created : " + customer.getName());
				response.put(PaymentMethodConstant.CUSTOMER, customer.getId());
				return new ResponseEntity<Map<String, Object>>(response, HttpStatus.OK);
			}
			return new ResponseEntity<Map<String, Object>>(response, HttpStatus.BAD_REQUEST);

		} catch (PaymentMethodException pe) {
			// The type label comes from the payment_method entry and is null when the request has
			// none.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST).withException(pe).build(),
					requestMap.get(PaymentMethodConstant.STRIPE_PAYMENT_METHOD));
		} catch (StripeException ex) {
			// getStripeError can be null, and then null is passed as the error JSON; Gson then
			// writes the whole object as the message of the wrapping exception.
			CustomStripeExceptionV2 customStripeException = new CustomStripeExceptionV2(
					ex.getStripeError() != null ? ex.getStripeError().toJson() : null, ex.getMessage(),
					ex.getRequestId(), ex.getCode(), ex.getStatusCode());
			return responseHandler
					.sendResponse(
							ResultHolder.builder().withResult(false)
							.setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentMethodException(PaymentMethodErrorCode.STRIPE_EXCEPTION,
									gson.toJson(customStripeException), ex))
							.build(),
									requestMap.get(PaymentMethodConstant.STRIPE_PAYMENT_METHOD));
		}

	}
}
