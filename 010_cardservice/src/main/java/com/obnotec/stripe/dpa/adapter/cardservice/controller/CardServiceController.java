/*
 * Exposes the card service's REST endpoints. Each endpoint hands a lambda to respond, which
 * creates a logger tagged with the transactionId header and the endpoint, runs the lambda, and
 * returns its result with 200 or turns any exception into a 500 error map. Endpoints that receive
 * a registration or approval token pass the request through withToken first, which decrypts the
 * token's JSON and merges its fields into the request before the card service is called.
 * Setup-intent results are round-tripped through Gson into a plain Map, so the body holds only
 * their JSON fields.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.controller;

import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceErrorCode;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.CardServiceRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.repository.ConfigRepository;
import com.obnotec.stripe.dpa.adapter.cardservice.service.CardService;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Card registration, storage, retrieval, deletion and authorization (v1). Registration requests carry the
 * registrationToken that the API gateway handed out, approval requests the ApprovalToken of the payment page
 * service; their contents (merchant, tenant, region, DPA transaction) are decrypted here.
 */
@RestController
@RequestMapping(SupportedEndPoints.CS)
@CrossOrigin(origins = "*", allowedHeaders = "*")
public class CardServiceController {

	/**
	 * These are the request keys that hold the encrypted tokens; withToken also puts the key's
	 * name into its missing-field message.
	 */
	private static final String REGISTRATION_TOKEN = "registrationToken";
	private static final String APPROVAL_TOKEN = "ApprovalToken";

	@Autowired
	private CardService cardService;

	@Autowired
	private Gson gson;

	@Autowired
	private ConfigRepository repo;

	@GetMapping(SupportedEndPoints.READ_REGISTRATION_TOKEN)
	public ResponseEntity<Object> readRegistrationToken(@RequestHeader(required = false) String transactionId,
			@RequestParam Map<String, String> query) {
		// The query parameters are copied into a new JSONObject so the decrypted fields can be
		// merged in; the answer is the query plus the token's contents.
		return respond(transactionId, SupportedEndPoints.READ_REGISTRATION_TOKEN, CardServiceMessage.INITIATING_READAPI_REQUEST,
				logger -> withToken(new JSONObject(query), REGISTRATION_TOKEN));
	}

	@PostMapping(SupportedEndPoints.CREATE_SETUP_INTENT)
	public ResponseEntity<Object> createSetupIntent(@RequestHeader(required = false) String transactionId,
			@RequestBody JSONObject request) {
		// The service receives both the untouched body and a merged copy holding the token's
		// fields.
		return respond(transactionId, SupportedEndPoints.CREATE_SETUP_INTENT, CardServiceMessage.INITIATING_SETUP_INTENT_REQUEST,
				logger -> gson.fromJson(gson.toJson(cardService.createSetupIntent(request,
						withToken(new JSONObject(request), REGISTRATION_TOKEN), logger, transactionId)), Map.class));
	}

	@PostMapping(SupportedEndPoints.UPDATE_SETUP_INTENT)
	public ResponseEntity<Object> updateSetupIntent(@RequestHeader(required = false) String transactionId,
			@RequestBody JSONObject request) {
		// Unlike createSetupIntent, this merges the token into the body itself. Arguments are
		// evaluated left to right, so PaymentMethod is read before the merge; if the token also
		// carries PaymentMethod, the body's value is still the one passed.
		return respond(transactionId, SupportedEndPoints.UPDATE_SETUP_INTENT, CardServiceMessage.INITIATING_SETUP_INTENT_REQUEST,
				logger -> gson.fromJson(gson.toJson(cardService.updateSetupIntent((String) request.get("PaymentMethod"),
						withToken(request, REGISTRATION_TOKEN), logger, transactionId)), Map.class));
	}

	@PostMapping(SupportedEndPoints.STOREPAYMENTCARD)
	public ResponseEntity<Object> storePaymentCard(@RequestHeader(required = false) String transactionId,
			@RequestBody JSONObject request) {
		return respond(transactionId, SupportedEndPoints.STOREPAYMENTCARD, CardServiceMessage.INITIATING_STOREPAYMENTCARD_REQUEST,
				logger -> cardService.storePaymentCard(withToken(request, REGISTRATION_TOKEN), logger, transactionId));
	}

	@PostMapping(SupportedEndPoints.CANCELPAYMENTCARD)
	public ResponseEntity<Object> cancelPaymentCard(@RequestHeader(required = false) String transactionId,
			@RequestBody JSONObject request) {
		return respond(transactionId, SupportedEndPoints.CANCELPAYMENTCARD, CardServiceMessage.CANCEL_CARD_SESSION_MSG,
				logger -> cardService.cancelPaymentCard(withToken(request, REGISTRATION_TOKEN), logger, transactionId));
	}

	@GetMapping(SupportedEndPoints.RETRIEVE_CARD)
	public ResponseEntity<Object> retrieveCard(@RequestHeader(required = false) String transactionId,
			@RequestParam String paymentMethodId, @RequestParam("Merchant") String merchant) {
		// No token is needed here; the merchant comes in as the query parameter Merchant.
		return respond(transactionId, SupportedEndPoints.RETRIEVE_CARD, CardServiceMessage.RETRIEVE_PAYMENT_CARD_DETAILS,
				logger -> cardService.retrieveStoredCard(paymentMethodId, merchant, logger, transactionId));
	}

	@DeleteMapping(SupportedEndPoints.DELETE_CARD)
	public ResponseEntity<Object> deleteCard(@RequestHeader(required = false) String transactionId,
			@RequestParam String paymentMethodId, @RequestParam("Merchant") String merchant) {
		return respond(transactionId, SupportedEndPoints.DELETE_CARD, CardServiceMessage.DELETE_PAYMENT_CARD_DETAILS,
				logger -> cardService.deletePaymentMethod(paymentMethodId, merchant, logger, transactionId));
	}

	@PostMapping(SupportedEndPoints.AUTHORIZE_PAYMENT)
	public ResponseEntity<Object> authorize(@RequestHeader(required = false) String transactionId,
			@RequestBody Map<String, Object> request) {
		// The body goes to the service unchanged, wrapped together with this request's logger and
		// transactionId; no token is decrypted.
		return respond(transactionId, SupportedEndPoints.AUTHORIZE_PAYMENT, CardServiceMessage.INTIATING_AUTHORIZE_PAYMENT_REQUEST,
				logger -> {
					CardServiceRequest cardServiceRequest = new CardServiceRequest();
					cardServiceRequest.setLogger(logger);
					cardServiceRequest.setTransactionId(transactionId);
					cardServiceRequest.setRequestPayload(request);
					return cardService.authorize(cardServiceRequest);
				});
	}

	@GetMapping(SupportedEndPoints.READ_APPROVAL_TOKEN)
	public ResponseEntity<Object> readApprovalToken(@RequestHeader(required = false) String transactionId,
			@RequestParam Map<String, String> query) {
		return respond(transactionId, SupportedEndPoints.READ_APPROVAL_TOKEN, CardServiceMessage.INITIATING_READAPPROVAL_REQUEST,
				logger -> {
					// The approval token's fields, PaymentIntentId among them, are merged into the
					// query. The intent's status from the service is added under status, and the
					// merged map is the answer.
					JSONObject approval = withToken(new JSONObject(query), APPROVAL_TOKEN);
					approval.put("status", cardService.retrievePaymentIntent((String) approval.get("PaymentIntentId"), logger,
							transactionId, approval));
					return approval;
				});
	}

	@PostMapping(SupportedEndPoints.PERSIST_DPA_SESSION_ID)
	public ResponseEntity<Object> persistDPASessionId(@RequestHeader(required = false) String transactionId,
			@RequestBody Map<String, String> request) {
		// Answers whether the session id was newly saved and gives a message for either case; the
		// message is formatted even when dpa_id is null.
		return respond(transactionId, SupportedEndPoints.PERSIST_DPA_SESSION_ID,
				CardServiceMessage.INITIATING_PERSIST_DPA_SESSION_ID_REQUEST, logger -> {
					boolean saved = cardService.persistDPASessionId(request);
					Map<String, Object> response = new HashMap<>();
					response.put("status", saved);
					response.put("message", (saved ? CardServiceMessage.DPA_SESSION_ID_SAVED
							: CardServiceMessage.DPA_SESSION_ID_EXISTS).format(request.get("dpa_id")));
					// a session saved before keeps its token: the API gateway hands that one out again
					try {
						// The lookup runs only when nothing was saved and a dpa_id was given. If
						// the lookup finds no session, the answer has no token key.
						if (!saved && request.get("dpa_id") != null)
							repo.retrieveCardRegistrationDPASessionId(request.get("dpa_id"))
									.ifPresent(session -> response.put("token", session.getCardRegistrationToken()));
					} catch (DataAccessLayerException e) {
						// Wrapping the database failure in a CardServiceException lets respond add
						// the DB_ERROR code to the error map.
						throw new CardServiceException(CardServiceErrorCode.DB_ERROR, e.getMessage());
					}
					return response;
				});
	}

	/**
	 * @return the request with the contents of its token added (they take precedence)
	 */
	@SuppressWarnings("unchecked")
	private JSONObject withToken(JSONObject request, String tokenName) {
		// Only the token's presence is checked, and the same error code serves approval tokens
		// too. Any exception while decrypting or parsing reaches respond and becomes a 500 answer.
		if (request.get(tokenName) == null) {
			throw new CardServiceException(CardServiceErrorCode.MISSING_REGISTRATION_TOKEN,
					CardServiceMessage.MISSING_MANDATORY_FIELD.format(tokenName));
		}
		// putAll overwrites request keys that the token also carries, and the request map is
		// changed in place. For example, a body with Merchant "a" and a token decrypting to
		// Merchant "b" ends up with Merchant "b".
		request.putAll(gson.fromJson(EncryptorUtillity.decrypt(request.get(tokenName).toString()), Map.class));
		return request;
	}

	/**
	 * Answers what the call returns, or the error in the body the API gateway reads ("EXCEPTION")
	 */
	private ResponseEntity<Object> respond(String transactionId, String endPoint, CardServiceMessage message,
			Function<ILogger, Object> call) {
		// The logger is created and initialized before the try block, so the error branch can log
		// with the same transaction and endpoint.
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, "cardservice", endPoint);
		try {
			logger.info(message.format(), endPoint);
			// Any result, null included, goes out with status 200.
			return new ResponseEntity<>(call.apply(logger), HttpStatus.OK);
		} catch (Exception ex) {
			logger.error("Exception occurred while processing request.", endPoint, ex);
			// The exception message goes under both EXCEPTION and message, and may be null.
			// error_code is added only for a CardServiceException, so other failures answer
			// without one.
			Map<String, Object> responseObj = new HashMap<>();
			responseObj.put("EXCEPTION", ex.getMessage());
			responseObj.put("message", ex.getMessage());
			if (ex instanceof CardServiceException) {
				responseObj.put("error_code", ((CardServiceException) ex).getCardServiceErrorCode());
			}
			return new ResponseEntity<>(responseObj, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
