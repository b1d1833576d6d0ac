/*
 * Exposes HTTP endpoints under /paymentintent that create, confirm, attach, cancel, capture and
 * retrieve Stripe PaymentIntents, retrieve charges, issue refunds, and create, update or confirm
 * SetupIntents. Each handler builds a per-request ILogger from the optional transactionId header,
 * checks required ids where it needs them, and hands the Stripe work to the injected
 * PaymentIntentService. A successful result is either wrapped in a ResultHolder and passed to
 * PaymentIntentResponseHandler, or copied field by field into a HashMap and returned with 200 OK.
 * Failures are wrapped in a PaymentIntentException that carries an error code and an HTTP status,
 * and go through the same response handler. A null result from the service falls through to a
 * final BAD_REQUEST response. The controller keeps no request data in fields, only the injected
 * collaborators.
 */
package com.obnotec.stripe.dpa.controllers;

import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeExceptionV2;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentMessages;
import com.obnotec.stripe.dpa.pojo.ResultHolder;
import com.obnotec.stripe.dpa.services.PaymentIntentResponseHandler;
import com.obnotec.stripe.dpa.services.PaymentIntentService;
import com.obnotec.stripe.dpa.util.CurrencyConverter;
import com.obnotec.stripe.dpa.util.ValidateInputFieldsHelper;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.google.gson.Gson;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.stripe.model.ChargeCollection;
import com.stripe.model.PaymentIntent;
import com.stripe.model.Refund;
import com.stripe.model.SetupIntent;
import com.stripe.net.RequestOptions;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.QueryParam;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint has the same shape. It logs the request, validates, and calls the service inside
 * a try. It maps a non-null result, turns caught exceptions into a failed ResultHolder, and ends
 * with a BAD_REQUEST fallback that is reached when the service returns null without throwing.
 */
@RestController

@RequestMapping(value = "/paymentintent")

/**
 *         Purpose
 *         -------------------------------------------------------------
 *         This Class is used to handle all the exceptions and validate inbound
 *         requests and forward the request parameters to appropriate
 *         function.
 */

public class PaymentServiceController {

	/**
	 * Service name passed to every logger initialization, both in createLoggerInstance and in each
	 * endpoint's own initialize call.
	 */
	private static final String MICROSERVICE_NAME = "PaymentService";
	/**
	 * Contract name used only by createLoggerInstance; the endpoints then call initialize again
	 * with their own path string.
	 */
	private static final String CONTRACT_NAME = "/PaymentIntent";

	/**
	 * Tag passed as the second argument of the log calls in createSetupIntent; the next two
	 * constants play the same role for updateSetupIntent and confirmSetupIntent.
	 */
	private static final String SETUP_INTENT_METHOD ="setUpIntent";
	private static final String UPDATE_SETUP_INTENT ="updateSetupIntent";
	private static final String CONFIRM_SI ="confirmSetupIntent";

	/**
	 * Performs the Stripe calls; every endpoint delegates to it and only shapes what it returns or
	 * throws.
	 */
	@Autowired
	PaymentIntentService paymentIntentService;

	/**
	 * Turns a ResultHolder plus a string second argument into the ResponseEntity, for pass-through
	 * successes and for every failure path in this controller.
	 */
	@Autowired
	PaymentIntentResponseHandler responseHandler;

	/**
	 * Injected Gson used only to serialise CustomStripeExceptionV2 in the retrieve endpoint; the
	 * debug log calls create their own new Gson instances instead.
	 */
	@Autowired
	private Gson gson;
	/**
	 * @param transactionId
	 * @param requestMap    - paymentIntentRequest map
	 * @return - paymentid
	 * @throws InvalidRequestException
	 * @throws PaymentIntentException
	 * @throws StripeException
	 */
	@PostMapping(value = "/definePaymentIntent")
	public ResponseEntity<Map<String,Object>> createPaymentIntentRequest(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> requestMap)
				throws InvalidRequestException, PaymentIntentException, StripeException {
		// The logger is built per request from the optional transactionId header, which arrives as
		// null when the header is missing.
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/definePaymentIntent");
		iLogger.traceEntry(transactionId);
		iLogger.info("Started PaymentIntentRequest process ", "/definePaymentIntent");
		iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format("/definePaymentIntent"),
				"CreatePaymentIntentMethod");

		PaymentIntent paymentIntentObject = null;
		// The service can either throw or return null, and each outcome leads to a different
		// response below.
		try {
			paymentIntentObject = paymentIntentService.createPaymentIntent(requestMap, iLogger);

			// A non-null intent goes back unchanged inside a successful ResultHolder, with its
			// payment method id as the handler's second argument.
			if (paymentIntentObject != null) {
				iLogger.debug(PaymentIntentMessages.SUCCESS_PI_CREATED.format(paymentIntentObject.getId()),
						"CreatePaymentIntentMethod", new JSONObject(new Gson().toJson(paymentIntentObject)));
				return responseHandler.sendResponse(ResultHolder.builder().withResult(true)
						.setOutput(paymentIntentObject).build(), paymentIntentObject.getPaymentMethod());
			}

		} catch (PaymentIntentException pe) {
			// A PaymentIntentException from the service keeps its own error code but is rewrapped
			// and answered with 409 CONFLICT. Every failure path here calls toString on the
			// request's PaymentType entry, so that entry must be present.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.CONFLICT)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe)).build(),
					requestMap.get("PaymentType").toString());
		} catch (InvalidRequestException | MissingMandatoryParamException ie) {
			// Stripe request errors and missing mandatory parameters are both reported as
			// INVALID_REQUEST with 409 CONFLICT.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.CONFLICT)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					requestMap.get("PaymentType").toString());
		}

		// Reached only when createPaymentIntent returned null without throwing, and answered with
		// 400 BAD_REQUEST.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				requestMap.get("PaymentType").toString());
	}

	/**
	 * @param transactionId
	 * @param HashMap       requestMap - to initialize the payment
	 * @return - result payload
	 * @throws InvalidRequestException
	 * @throws PaymentIntentException
	 * @throws StripeException
	 */
	@PostMapping(value = "/createAndConfirmPaymentIntent")
	public ResponseEntity<Map<String,Object>> createAndConfirmPaymentIntent(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> requestMap)
				throws InvalidRequestException, PaymentIntentException, StripeException {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/definePaymentIntent");
		iLogger.traceEntry(transactionId);
		iLogger.info("Started PaymentIntentRequest process ", "/definePaymentIntent");
		iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format("/definePaymentIntent"),
				"CreatePaymentIntentMethod");

		PaymentIntent paymentIntentObject = null;
		try {
			// The service both creates and confirms the intent, so the returned object may already
			// carry a charge.
			paymentIntentObject = paymentIntentService.createAndConfirmPaymentIntent(requestMap, iLogger);

			if (paymentIntentObject != null) {
				iLogger.debug(PaymentIntentMessages.SUCCESS_PI_CREATED.format(paymentIntentObject.getId()),
						"CreatePaymentIntentMethod", new JSONObject(new Gson().toJson(paymentIntentObject)));
				iLogger.debug(PaymentIntentMessages.CHARGE_REQUEST.format(), "ChargeRequest",
						new JSONObject(new Gson().toJson(paymentIntentObject)));

				// Unlike definePaymentIntent, a success here bypasses the response handler and
				// returns a flat map built from the intent.
				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("PaymentIntentId", paymentIntentObject.getId());
				// Only the first listed payment method type is reported; the type list must be
				// non-empty or get(0) throws.
				responseMap.put("PaymentMethod", paymentIntentObject.getPaymentMethodTypes().get(0));
				responseMap.put("status", paymentIntentObject.getStatus());
				// timestamp is the server's time when the response is built, as an ISO-8601 string
				// from Instant, while the creation fields carry Stripe's epoch seconds from
				// getCreated.
				responseMap.put("timestamp", Instant.now().toString());
				responseMap.put("payment_intent_creation_datetime", paymentIntentObject.getCreated());
				// Stripe's request id from the last HTTP response, so the call can be matched to
				// the provider's own records.
				responseMap.put("requestByPaytSrvcPrvdr", paymentIntentObject.getLastResponse().requestId());
				// Charge fields are added only when the charge collection exists and is non-empty;
				// otherwise ChargeId and charge_creation_datetime are absent from the map.
				if (paymentIntentObject.getCharges() != null && !paymentIntentObject.getCharges().getData().isEmpty()) {

					ChargeCollection chargeList = paymentIntentObject.getCharges();
					Charge charge = chargeList.getData().get(0);
					responseMap.put("ChargeId", charge.getId());
					responseMap.put("charge_creation_datetime", charge.getCreated());
				}
				return ResponseEntity.ok(responseMap);

			}

		} catch (PaymentIntentException pe) {
			// Unlike definePaymentIntent, the service's exception is passed on as it is and
			// answered with 400 BAD_REQUEST instead of being rewrapped with 409.
			return responseHandler
					.sendResponse(ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(pe).build(), requestMap.get("PaymentType").toString());
		} catch (InvalidRequestException | MissingMandatoryParamException ie) {
			// Stripe request errors and missing parameters still map to 409 CONFLICT with
			// INVALID_REQUEST, as in definePaymentIntent.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.CONFLICT)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					requestMap.get("PaymentType").toString());
		}

		// Fallback for a null result from createAndConfirmPaymentIntent, reported as a generic
		// invalid request.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				requestMap.get("PaymentType").toString());
	}

	/**
	 * @param transactionId
	 * @param HashMap       -PaymentIntentMap
	 * @return - cancel PaymentIntent Request
	 * @throws PaymentIntentException
	 * @throws MissingMandatoryParamException
	 * @throws StripeException
	 */
	@PostMapping(value = "/cancelPaymentIntent")
	public ResponseEntity<Map<String,Object>> cancelPaymentIntentRequest(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> paymentIntentMap)
				throws PaymentIntentException, MissingMandatoryParamException, StripeException {

		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/retrievePaymentIntent");
		iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format("PaymentIntentId"), "CancelPaymentIntentMethod");

		// A missing PaymentIntentId is rejected before any Stripe call; because there is no id,
		// the error message itself is the handler's second argument.
		if (paymentIntentMap.get("PaymentIntentId") == null) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
									ErrorMessage.INVALID_PI_ID_MSG))
							.build(),
					ErrorMessage.INVALID_PI_ID_MSG.toString());
		}

		// Validation runs outside the try, so whatever validatePaymentIntentId throws leaves the
		// method through its throws clause instead of becoming a ResultHolder failure.
		ValidateInputFieldsHelper.validatePaymentIntentId(paymentIntentMap.get("PaymentIntentId").toString(), iLogger,
				"CancelPaymentIntentMethod");

		try {

			// The whole request map goes to the service together with the extracted id, so the
			// other body entries reach the cancel call.
			PaymentIntent paymentIntentObject = paymentIntentService.cancelPaymentIntent(paymentIntentMap,
					paymentIntentMap.get("PaymentIntentId").toString());

			if (paymentIntentObject != null) {
				return responseHandler.sendResponse(ResultHolder.builder().withResult(true)
						.setOutput(paymentIntentObject).build(), paymentIntentObject.getPaymentMethod());
			}
		} catch (PaymentIntentException pe) {

			// The rewrap keeps the service's error code and message, attaches the original as the
			// cause, and answers 400.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), paymentIntentMap.get("PaymentIntentId").toString());
		}
		// Reached when cancelPaymentIntent returns null; reported with the invalid-id message and
		// the requested id.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_PI_ID_MSG))
						.build(),
				paymentIntentMap.get("PaymentIntentId").toString());

	}

	/**
	 *
	 * @param transactionId
	 * @param requestMap
	 * @return attachPaymenetIntent
	 * @throws InvalidRequestException
	 * @throws PaymentIntentException
	 * @throws StripeException
	 * @throws MissingMandatoryParamException
	 */
	@PostMapping(value = "/attachPaymentMethod")
	public ResponseEntity<Map<String,Object>> attachPaymenetIntentRequest(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> requestMap)
				throws InvalidRequestException, PaymentIntentException, StripeException, MissingMandatoryParamException {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/attachPaymentMethod");
		iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format("payment_intent"),
				"updatePaymentIntentWithPaymentMethod");

		// Validation sits inside this try and the catch takes any Exception, so validator failures
		// and Stripe errors alike become INVALID_REQUEST with 400.
		try {
			ValidateInputFieldsHelper.validatePaymentIntentId(requestMap.get("PaymentIntentId").toString(), iLogger,
					"updatePaymentIntentWithPaymentMethod");

			// The service receives only the map, not the id extracted above.
			PaymentIntent paymentIntentObject = paymentIntentService.attachPaymentIntent(requestMap);
			if (paymentIntentObject != null) {
				iLogger.debug(PaymentIntentMessages.SUCCESS_PI_UPDATED.format(paymentIntentObject.getId()),
						"updatePaymentIntentWithPaymentMethod", new JSONObject(new Gson().toJson(paymentIntentObject)));

				// A successful attach goes back through the response handler with the updated
				// intent's payment method id.
				return responseHandler.sendResponse(ResultHolder.builder().withResult(true)
						.setOutput(paymentIntentObject).build(), paymentIntentObject.getPaymentMethod());
			}
		} catch (Exception ie) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					requestMap.get("PaymentIntentId").toString());
		}

		// Fallback for a null result from attachPaymentIntent.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				requestMap.get("PaymentIntentId").toString());
	}

	/**
	 * @apiNote Used to retrieve full PI details using paymentIntentId provided by
	 *          STRIPE.
	 * @param transactionId
	 * @param paymentIntentId
	 * @return JSON response with PI details
	 * @throws InvalidRequestException
	 * @throws PaymentIntentException
	 * @throws StripeException
	 * @throws MissingMandatoryParamException
	 */
	@GetMapping(value = "/retrievePaymentIntent")
	public ResponseEntity<Map<String,Object>> retrievePaymenetIntentRequest(@RequestHeader(required = false) String transactionId,
		@QueryParam("paymentIntentId") String paymentIntentId,
		@QueryParam("Merchant") String Merchant,
		@QueryParam("completePI") String completePI)
				throws InvalidRequestException, PaymentIntentException, StripeException, MissingMandatoryParamException {

		// Logger creation is inside the try here, so every step, including validation and building
		// the response map, is covered by the three catch blocks below.
		try {
			ILogger iLogger = createLoggerInstance(transactionId);
			iLogger.initialize(transactionId, MICROSERVICE_NAME, "/retrievePaymentIntent");
			iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format(paymentIntentId), "RetrievePaymentIntentMethod");

			ValidateInputFieldsHelper.validatePaymentIntentId(paymentIntentId, iLogger, "RetrievePaymentIntentMethod");
			// Merchant is passed to the service and is later used as the API key when paging
			// charges, so it has to work for the account that owns the intent.
			PaymentIntent paymentIntentObject = paymentIntentService.retrievePaymentIntent(paymentIntentId, Merchant, iLogger);

			if (paymentIntentObject != null) {
				// Setting Response object details.
				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("payment_method", paymentIntentObject.getPaymentMethod());
				responseMap.put("PaymentType", paymentIntentObject.getPaymentMethodTypes());
				responseMap.put("status", paymentIntentObject.getStatus());
				// Stripe reports amounts in the currency's smallest unit. Both amount and
				// amount_capturable go through CurrencyConverter with the intent's currency before
				// they are returned.
				responseMap.put("amount",
						CurrencyConverter.convertToDPAmount(paymentIntentObject.getAmount(), paymentIntentObject.getCurrency()));
				responseMap.put("amount_capturable",
						CurrencyConverter.convertToDPAmount(paymentIntentObject.getAmountCapturable(), paymentIntentObject.getCurrency()));
				// getCharges must be non-null here. Only the first charge's risk level is
				// reported, and only when that charge has an outcome.
				List<Charge> listOfCharges = paymentIntentObject.getCharges().getData();
				if (!listOfCharges.isEmpty()) {
					Charge chargeObject = listOfCharges.get(0);
					if (chargeObject.getOutcome() != null) {
						responseMap.put("riskLevel", chargeObject.getOutcome().getRiskLevel());
					}
				}
				responseMap.put("currency", paymentIntentObject.getCurrency());
				responseMap.put("capture_method", paymentIntentObject.getCaptureMethod());
				responseMap.put("payment_intent_creation_datetime", paymentIntentObject.getCreated());
				iLogger.debug(PaymentIntentMessages.RETRIEVED_PI_SUCCESSFULLY.format(paymentIntentId),
						"RetrievePaymentIntentMethod", new JSONObject(new Gson().toJson(paymentIntentObject)));

				// Here ChargeId is a list of every charge id, unlike the single id returned by the
				// create-and-confirm and capture endpoints.
				responseMap.put("ChargeId", getChargeIdList(paymentIntentObject, Merchant));
				responseMap.put("requestByPaytSrvcPrvdr", paymentIntentObject.getLastResponse().requestId());
				responseMap.put("customer", paymentIntentObject.getCustomer());
				// complete_pi is added only when completePI equals "true" ignoring case. For
				// example, "TRUE" adds the full intent JSON, while null, "yes" or "1" leave it
				// out.
				if(!Objects.isNull(completePI) && completePI.equalsIgnoreCase(Boolean.TRUE.toString())) {
					responseMap.put("complete_pi", paymentIntentObject.toJson());
				}

				// Last payment error sent in the response - To help clients use the error object to identify error.
				responseMap.put("last_payment_error", paymentIntentObject.getLastPaymentError());
				return ResponseEntity.ok(responseMap); // Sending the response.
			}
		}  catch (StripeException ex) {
			// Stripe's error object is serialised to JSON when present and left null otherwise. It
			// is combined with the message, request id, code and HTTP status, so clients receive
			// the provider's details.
			CustomStripeExceptionV2 customStripeException = new CustomStripeExceptionV2(ex.getStripeError() != null ? ex.getStripeError().toJson() : null,
					ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode());

			// The serialised CustomStripeExceptionV2 becomes the message of a STRIPE_EXCEPTION
			// error, answered with 400.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,
									gson.toJson(customStripeException), ex))
							.build(),
					paymentIntentId);
		} catch (PaymentIntentException pie) {
			// The rewrap keeps the service's error code and message, with the original as the
			// cause.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST).withException(
							new PaymentIntentException(pie.getPaymentIntentErrorCode(), pie.getMessage(), pie))
							.build(),
					paymentIntentId);
		} catch (Exception ie) {
			// Any other exception, such as a runtime failure while the response map is built, is
			// reported as INVALID_REQUEST with the cause attached.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					paymentIntentId);
		}
		// Reached when the service returned null; the requested id is formatted into the message.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format(paymentIntentId)))
						.build(),
				paymentIntentId);

	}

	/**
	 * Returns the ids of every charge on the intent, fetching further pages from Stripe when the
	 * embedded list is only a first page.
	 */
	private List<String> getChargeIdList(PaymentIntent paymentIntentObject, String merchant) {

		List<String> listOfChargeIds = new LinkedList<String>();
		// The embedded charge list holds at most one page, so this first loop can miss charges
		// when more exist.
		List<Charge> listOfCharges = paymentIntentObject.getCharges().getData();

		for (Charge charge : listOfCharges) {
			listOfChargeIds.add(charge.getId());
		}

		// When more charges exist, the first-page ids are discarded because autoPagingIterable
		// starts again from the current page and would otherwise add them twice. For example, with
		// 10 embedded charges out of 25, the result holds 25 ids, not 35.
		if (paymentIntentObject.getCharges().getHasMore()) {
			listOfChargeIds.clear();

			// Each further page is requested with the merchant value as the API key and no extra
			// parameters.
			for (Charge charge : paymentIntentObject.getCharges().autoPagingIterable(new HashMap<>(),
					RequestOptions.builder().setApiKey(merchant).build())) {
				listOfChargeIds.add(charge.getId());
			}
		}
		return listOfChargeIds;

	}

	/**
	 * @param transactionId
	 * @param HashMap       -PaymentIntentMap
	 * @return - confirm PaymentIntent Request
	 * @throws PaymentIntentException
	 * @throws MissingMandatoryParamException
	 * @throws StripeException
	 */
	@PostMapping(value = "/confirmPaymentIntent")
	public ResponseEntity<Map<String,Object>> confirmPaymentIntentRequest(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> paymentIntentMap)
				throws PaymentIntentException, MissingMandatoryParamException, StripeException {

		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/retrievePaymentIntent");
		iLogger.info(PaymentIntentMessages.REQUEST_RECEIVED.format("PaymentIntentId"), "ConfirmPaymentIntentMethod");

		// A missing PaymentIntentId is rejected before validation or any Stripe call, as in the
		// cancel endpoint.
		if (paymentIntentMap.get("PaymentIntentId") == null) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
									ErrorMessage.INVALID_PI_ID_MSG))
							.build(),
					ErrorMessage.INVALID_PI_ID_MSG.toString());
		}

		// As in cancel, validation is outside the try, so its exceptions leave the method through
		// the throws clause.
		ValidateInputFieldsHelper.validatePaymentIntentId(paymentIntentMap.get("PaymentIntentId").toString(), iLogger,
				"ConfirmPaymentIntentMethod");

		try {

			// The whole map goes to the service along with the extracted id.
			PaymentIntent paymentIntentObject = paymentIntentService.confirmPaymentIntent(paymentIntentMap,
					paymentIntentMap.get("PaymentIntentId").toString());
			if (paymentIntentObject != null) {
				return responseHandler.sendResponse(ResultHolder.builder().withResult(true)
						.setOutput(paymentIntentObject).build(), paymentIntentObject.getPaymentMethod());
			}

		} catch (PaymentIntentException pe) {

			// The rewrap keeps the service's error code and message and answers 400.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), paymentIntentMap.get("PaymentIntentId").toString());
		}

		// Fallback for a null result from confirmPaymentIntent, reported with the invalid-id
		// message.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_PI_ID_MSG))
						.build(),
				paymentIntentMap.get("PaymentIntentId").toString());

	}

	/**
	 * Captures an intent through the service and answers a success with a flat map instead of
	 * going through the response handler.
	 */
	@PostMapping(value = "/capturePaymentIntent")
	public ResponseEntity<Map<String,Object>> capturePaymentIntentRequest(
			@RequestHeader(required = false) String transactionId, @RequestBody HashMap<String, Object> paymentIntentMap)
			throws PaymentIntentException, MissingMandatoryParamException, StripeException {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/capturePaymentIntent");
		iLogger.info(PaymentIntentMessages.CHARGE_REQUEST.format(), "ChargeRequest");
		PaymentIntent paymentIntentObject = null;

		// A missing id is logged as a failure and rejected before validation.
		if (paymentIntentMap.get("PaymentIntentId") == null) {
			iLogger.info(PaymentIntentMessages.FAILURE_MSG.format("PaymentIntentId"), "ChargeRequest");
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
									ErrorMessage.INVALID_PI_ID_MSG))
							.build(),
					ErrorMessage.INVALID_PI_ID_MSG.toString());
		}
		try {
			// Unlike cancel and confirm, validation is inside the try here, so a
			// PaymentIntentException or MissingMandatoryParamException it raises becomes a 400
			// response.
			ValidateInputFieldsHelper.validatePaymentIntentId(paymentIntentMap.get("PaymentIntentId").toString(),
					iLogger, "ChargeRequest");
			paymentIntentObject = paymentIntentService.capturePaymentIntent(paymentIntentMap,
					paymentIntentMap.get("PaymentIntentId").toString());
		} catch (PaymentIntentException pe) {
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), paymentIntentMap.get("PaymentIntentId").toString());
		} catch (MissingMandatoryParamException ie) {
			// The literal string ChargeId is passed as the handler's second argument for a
			// missing-parameter failure.
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					"ChargeId");
		}

		// A success builds the same core fields as the create-and-confirm endpoint, but without
		// the intent creation time or Stripe's request id.
		if (paymentIntentObject != null) {
			iLogger.debug(PaymentIntentMessages.CHARGE_REQUEST.format(), "ChargeRequest",
					new JSONObject(new Gson().toJson(paymentIntentObject)));

			Map<String, Object> responseMap = new HashMap<>();
			responseMap.put("PaymentIntentId", paymentIntentObject.getId());
			responseMap.put("PaymentMethod", paymentIntentObject.getPaymentMethodTypes().get(0));
			responseMap.put("status", paymentIntentObject.getStatus());
			responseMap.put("timestamp", Instant.now().toString());
			// Only a null collection is checked here; the first charge is then read directly from
			// its data list.
			if (paymentIntentObject.getCharges() != null) {

				ChargeCollection chargeList = paymentIntentObject.getCharges();
				Charge charge = chargeList.getData().get(0);
				responseMap.put("ChargeId", charge.getId());
				responseMap.put("charge_creation_datetime", charge.getCreated());
			}
			return ResponseEntity.ok(responseMap);
		}

		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				paymentIntentMap.get("PaymentIntentId").toString());

	}

	/**
	 * Retrieves one charge by id, with the Merchant value passed on to the service.
	 */
	@GetMapping(value = "/retrieveCharge")
	public ResponseEntity<Map<String,Object>> chargeRequest(@RequestHeader(required = false) String transactionId,
		@QueryParam("ChargeId") String ChargeId,
		@QueryParam("Merchant") String Merchant)

				throws PaymentIntentException, MissingMandatoryParamException, StripeException {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/retrieveCharge");
		iLogger.info(PaymentIntentMessages.RETRIEVE_CHARGE_CALL.format(ChargeId), "RtrieveChargeMethod");
		Charge chargeObject = null;

		// A null ChargeId is rejected with INVALID_CHARGE_ID before validation or any Stripe call.
		if (ChargeId == null) {
			iLogger.info(PaymentIntentMessages.FAILURE_MSG.format(ChargeId), "RtrieveChargeMethod");
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)

							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_CHARGE_ID,
									ErrorMessage.INVALID_CHARGE_ID_MSG))
							.build(),

					ErrorMessage.INVALID_CHARGE_ID_MSG.toString());
		}
		try {

			// The id format is checked before the service call; exceptions from both the validator
			// and the service are handled below.
			ValidateInputFieldsHelper.validateChargeId(ChargeId,iLogger,"RtrieveChargeMethod");
			chargeObject = paymentIntentService.retrieveCharge(ChargeId, Merchant, iLogger);

		} catch (PaymentIntentException pe) {
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), ChargeId);
		} catch (MissingMandatoryParamException ie) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					"ChargeId");
		}

		if (chargeObject != null) {
			Map<String, Object> responseMap = new HashMap<>();
			responseMap.put("currency", chargeObject.getCurrency());
			// The charge amount is converted with the charge's own currency, as the intent amounts
			// are in the retrieve endpoint.
			responseMap.put("amount",
					CurrencyConverter.convertToDPAmount(chargeObject.getAmount(), chargeObject.getCurrency()));
			responseMap.put("status", chargeObject.getStatus());
			responseMap.put("ChargeId", chargeObject.getId());
			// riskLevel is present only when Stripe returned an outcome for the charge.
			if (chargeObject.getOutcome() != null) {
				responseMap.put("riskLevel", chargeObject.getOutcome().getRiskLevel());
			}
			// The single type is wrapped in a list, so PaymentType has the same list shape as in
			// the intent retrieve endpoint, where it comes from getPaymentMethodTypes.
			responseMap.put("PaymentType", Arrays.asList(chargeObject.getPaymentMethodDetails().getType()));
			responseMap.put("charge_creation_datetime", chargeObject.getCreated());
			responseMap.put("payment_method", chargeObject.getPaymentMethod());
			responseMap.put("requestByPaytSrvcPrvdr", chargeObject.getLastResponse().requestId());
			iLogger.debug(PaymentIntentMessages.RETRIEVE_CHARGE_CALL_SUCCESS.format(), "RtrieveChargeMethod",
					new JSONObject(new Gson().toJson(chargeObject)));
			return ResponseEntity.ok(responseMap);
		}

		// Fallback for a null result from retrieveCharge.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				ChargeId);

	}

	/**
	 * Refunds a charge; the body must hold ChargeId and an amount entry that is checked by
	 * validateAmount.
	 */
	@PostMapping(value = "/refund")
	public ResponseEntity<Map<String,Object>> refundRByChargeRequest(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> paymentIntentMap)
				throws PaymentIntentException, MissingMandatoryParamException, StripeException {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/refund");
		iLogger.info(PaymentIntentMessages.REFUND_CALL.format("/refund"), "RefundMethod");
		Refund refundObject = null;

		try {
			// The null check is inside the try but returns directly, so none of the handlers below
			// runs for it.
			if (paymentIntentMap.get("ChargeId") == null) {
				iLogger.info(PaymentIntentMessages.FAILURE_MSG.format("ChargeId"), "RefundMethod");
				return responseHandler.sendResponse(
						ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
								.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_CHARGE_ID,
										ErrorMessage.INVALID_CHARGE_ID_MSG))
								.build(),
						ErrorMessage.INVALID_CHARGE_ID_MSG.toString());
			}
			// General input validation runs before the amount check, and both run before any
			// Stripe call; exceptions of the two caught types become 400 responses.
			ValidateInputFieldsHelper.validateInputParams(paymentIntentMap, iLogger, "RefundMethod");
			ValidateInputFieldsHelper.validateAmount(paymentIntentMap, "amount");
			refundObject = paymentIntentService.refundPaymentByChargeId(paymentIntentMap,
					paymentIntentMap.get("ChargeId").toString(), iLogger);

		} catch (PaymentIntentException pe) {
			// ChargeId is non-null in this handler, because the null case has already returned.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), paymentIntentMap.get("ChargeId").toString());
		} catch (MissingMandatoryParamException ie) {
			return responseHandler.sendResponse(
					ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
							.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ie))
							.build(),
					"ChargeId");
		}

		if (refundObject != null) {

			iLogger.debug(PaymentIntentMessages.REFUND_SUCCESS.format(refundObject.getId()), "RefundMethod",
					new JSONObject(new Gson().toJson(refundObject)));
			// The refund amount is converted with the refund's own currency before it is returned.
			Map<String, Object> responseMap = new HashMap<>();
			responseMap.put("RefundId", refundObject.getId());
			responseMap.put("amount",
					CurrencyConverter.convertToDPAmount(refundObject.getAmount(), refundObject.getCurrency()));
			responseMap.put("status", refundObject.getStatus());
			responseMap.put("refund_creation_datetime", refundObject.getCreated());
			return ResponseEntity.ok(responseMap);

		}
		// Fallback for a null result from refundPaymentByChargeId.
		return responseHandler.sendResponse(
				ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
						.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
								ErrorMessage.INVALID_REQUEST_MSG.format()))
						.build(),
				paymentIntentMap.get("ChargeId").toString());
	}

	/**
	 * @apiNote Used to create setup intent using one of the payment methods defined
	 * as parameter.
	 * @param transactionId
	 * @param setupIntentMap
	 * @return setupIntent details
	 * @throws Exception
	 */
	@PostMapping(value = "/setup_intents")
	public ResponseEntity<Map<String,Object>> createSetupIntent(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> setupIntentMap)
				throws Exception {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/setup_intents");
		iLogger.info(PaymentIntentMessages.SETUP_INTENT.format(), SETUP_INTENT_METHOD);
		try {
			// The PaymentType entry is read from the body and passed separately alongside the
			// whole map; it must be present, since toString is called on it.
			SetupIntent setupIntent = paymentIntentService.createSetupIntent(setupIntentMap.get("PaymentType").toString(),
					setupIntentMap, iLogger);

			if (setupIntent != null) {
				iLogger.info(PaymentIntentMessages.SUCCESS_SI_CREATED.format(new JSONObject(setupIntent.toJson())),
						SETUP_INTENT_METHOD);
				// Setting response object
				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("PaymentType", setupIntent.getPaymentMethodTypes().get(0));
				responseMap.put("Id", setupIntent.getId());
				responseMap.put("status", setupIntent.getStatus());
				// client_secret is returned only by this create endpoint; the update and confirm
				// endpoints leave it out.
				responseMap.put("client_secret", setupIntent.getClientSecret());

				return ResponseEntity.ok(responseMap);
			}
		} catch (PaymentIntentException pe) {
			// This branch passes the PaymentMethod entry as the handler's second argument, while
			// the other branches pass PaymentType.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe))
					.build(), setupIntentMap.get("PaymentMethod").toString());
		} catch (Exception ie) {
			// Any other exception, Stripe errors included, becomes INVALID_REQUEST with the
			// generic message and the cause attached.
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format(), ie))
					.build(), setupIntentMap.get("PaymentType").toString());
		}
		// Fallback for a null result from createSetupIntent.
		return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
				.setHttpStatus(HttpStatus.BAD_REQUEST).withException(new PaymentIntentException(
						PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format()))
				.build(), setupIntentMap.get("PaymentType").toString());
	}

	/**
	 * Updates a SetupIntent. Because the single catch takes every Exception, a
	 * PaymentIntentException from the service is also reported as INVALID_REQUEST, and its own
	 * code is not kept.
	 */
	@PostMapping(value = "/update_setup_intents")
	public ResponseEntity<Map<String,Object>> updateSetupIntent(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> setupIntentMap)
				throws Exception {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/setup_intents");
		iLogger.info(PaymentIntentMessages.UPDATE_SETUP_INTENT.format(), UPDATE_SETUP_INTENT);
		try {
			SetupIntent setupIntent = paymentIntentService.updateSetupIntent(setupIntentMap.get("PaymentType").toString(),
					setupIntentMap, iLogger);

			if (setupIntent != null) {
				iLogger.info(PaymentIntentMessages.SUCCESS_SI_UPDATED.format(new JSONObject(setupIntent.toJson())),
						UPDATE_SETUP_INTENT);
				// Setting response object
				Map<String, Object> responseMap = new HashMap<>();
				// The response carries only the first payment method type, the id and the status.
				responseMap.put("PaymentType", setupIntent.getPaymentMethodTypes().get(0));
				responseMap.put("Id", setupIntent.getId());
				responseMap.put("status", setupIntent.getStatus());
				return ResponseEntity.ok(responseMap);
			}
		} catch (Exception ie) {
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format(), ie))
					.build(), setupIntentMap.get("PaymentType").toString());
		}
		// Fallback for a null result from updateSetupIntent.
		return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
				.setHttpStatus(HttpStatus.BAD_REQUEST).withException(new PaymentIntentException(
						PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format()))
				.build(), setupIntentMap.get("PaymentType").toString());
	}

	/**
	 * Confirms a SetupIntent, with the same error handling and response shape as the update
	 * endpoint.
	 */
	@PostMapping(value = "/confirm_setup_intents")
	public ResponseEntity<Map<String,Object>> confirmSetupIntent(@RequestHeader(required = false) String transactionId,
		@RequestBody HashMap<String, Object> setupIntentMap)
				throws Exception {
		ILogger iLogger = createLoggerInstance(transactionId);
		iLogger.initialize(transactionId, MICROSERVICE_NAME, "/setup_intents");
		iLogger.info(PaymentIntentMessages.CONFIRM_SI.format(), CONFIRM_SI);
		try {
			SetupIntent setupIntent = paymentIntentService.confirmSetupIntent(setupIntentMap.get("PaymentType").toString(),
					setupIntentMap, iLogger);

			if (setupIntent != null) {
				iLogger.info(PaymentIntentMessages.CONFIRM_SI_SUCCESS.format(), CONFIRM_SI);
				// Setting response object
				Map<String, Object> responseMap = new HashMap<>();
				// As in the update endpoint, the confirm response carries only the first payment
				// method type, the id and the status.
				responseMap.put("PaymentType", setupIntent.getPaymentMethodTypes().get(0));
				responseMap.put("Id", setupIntent.getId());
				responseMap.put("status", setupIntent.getStatus());
				return ResponseEntity.ok(responseMap);
			}
		} catch (Exception ie) {
			return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
					.setHttpStatus(HttpStatus.BAD_REQUEST)
					.withException(new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format(), ie))
					.build(), setupIntentMap.get("PaymentType").toString());
		}
		// Fallback for a null result from confirmSetupIntent.
		return responseHandler.sendResponse(ResultHolder.builder().withResult(false)
				.setHttpStatus(HttpStatus.BAD_REQUEST).withException(new PaymentIntentException(
						PaymentIntentErrorCode.INVALID_REQUEST, ErrorMessage.INVALID_REQUEST_MSG.format()))
				.build(), setupIntentMap.get("PaymentType").toString());
	}

	/**
	 * Gets the LOG4J implementation of ILogger from the shared factory and initializes it with the
	 * service and contract names; each endpoint then calls initialize again with its own path
	 * string.
	 */
	private ILogger createLoggerInstance(String transactionId) {

		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, MICROSERVICE_NAME, CONTRACT_NAME);

		return logger;
	}

}
