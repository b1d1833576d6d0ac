/*
 * Handles the payment method endpoints under /paymentconfiguration. Define and attach take a JSON
 * body; retrieve and delete take a request id, a type and a merchant as request parameters. Each
 * handler creates a logger tagged with the optional transactionId header and calls
 * PaymentMethodService. It then wraps the result or the caught failure in a ResultHolder, which
 * PaymentMethodResponseHandler turns into the HTTP response together with a payment method type
 * label. A success carries the Stripe PaymentMethod as output, and each failure a handler catches
 * is answered with 400 Bad Request. In retrieve and delete, Stripe errors are first flattened into
 * a JSON string through Gson.
 */
package com.obnotec.stripe.dpa.controllers;

import com.obnotec.stripe.dpa.SupportedEndPoints;
import com.obnotec.stripe.dpa.constants.PaymentMethodConstant;
import com.obnotec.stripe.dpa.core.ResponseBuilder;
import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeException;
import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeExceptionV2;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.pojo.ResultHolder;
import com.obnotec.stripe.dpa.services.PaymentMethodResponseHandler;
import com.obnotec.stripe.dpa.services.PaymentMethodService;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.google.gson.Gson;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentMethod;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.QueryParam;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class is used to handle all the incoming requests to the PaymentMethod flow.
 *   
 */
@RestController
@RequestMapping("/paymentconfiguration")
public class PaymentConfigurationController {

	/**
	 * createLoggerInstance passes these two names to the logger for every handler.
	 */
	private static final String MICROSERVICE_NAME = "PaymentConfigurationService";
	private static final String CONTRACT_NAME = SupportedEndPoints.PAYMENT_CONFIGURATION;

	/** The call name of the retrieve payment method request. */
	private static final String RETRIEVE_PM = "retrievePaymentMethodRequest";

	/** The call name of the delete payment method request. */
	private static final String DELETE_PM = "deletePaymentMethodRequest";

	@Autowired
	PaymentMethodService paymentMethodService;


	@Autowired
	PaymentMethodResponseHandler responseHandler;

	/**
	 * Turns the Stripe error wrapper objects into the JSON text carried by PaymentMethodException.
	 */
	@Autowired
	private Gson gson;


	@PostMapping(SupportedEndPoints.DEFINE_PM)
	public ResponseEntity<Map<String, Object>> definePaymentMethodRequest(
			@RequestHeader(required = false) String transactionId,
			@RequestBody HashMap<String, Object> paymentMethodMap)
					throws Exception {

		// The logger is initialized a second time, now with the lowercase service constant instead
		// of MICROSERVICE_NAME.
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, PaymentMethodConstant.PAYMENT_CONFIGURATION_SERVICE,
				SupportedEndPoints.PAYMENT_CONFIGURATION);
		// PaymentType is required in the body: if it is absent, toString throws
		// NullPointerException before the try block, so no 400 response is built.
		iLogger.info("Request :::" + paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString(),
				transactionId);
		try {

			// The service receives the type separately and the whole body map, including the type
			// entry.
			PaymentMethod paymentMethod = paymentMethodService
					.createPaymentMethod(
							paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString(),
							paymentMethodMap,
							iLogger);
			// A null result skips this branch and falls through to the generic INVALID_REQUEST
			// response after the try block.
			if (paymentMethod != null) {

				// Logs the full Stripe JSON of the created method at debug level.
				iLogger.debug("paymentIntentObject created : " + paymentMethod.getType(), transactionId,
						new JSONObject(paymentMethod.toJson()));

				// The type label comes from the created object, not from the request.
				return responseHandler
						.sendResponse(
								ResultHolder.builder().withResult(true).setOutput(paymentMethod).build(),
								paymentMethod.getType());
			}
		} catch (PaymentMethodException ie) {
			// The service's own PaymentMethodException is forwarded unchanged with its error code.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST).withException(ie).build(),
					paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString());
		} catch (InvalidRequestException ie) {
			// Only Stripe's InvalidRequestException is caught and wrapped as INVALID_REQUEST;
			// other StripeException subtypes propagate out of the method.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST).withException(
							new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST, ie))
					.build(),
					paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString());
		}
		// Reached only when the service returned null.
		return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
				.setHttpStatus(HttpStatus.BAD_REQUEST)
				.withException(
						new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
				.build(),
				paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString());
	}

	@PostMapping(SupportedEndPoints.ATTACH_PM)
	public ResponseEntity<Map<String, Object>> attachPaymentMethodRequest(
			@RequestHeader(required = false) String transactionId,
			@RequestBody HashMap<String, Object> paymentMethodMap)
					throws Exception {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, PaymentMethodConstant.PAYMENT_CONFIGURATION_SERVICE,
				SupportedEndPoints.PAYMENT_CONFIGURATION);
		iLogger.info("Request :::" + paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString(),
				transactionId);
		// Same flow as define, but this block catches only PaymentMethodException, so Stripe
		// exceptions leave the method.
		try {
			PaymentMethod paymentMethod = paymentMethodService
					.attachPaymentMethod(
							paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString(),
							paymentMethodMap,
							iLogger);
			if (paymentMethod != null) {

				iLogger.debug("paymentIntentObject created : " + paymentMethod.getType(), transactionId,
						new JSONObject(paymentMethod.toJson()));

				return responseHandler
						.sendResponse(
								ResultHolder.builder().withResult(true).setOutput(paymentMethod).build(),
								paymentMethod.getType());
			}
		} catch (PaymentMethodException ie) {
			// Rewraps the caught exception in a new PaymentMethodException that keeps its error
			// code, whereas define forwards it as is.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentMethodException(ie.getPaymentMethodErrorCode(), ie)).build(),
					paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString());
		}
		return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
				.setHttpStatus(HttpStatus.BAD_REQUEST)
				.withException(
						new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
				.build(),
				paymentMethodMap.get(PaymentMethodConstant.METHOD_TYPE).toString());
	}


	/**
	 * requestId is a required Spring parameter; PaymentMethodType and Merchant may arrive null and
	 * only Merchant is checked below.
	 */
	@GetMapping(SupportedEndPoints.RETRIEVE_PM)
	public ResponseEntity<Map<String, Object>> retrievePaymentMethodRequest(
			@RequestHeader(required = false) String transactionId, @RequestParam String requestId,
			@QueryParam("PaymentMethodType")
			String PaymentMethodType,
			@QueryParam(PaymentMethodConstant.MERCHANT)
			String Merchant)
					throws Exception {

		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.info(PaymentMethodConstant.RETRIEVE_PM_REQUEST, "retrievePaymentMethodRequest");

		// Rejects a missing merchant with INVALID_MERCHANT before any Stripe call is made.
		if(Merchant == null) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentMethodException(PaymentMethodErrorCode.INVALID_MERCHANT,
							ErrorMessage.INVALID_MERCHANT_MSG.format()))
					.build(),
					PaymentMethodType);
		}
		try {

			// requestId is passed as the id to look up, scoped to the given merchant.
			PaymentMethod paymentMethod = paymentMethodService.retrievePaymentMethod(requestId, PaymentMethodType,
					Merchant, iLogger);
			ResponseBuilder response = new ResponseBuilder();
			response.setStatus(PaymentMethodConstant.STATUS);
			Map<String, Object> responseMap = new HashMap<>();
			responseMap.put(PaymentMethodConstant.PAYMENT_METHOD, paymentMethod);
			response.setResponseMap(responseMap);
			iLogger.info(PaymentMethodConstant.RETRIEVE_PM_RESPONSE, "retrievePaymentMethodRequest");
			// The type label for a success is taken from the returned PaymentMethod.
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(true).setOutput(paymentMethod).build(),
							paymentMethod.getType());
		}

		catch (StripeException ex) {
			// getStripeError may be null, and then null is passed as the error JSON; Gson
			// serializes the wrapper into the exception message.
			CustomStripeExceptionV2 customStripeException = new CustomStripeExceptionV2(
					ex.getStripeError() != null ? ex.getStripeError().toJson() : null, ex.getMessage(),
					ex.getRequestId(), ex.getCode(), ex.getStatusCode());
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(false)
							.setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(
									new PaymentMethodException(PaymentMethodErrorCode.STRIPE_EXCEPTION,
											gson.toJson(customStripeException), ex))
							.build(),
							PaymentMethodType);
		} catch (PaymentMethodException ie) {
			// Service validation errors are forwarded unchanged with their own error code.
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(false)
							.setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(ie).build(),
							PaymentMethodType);
		}

	}


	@DeleteMapping(SupportedEndPoints.DELETE_PM)
	public ResponseEntity<Map<String, Object>> deletePaymentMethodRequest(
			@RequestHeader(required = false) String transactionId, @RequestParam String requestId,
			@QueryParam("PaymentMethodType")
			String PaymentMethodType,
			@QueryParam(PaymentMethodConstant.MERCHANT)
			String Merchant)
					throws Exception {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.info(PaymentMethodConstant.DELETE_PM_REQUEST, "deletePaymentMethodRequest");


		// Same merchant check as retrieve: a null merchant returns INVALID_MERCHANT and the
		// service is not called.
		if(Merchant == null) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentMethodException(PaymentMethodErrorCode.INVALID_MERCHANT,
							ErrorMessage.INVALID_MERCHANT_MSG.format()))
					.build(),
					PaymentMethodType);
		}
		try {

			// Mirrors retrieve but calls deletePaymentMethod; the response still carries the
			// returned PaymentMethod.
			PaymentMethod paymentMethod = paymentMethodService.deletePaymentMethod(requestId, PaymentMethodType,
					Merchant, iLogger);
			ResponseBuilder response = new ResponseBuilder();
			response.setStatus(PaymentMethodConstant.STATUS);
			Map<String, Object> responseMap = new HashMap<>();
			responseMap.put(PaymentMethodConstant.PAYMENT_METHOD, paymentMethod);
			response.setResponseMap(responseMap);
			iLogger.info(PaymentMethodConstant.DELETE_PM_RESPONSE, "deletePaymentMethodRequest");
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(true).setOutput(paymentMethod).build(),
							paymentMethod.getType());
		}

		catch (StripeException ex) {
			// Unlike retrieve, this path uses CustomStripeException and sets the Stripe error JSON
			// through a setter after construction; the JSON is null when Stripe returned no error
			// object.
			CustomStripeException customStripeException = new CustomStripeException(ex.getMessage(),
					ex.getRequestId(), ex.getCode(), ex.getStatusCode(), ex);
			customStripeException.setStripeErrorJson(ex.getStripeError() != null ? ex.getStripeError().toJson() : null);
			customStripeException.setStripeException(customStripeException);
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentMethodException(PaymentMethodErrorCode.STRIPE_EXCEPTION,
							gson.toJson(customStripeException), ex))
					.build(),
					PaymentMethodType);
		} catch (PaymentMethodException ie) {
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(false)
							.setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(ie).build(),
							PaymentMethodType);
		}

	}

	/**
	 * Creating an instance of ILogger Interface.
	 *
	 * @param transactionId the transaction id
	 * @return the ILogger
	 */
	private ILogger createLoggerInstance(String transactionId) {

		// Called at the start of every handler; transactionId may be null because the header is
		// optional, and the service and contract names come from this controller's constants.
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, MICROSERVICE_NAME, CONTRACT_NAME);
		return logger;
	}
}
