/*
 * Deletes stored payment cards in batch for an API gateway request: handleRequest parses the JSON
 * payload into a list of delete requests and returns one HTTP 200 body holding a response per
 * entry, in input order. Each entry goes through mandatory-field checks, merchant validation, a
 * GET that looks up the card, and then a DELETE; the first step that fails turns that entry into a
 * failure response. The adapter request is kept in an inherited instance field that every later
 * step reads, so handleRequest must run first, and prototype scope gives each injection its own
 * instance. Errors from the card service are unpacked from nested JSON and reported either as
 * Stripe error details or as a generic deletion failure.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardDeleteRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardDeleteRequestHolder.PaymentCardDeleteRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardDeleteResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardDeleteResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Registered under the bean name "CardDeletionServiceHandler", which differs from the class name,
 * so lookups by name must use that string.
 */
@Service("CardDeletionServiceHandler")
@Scope("prototype")
public class CardDeleteServiceHandler
		extends AbstractExternalPaymentServiceHandler<PaymentCardDeleteRequest, PaymentCardDeleteResponse> {

	/**
	 * Method label passed to the logger along with the deletion log entry.
	 */
	private static final String METHOD_PROCESS_PaymentCard_DELETION = "processPaymentCardDeletionRequest()";
	/**
	 * Serves both as the parameterMap key and as the attribute name reported when the provider's
	 * card id is missing.
	 */
	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";
	/**
	 * Attribute name reported when the merchant account is absent.
	 */
	private static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";

	@Autowired
	private Gson gson;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Fills the inherited parameterMap, which maps a lookup key to the attribute name shown in
	 * validation errors; for example, key "Merchant" yields "MerchantAccount" in
	 * checkMissingMandatoryParameters.
	 */
	public CardDeleteServiceHandler() {
		parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
	}

	@Override
	public ResponseEntity<String> handleRequest(final AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		// Stored before anything else because the helper methods read the service URLs, tenant id,
		// tid and logger from this field.
		this.adapterServiceRequest = adapterServiceRequest;
		// A missing payload yields HTTP 500 with a JSON body {"error": message} instead of
		// per-card responses.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}
		// Gson maps the payload onto the holder, whose list of delete requests drives the batch.
		PaymentCardDeleteRequestHolder paymentCardRequestHolder = gson
				.fromJson(adapterServiceRequest.getRequestPayload(), PaymentCardDeleteRequestHolder.class);
		return processListOfPaymentCardRequests(paymentCardRequestHolder.getListOfPaymentCardRequest());
	}

	private ResponseEntity<String> processListOfPaymentCardRequests(
			final List<PaymentCardDeleteRequest> listOfPaymentCardRequests) {
		PaymentCardDeleteResponseHolder paymentCardResponseHolder = new PaymentCardDeleteResponseHolder();
		// Entries are processed one by one and a response is appended for each, so output index i
		// always matches input index i.
		for (int index = 0; index < listOfPaymentCardRequests.size(); index++) {
			PaymentCardDeleteRequest paymentCardRequest = listOfPaymentCardRequests.get(index);
			PaymentCardDeleteResponse paymentCardResponse = null;
			try {
				paymentCardResponse = processPaymentCardRetrievalRequest(paymentCardRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				// An ApiGatewayException from one entry becomes a FAIL response carrying the
				// exception message, and the loop continues with the remaining entries.
				paymentCardResponse = createFailureResponse(paymentCardRequest, DigitalPaymentTransactionResultCode.FAIL,
						ex.getMessage());
			}
			paymentCardResponseHolder.getListOfCardsReponse().add(paymentCardResponse);
		}
		// The batch returns HTTP 200 even when some or all entries failed; each entry's
		// transaction object carries its own result code.
		return ResponseEntity.ok(gson.toJson(paymentCardResponseHolder));
	}

	/**
	 * Runs the steps for one entry in order (mandatory fields, merchant validation, card lookup,
	 * card deletion) and returns a failure response at the first step that fails.
	 */
	private PaymentCardDeleteResponse processPaymentCardRetrievalRequest(
			final PaymentCardDeleteRequest paymentCardRequest) {
		// The check returns an empty map when both fields are present; otherwise the map holds the
		// attribute, error id and message used to build the failure.
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(paymentCardRequest);
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(paymentCardRequest, requestParametersValidationResponse);
		}

		// The service URL is a comma-separated list: [0] deletion, [1] merchant validation, [2] retrieval
		String externalServiceUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1];
		// Validation uses the tenant id and tid along with the merchant account; its response map
		// carries either an error or the "secretApiKey" read below.
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(externalServiceUrl,
				paymentCardRequest.getMerchantAccount(),
				adapterServiceRequest.getTenantId(),
				adapterServiceRequest.getTid());
		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(paymentCardRequest, merchantValidationResponse);
		}
		// Overwrites the merchant account with the key from validation, so both later service
		// calls send that key as the merchant URL variable instead of the account given in the
		// request.
		paymentCardRequest.setMerchantAccount((String) merchantValidationResponse.get("secretApiKey"));

		Map<String, Object> cardRetrievedInformation = null;
		try {
			// A Stripe error from the lookup becomes a failure response built from the Stripe
			// error details; other exceptions propagate to the caller.
			cardRetrievedInformation = cardRetrievelFromCardService(paymentCardRequest);
		} catch (StripeIOException ex) {
			return processStripeIOException(paymentCardRequest, ex.getStripeErrorInfo());
		}

		// When this lookup yields null the card counts as unknown: the failure uses
		// INCORRECT_CREDENTIALS, names the provider card id, and no DELETE is sent.
		if (Objects.isNull(cardRetrievedInformation.get(cardRetrievedInformation.get("PaymentMethod")))) {
			Map<String, Object> validationResponse = new HashMap<>();
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.INCORRECT_CREDENTIALS);
			validationResponse.put("error", ApiGwMessages.CARD_NOT_KNOWN
					.format(paymentCardRequest.getCard().getPaytCardByPaytServiceProvider()));
			return createFailureResponse(paymentCardRequest, validationResponse);
		}

		try {
			// The deletion result map is only logged as JSON with the transaction id; the success
			// response does not include it.
			Map<String, Object> cardInformation = cardDeletionFromCardService(paymentCardRequest);
			adapterServiceRequest.getLogger()
					.info(ApiGwMessages.CARD_DELETION_INFORMATION
							.format(paymentCardRequest.getDigitalPaymentTransactionObject()
									.getDigitalPaymentTransactionId(), gson.toJson(cardInformation)),
							METHOD_PROCESS_PaymentCard_DELETION);
		} catch (StripeIOException ex) {
			return processStripeIOException(paymentCardRequest, ex.getStripeErrorInfo());
		}
		// Reached only when validation, lookup and deletion have all succeeded.
		return createCardDeletionSuccessResponse(paymentCardRequest);
	}

	/**
	 * GETs the card from the third URL in the list; the card id and the merchant value fill the
	 * URL template variables in that order, and the tid travels in a "transactionId" header.
	 */
	private Map<String, Object> cardRetrievelFromCardService(final PaymentCardDeleteRequest paymentCardRequest) {
		String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2];
		String paymentMethodId = paymentCardRequest.getCard().getPaytCardByPaytServiceProvider();
		String merchant = paymentCardRequest.getMerchantAccount();
		String transactionId = adapterServiceRequest.getTid();

		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", transactionId);
		try {
			ResponseEntity<Map> cardInformationResponseEntity = restTemplate.exchange(url, HttpMethod.GET,
					new HttpEntity<Object>(headers), Map.class, paymentMethodId, merchant);

			@SuppressWarnings("rawtypes")
			Map responseMap = cardInformationResponseEntity.getBody();

			// A successful status with no body is treated as a deletion failure.
			if (Objects.isNull(responseMap)) {
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_DELETE_CARD.format(responseMap));
			}
			return responseMap;
		} catch (HttpStatusCodeException e) {
			// Error bodies are read as nested JSON: the outer "EXCEPTION" field is a JSON string
			// holding "error_code" and "message", and for Stripe errors "message" is itself JSON
			// with a "stripeError" field. For example,
			// {"EXCEPTION":"{\"error_code\":\"STRIPE_EXCEPTION\",\"message\":\"{...}\"}"} leads to
			// a StripeIOException.
			Map<String, Object> errorResponseBody = Utilities.isValidJson(e.getResponseBodyAsString())
					? gson.fromJson(e.getResponseBodyAsString(), Map.class) : null;
			if (!Objects.isNull(errorResponseBody) && !Objects.isNull(errorResponseBody.get("EXCEPTION"))) {
				// A non-JSON EXCEPTION value is quoted as-is inside the deletion error message.
				if (!Utilities.isValidJson(errorResponseBody.get("EXCEPTION").toString())) {
					throw new PaymentProcessingException(
							ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("EXCEPTION")), e);
				} else {
					Map<String, Object> exceptionObjectFromCardServiceMap = gson
							.fromJson((String) errorResponseBody.get("EXCEPTION"), Map.class);
					if ("STRIPE_EXCEPTION".equals(exceptionObjectFromCardServiceMap.get("error_code"))) {
						Map<String, Object> stripeExceptionInfo = gson
								.fromJson((String) exceptionObjectFromCardServiceMap.get("message"), Map.class);
						// stripeError is replaced by its parsed map when it is itself a JSON
						// string, so the exception carries structured Stripe details.
						if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
							stripeExceptionInfo.put("stripeError", gson
									.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
						}
						throw new StripeIOException(stripeExceptionInfo,
								ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("message")), e);
					} else {
						// Any other error_code gives a generic failure quoting the outer "message"
						// field.
						throw new PaymentProcessingException(
								ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("message")), e);
					}
				}
			} else {
				// A body that is not JSON, or that has no EXCEPTION field, gives a generic failure
				// with no detail.
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_DELETE_CARD.format(), e);
			}
		}
	}

	/**
	 * Makes the same call and unpacks errors the same way as the lookup, but sends DELETE to the
	 * first URL in the list with the same URL variables and header.
	 */
	private Map<String, Object> cardDeletionFromCardService(final PaymentCardDeleteRequest paymentCardRequest) {
		String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
		String paymentMethodId = paymentCardRequest.getCard().getPaytCardByPaytServiceProvider();
		String merchant = paymentCardRequest.getMerchantAccount();
		String transactionId = adapterServiceRequest.getTid();

		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", transactionId);
		try {
			ResponseEntity<Map> cardInformationResponseEntity = restTemplate.exchange(url, HttpMethod.DELETE,
					new HttpEntity<Object>(headers), Map.class, paymentMethodId, merchant);

			@SuppressWarnings("rawtypes")
			Map responseMap = cardInformationResponseEntity.getBody();

			if (Objects.isNull(responseMap)) {
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_DELETE_CARD.format(responseMap));
			}
			return responseMap;
		} catch (HttpStatusCodeException e) {
			Map<String, Object> errorResponseBody = Utilities.isValidJson(e.getResponseBodyAsString())
					? gson.fromJson(e.getResponseBodyAsString(), Map.class) : null;
			if (!Objects.isNull(errorResponseBody) && !Objects.isNull(errorResponseBody.get("EXCEPTION"))) {
				if (!Utilities.isValidJson(errorResponseBody.get("EXCEPTION").toString())) {
					throw new PaymentProcessingException(
							ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("EXCEPTION")), e);
				} else {
					Map<String, Object> exceptionObjectFromCardServiceMap = gson
							.fromJson((String) errorResponseBody.get("EXCEPTION"), Map.class);
					if ("STRIPE_EXCEPTION".equals(exceptionObjectFromCardServiceMap.get("error_code"))) {
						Map<String, Object> stripeExceptionInfo = gson
								.fromJson((String) exceptionObjectFromCardServiceMap.get("message"), Map.class);
						if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
							stripeExceptionInfo.put("stripeError", gson
									.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
						}
						throw new StripeIOException(stripeExceptionInfo,
								ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("message")), e);
					} else {
						throw new PaymentProcessingException(
								ErrorMessages.UNABLE_TO_DELETE_CARD.format(errorResponseBody.get("message")), e);
					}
				}
			} else {
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_DELETE_CARD.format(), e);
			}
		}
	}

	/**
	 * Builds the success entry with result code SUCCESS and that code's text as the message.
	 */
	private PaymentCardDeleteResponse createCardDeletionSuccessResponse(
			final PaymentCardDeleteRequest paymentCardRequest) {
		PaymentCardDeleteResponse paymentCardResponse = new PaymentCardDeleteResponse();
		paymentCardResponse
				.setDigitalPaymentTransaction(
						createDigitalPaymentResponseObject(paymentCardRequest,
								DigitalPaymentTransactionResultCode.SUCCESS,
								DigitalPaymentTransactionResultCode.SUCCESS.toString()));
		return paymentCardResponse;
	}

	/**
	 * Fills defaults before building the transaction object: a null result code becomes FAIL and a
	 * null error id becomes INTERNAL_ERROR.
	 */
	@Override
	protected PaymentCardDeleteResponse createFailureResponse(final PaymentCardDeleteRequest paymentCardRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
			String requestByPaytSrvcPrvdr) {
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		PaymentCardDeleteResponse paymentCardDeleteResponse = new PaymentCardDeleteResponse();
		paymentCardDeleteResponse
				.setDigitalPaymentTransaction(
						createDigitalPaymentResponseObject(paymentCardRequest, digitalPaymentTransactionResultCode,
								errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));
		return paymentCardDeleteResponse;
	}

	/**
	 * Checks only these two fields and reports only the first one missing, merchant account before
	 * card id; with both missing the attribute is "MerchantAccount". An empty map means nothing is
	 * missing.
	 */
	protected Map<String, Object> checkMissingMandatoryParameters(PaymentCardDeleteRequest paymentRequest) {
		Map<String, Object> validationResponse = new HashMap<>();
		String missingAttr = null;

		if (Objects.isNull(paymentRequest.getMerchantAccount())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(paymentRequest.getCard().getPaytCardByPaytServiceProvider())) {
			missingAttr = parameterMap.get(PARAMETER_PAYMENT_CARD_BY_PSP);
		}
		if (!Objects.isNull(missingAttr)) {
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		return validationResponse;
	}

}
