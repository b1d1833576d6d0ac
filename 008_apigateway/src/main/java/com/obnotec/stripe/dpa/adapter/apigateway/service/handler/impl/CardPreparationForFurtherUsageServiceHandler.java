/*
 * Handles a batch of requests to prepare payment cards for further use and answers with one JSON
 * result per request. handleRequest stores the incoming request in an inherited field, parses its
 * payload and hands each card request, in order, to the per-card path. That path checks the
 * mandatory fields, validates the merchant, fetches the card from a card service and, if no
 * customer is attached, asks a second endpoint to create one. Three endpoints come from a single
 * comma-separated service URL: index 0 for card retrieval, 1 for merchant validation and 2 for
 * customer creation.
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardRetrieveDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareCardForFurtherUsageRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareCardForFurtherUsageRequestHolder.PrepareCardForFurtherUsageRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareCardForFurtherUsageResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareCardForFurtherUsageResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup its own instance, which matters because handleRequest keeps
 * the current request in an instance field that every later step reads.
 */
@Service("CardPreparationForFurtherUsageServiceHandler")
@Scope("prototype")
public class CardPreparationForFurtherUsageServiceHandler
		extends AbstractExternalPaymentServiceHandler<PrepareCardForFurtherUsageRequest, PrepareCardForFurtherUsageResponse> {

	/**
	 * Logging context name passed with the messages logged by
	 * processPaymentCardPreparationRequest.
	 */
	private static final String METHOD_PROCESS_PREPARE_CARD_FOR_FURTHER_USAGE = "processPrepareCardForFurtherUsageRequest()";

	public static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";

	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";

	/**
	 * Prefix used to pad a one-character expiration month to two characters.
	 */
	private static final String ZERO = "0";
	/**
	 * Key checked in the card service response and read from the customer-creation response.
	 */
	private static final String CUSTOMER = "Customer";
	/**
	 * Logging context name passed with the messages logged by checkForAttachedCustomer.
	 */
	private static final String METHOD_CHECK_FOR_ATTACHED_CUSTOMER = "checkForAttachedCustomer";
	@Autowired
	private Gson gson;

	@Autowired
	private RestTemplate restTemplate;

	public CardPreparationForFurtherUsageServiceHandler() {
		// Maps request field keys to the attribute names reported back when
		// checkMissingMandatoryParameters finds one missing.
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
		parameterMap.put("PaytCardByPaytServiceProvider", PARAMETER_PAYMENT_CARD_BY_PSP);
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
		// Must be set before any card is processed, because the merchant check, the service URLs,
		// the headers and the logger all come from this stored request.
		this.adapterServiceRequest = adapterServiceRequest;
		// A missing payload ends the call at once with HTTP 500 and a body of the form {"error":
		// message}, without parsing anything.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}

		PrepareCardForFurtherUsageRequestHolder paymentCardRequestHolder = gson.fromJson(adapterServiceRequest.getRequestPayload(),
				PrepareCardForFurtherUsageRequestHolder.class);
		// The deserialized holder's list drives the whole batch; its order is kept in the
		// response.
		return processListOfPaymentCardRequests(paymentCardRequestHolder.getListOfPaymentCardRequest());
	}

	/**
	 * Always answers HTTP 200; success or failure of each card is carried inside its own entry, so
	 * a caller must inspect every element.
	 */
	private ResponseEntity<String> processListOfPaymentCardRequests(
			List<PrepareCardForFurtherUsageRequestHolder.PrepareCardForFurtherUsageRequest> listOfPaymentCardRequests) {
		PrepareCardForFurtherUsageResponse preparePaymentCardResponse;
		PrepareCardForFurtherUsageResponseHolder paymentCardResponseHolder = new PrepareCardForFurtherUsageResponseHolder();

		List<PrepareCardForFurtherUsageResponse> listOfPrepareCardForFurtherUsageResponse = new ArrayList<>(listOfPaymentCardRequests.size());
		PrepareCardForFurtherUsageRequestHolder.PrepareCardForFurtherUsageRequest paymentCardRequest;
		// Each request yields exactly one response at the same index. For example, three requests
		// where the second fails give a list of success, failure, success.
		for (int index = 0; index < listOfPaymentCardRequests.size(); index++) {
			paymentCardRequest = listOfPaymentCardRequests.get(index);
			// Reset on each pass so a value from the previous card cannot leak into this one.
			preparePaymentCardResponse = null;
			try {
				preparePaymentCardResponse = processPaymentCardPreparationRequest(paymentCardRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				// An ApiGatewayException raised while handling one card becomes a FAIL entry with
				// the exception message, and the loop goes on with the next card.
				preparePaymentCardResponse = createFailureResponse(paymentCardRequest, DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}
			listOfPrepareCardForFurtherUsageResponse.add(preparePaymentCardResponse);
		}
		paymentCardResponseHolder.setListOfCardReponse(listOfPrepareCardForFurtherUsageResponse);
		return ResponseEntity.ok(gson.toJson(paymentCardResponseHolder));
	}

	/**
	 * Validates the request and the merchant, retrieves the card from the card service and builds the response.
	 * 
	 * @param paymentCardRequest
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private PrepareCardForFurtherUsageResponse processPaymentCardPreparationRequest(PrepareCardForFurtherUsageRequest paymentCardRequest) {
		// Checks the request's own fields before any remote call, so a request missing its
		// merchant or card id never reaches the services.
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(paymentCardRequest);
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(paymentCardRequest, requestParametersValidationResponse);
		}

		// Validates the merchant against the second endpoint in the comma-separated service URL,
		// using the merchant account as sent by the caller together with the tenant and
		// transaction ids.
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
				paymentCardRequest.getMerchantAccount(), adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());

		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(paymentCardRequest, merchantValidationResponse);
		}
		// Replaces the merchant account on the request with the secretApiKey returned by the
		// merchant check. The card lookup and the customer creation that follow send this value as
		// the merchant, so this step must stay after the validation and before those calls.
		paymentCardRequest.setMerchantAccount((String) merchantValidationResponse.get("secretApiKey"));
		ResponseEntity<Map> cardInformationResponseEntity = null;

		try {
			cardInformationResponseEntity = connectionFromCardService(adapterServiceRequest, paymentCardRequest);
		} catch (StripeIOException ex) {
			// A STRIPE_EXCEPTION reported by the card service is turned into a failure response
			// through the inherited handler instead of being rethrown.
			return processStripeIOException(paymentCardRequest, ex.getStripeErrorInfo());
		}

		// Null is returned by connectionFromCardService when an HTTP error body is not JSON, or
		// when its EXCEPTION entry is JSON but has an error_code other than STRIPE_EXCEPTION.
		if (cardInformationResponseEntity == null) {
			return createFailureResponse(paymentCardRequest, DigitalPaymentTransactionResultCode.FAIL,
					ApiGwMessages.NOT_SUCCESSFUL.format(paymentCardRequest.getPaymentCardByPaymentServiceProvider()),
					A2CErrorId.INVALID_RESPONSE_FROM_PSP);
		}
		adapterServiceRequest
				.getLogger().info(
						ApiGwMessages.CARD_RETRIEVAL_INFORMATION.format(paymentCardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
								gson.toJson(cardInformationResponseEntity)),
						METHOD_PROCESS_PREPARE_CARD_FOR_FURTHER_USAGE);
		// Only an exact 200 status counts as success; any other status that arrives without an
		// exception goes to the error branch below.
		if (HttpStatus.OK.equals(cardInformationResponseEntity.getStatusCode())) {

			Map<String, Object> paymentCardResponseMap = new HashMap<>();
			paymentCardResponseMap = cardInformationResponseEntity.getBody();
			String paymentMethodType = null;
			// The PaymentMethod value names the key under which the card details sit in the same
			// map. For example, a PaymentMethod of "card" makes createCardRetrieve read expMonth,
			// expYear, last4 and brand from the "card" entry.
			if (paymentCardResponseMap.get("PaymentMethod") != null) {
				paymentMethodType = paymentCardResponseMap.get("PaymentMethod").toString();
			}
			// The lookup is treated as unusable only when both the card entry and the
			// PaymentMethod entry are absent.
			if (Objects.isNull(paymentCardResponseMap.get("card")) && paymentMethodType == null) {
				return createFailureResponse(paymentCardRequest, DigitalPaymentTransactionResultCode.FAIL,
						ApiGwMessages.NOT_SUCCESSFUL.format(paymentCardRequest.getPaymentCardByPaymentServiceProvider()), A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			} else {
				adapterServiceRequest.getLogger()
						.info(ApiGwMessages.PaymentCard_RETRIEVAL_REQUEST_SUCCESS.format(
								paymentCardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), cardInformationResponseEntity.getStatusCode(),
								cardInformationResponseEntity.getBody()),
								METHOD_PROCESS_PREPARE_CARD_FOR_FURTHER_USAGE);
			}
			try {
				// Runs before the success response is built. A STRIPE_EXCEPTION from customer
				// creation turns the whole card into a failure, while a non-200 customer reply is
				// only logged.
				checkForAttachedCustomer(paymentCardResponseMap, paymentCardRequest);
			} catch (StripeIOException ex) {
				return processStripeIOException(paymentCardRequest, ex.getStripeErrorInfo(), METHOD_PROCESS_PREPARE_CARD_FOR_FURTHER_USAGE);
			}
			return createCardPreparationForFurtherUsageSuccessResponse(paymentCardRequest, paymentCardResponseMap, paymentMethodType);
		} else {
			adapterServiceRequest.getLogger().error(
					ErrorMessages.CARD_RETRIEVAL_FAILED.format(paymentCardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							cardInformationResponseEntity.getStatusCode(), cardInformationResponseEntity.getBody()),
					METHOD_PROCESS_PREPARE_CARD_FOR_FURTHER_USAGE,
					new PaymentProcessingException(String.valueOf(cardInformationResponseEntity.getStatusCode())));

			// The failure carries the card service's response body as text and marks the
			// processing status INVALID_CC.
			return createFailureResponse(paymentCardRequest, DigitalPaymentTransactionResultCode.FAIL, cardInformationResponseEntity.getBody().toString(),
					A2CErrorId.INVALID_RESPONSE_FROM_PSP, DPAPaymentProcessingStatus.INVALID_CC);
		}
	}
	/**
	 * This method will check the response from card service and if no customer is attached then request the creation of a customer
	 * for the payment method and log the result.
	 * 
	 * @param paymentCardResponseMap
	 * @param paymentCardRequest
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void checkForAttachedCustomer(Map<String, Object> paymentCardResponseMap, PrepareCardForFurtherUsageRequest paymentCardRequest) {
		// A non-null Customer entry means one is already attached, so no creation request is sent.
		if (!Objects.isNull(paymentCardResponseMap.get(CUSTOMER))) {
			return;
		}
		// The customer-creation endpoint is the third entry of the comma-separated service URL.
		String createCustomerUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2];
		Map<String, String> createCustomerPayload = new HashMap<>();
		// Merchant here holds the secretApiKey set in processPaymentCardPreparationRequest, not
		// the account the caller sent.
		createCustomerPayload.put("Merchant", paymentCardRequest.getMerchantAccount());
		createCustomerPayload.put("payment_method", paymentCardRequest.getPaymentCardByPaymentServiceProvider());

		ResponseEntity<Map> createCustomerResponseEntity = null;

		try {
			// Sends a JSON POST with the merchant and payment method id and forwards the incoming
			// request's HTTP headers unchanged.
			createCustomerResponseEntity = restTemplate.exchange(createCustomerUrl, HttpMethod.POST,
					new HttpEntity(gson.toJson(createCustomerPayload), adapterServiceRequest.getHttpRequestHeaders()), Map.class);
		} catch (HttpStatusCodeException e) {
			// An error body is expected to be a JSON object whose error_code decides which
			// exception is thrown.
			Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
			if (!Objects.isNull(errorResponseBody)) {
				if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
					// For STRIPE_EXCEPTION the message field is itself a JSON string. Its
					// stripeError entry, when it is valid JSON, is parsed again so the exception
					// carries a nested map instead of a string.
					Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
					if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
						stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
					}
					throw new StripeIOException(stripeExceptionInfo, ErrorMessages.UNABLE_TO_CREATE_CUSTOMER.format(errorResponseBody.get("message")), e);
				}else {
					throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_CUSTOMER.format(errorResponseBody.get("message")), e);
				}
			}else {
				// An empty or null error body still raises a failure, carrying the raw response
				// text.
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_CUSTOMER.format(e.getResponseBodyAsString()), e);
			}
		}
		// A 200 reply with an empty body, or a non-200 reply, is only logged; the card is still
		// reported as prepared.
		if (HttpStatus.OK.equals(createCustomerResponseEntity.getStatusCode())) {
			Map<String, String> createCustomerResponseMap = (Map<String, String>) createCustomerResponseEntity.getBody();
			if (Objects.isNull(createCustomerResponseMap)) {
				adapterServiceRequest.getLogger().info(ErrorMessages.UNABLE_TO_CREATE_CUSTOMER.format(createCustomerResponseEntity), METHOD_CHECK_FOR_ATTACHED_CUSTOMER);
				return;
			}
			adapterServiceRequest.getLogger().info(
					ApiGwMessages.CUSTOMER_CREATED.format(createCustomerResponseMap.get(CUSTOMER), paymentCardRequest.getPaymentCardByPaymentServiceProvider()),
					METHOD_CHECK_FOR_ATTACHED_CUSTOMER);
		} else {
			adapterServiceRequest.getLogger().info(ErrorMessages.UNABLE_TO_CREATE_CUSTOMER.format(createCustomerResponseEntity.getStatusCode()),
					METHOD_CHECK_FOR_ATTACHED_CUSTOMER);
		}
	}

	/**
	 * This method will make an http request to card service.
	 * 
	 * @param adapterServiceRequest
	 * @param paymentCardRequest
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private ResponseEntity<Map> connectionFromCardService(AdapterServiceRequest adapterServiceRequest, PrepareCardForFurtherUsageRequest paymentCardRequest) {
		// The card service endpoint is the first entry of the comma-separated service URL.
		String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
		String paymentMethodId = paymentCardRequest.getPaymentCardByPaymentServiceProvider();
		String merchant = paymentCardRequest.getMerchantAccount();
		String transactionId= adapterServiceRequest.getTid();
		HttpHeaders headers= new HttpHeaders();
		// Passes the adapter's transaction id to the card service in a transactionId header; no
		// other incoming headers are forwarded on this call.
		headers.add("transactionId", transactionId);
		try {
			
			// The URL is a template whose two placeholders are filled in order with the payment
			// method id and then the merchant value, which is by now the secretApiKey.
			return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), Map.class, paymentMethodId, merchant);
			
		} catch (HttpStatusCodeException e) {
			// A non-JSON error body leaves errorResponseBody null, so the catch block falls
			// through and the method returns null.
			Map<String, Object> errorResponseBody = Utilities.isValidJson(e.getResponseBodyAsString())
					? gson.fromJson(e.getResponseBodyAsString(), Map.class) : null;
			if (!Objects.isNull(errorResponseBody)) {
				// The card service wraps its error in an EXCEPTION entry holding a JSON string. An
				// error_code of STRIPE_EXCEPTION raises StripeIOException, and any other code
				// falls through to return null.
				if (!Objects.isNull(errorResponseBody.get("EXCEPTION")) && Utilities.isValidJson(errorResponseBody.get("EXCEPTION").toString())) {
					Map<String, Object> exceptionObjectFromCardServiceMap = gson.fromJson((String) errorResponseBody.get("EXCEPTION"), Map.class);
					if ("STRIPE_EXCEPTION".equals(exceptionObjectFromCardServiceMap.get("error_code"))) {
						Map<String, Object> stripeExceptionInfo = gson.fromJson((String) exceptionObjectFromCardServiceMap.get("message"), Map.class);
						if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
							stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
						}
						throw new StripeIOException(stripeExceptionInfo, ErrorMessages.INTERNAL_ERROR.format(), e);
					}
				}else {
					// Raised when the error body is JSON but has no EXCEPTION entry, or that entry
					// is not valid JSON.
					throw new PaymentProcessingException(ErrorMessages.INTERNAL_ERROR.format(), e);
				}
			}
		}
		return null;
	}

	/**
	 * This method will create and initiate success response.
	 * 
	 * @param paymentCardRequest
	 * @param paymentCardResponseMap
	 * @param paymentMethodType
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private PrepareCardForFurtherUsageResponse createCardPreparationForFurtherUsageSuccessResponse(PrepareCardForFurtherUsageRequest paymentCardRequest,
			Map<String, Object> paymentCardResponseMap, String paymentMethodType) {
		PrepareCardForFurtherUsageResponse paymentCardResponse = new PrepareCardForFurtherUsageResponse();
		// The success entry repeats the request's transaction data with result code SUCCESS, whose
		// text also serves as the message.
		paymentCardResponse
				.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(paymentCardRequest, DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString()));
		paymentCardResponse.setPaymentCard(createCardRetrieve(paymentCardResponseMap, paymentMethodType));
		return paymentCardResponse;
	}

	/**
	 * This is will fetch the card details from payment map and return paymentCardDetails entity.
	 * 
	 * @param paymentCardResponseMap
	 * @param paymentMethodType
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private PaymentCardRetrieveDetails createCardRetrieve(Map<String, Object> paymentCardResponseMap, String paymentMethodType) {

		PaymentCardRetrieveDetails paymentCard = new PaymentCardRetrieveDetails();
		// Card details come from the sub-map named by paymentMethodType, while the payment method
		// id and holder name are read from the top-level response.
		Map retrievedCardDetailsMap = (Map) paymentCardResponseMap.get(paymentMethodType);
		// Each target field is left null when its source key is absent, so a partial card record
		// still produces a response.
		paymentCard.setPaytCardByPaytServiceProvider(Objects.isNull(paymentCardResponseMap.get("paymentMethodId")) ? null : (String) String.class.cast(paymentCardResponseMap.get("paymentMethodId")));
		paymentCard.setPaymentCardExpirationMonth(Objects.isNull(retrievedCardDetailsMap.get("expMonth")) ? null : getCardExpirationMonth(retrievedCardDetailsMap));
		paymentCard.setPaymentCardExpirationYear(Objects.isNull(retrievedCardDetailsMap.get("expYear")) ? null : (String) String.class.cast(retrievedCardDetailsMap.get("expYear").toString()));
		paymentCard.setPaymentCardHolderName(Objects.isNull(paymentCardResponseMap.get("Name")) ? null : (String) String.class.cast(paymentCardResponseMap.get("Name")));
		// Only the last four digits go into the masked-number field.
		paymentCard.setPaymentCardMaskedNumber(Objects.isNull(retrievedCardDetailsMap.get("last4")) ? null : (String) String.class.cast((retrievedCardDetailsMap.get("last4").toString())));
		paymentCard.setPaymentCardType(Objects.isNull(retrievedCardDetailsMap.get("brand")) ? null : (String) String.class.cast(retrievedCardDetailsMap.get("brand")));
		return paymentCard;
	}

	/**
	 * Returns the card expiration month, padded to two digits.
	 * 
	 * @param retrievedCardDetailsMap
	 * @return
	 */
	private String getCardExpirationMonth(Map retrievedCardDetailsMap) {
		// Pads a single character with a leading zero, so 3 becomes "03" and 12 stays "12";
		// surrounding spaces are ignored only for the length test.
		String cardExpirationMonth = retrievedCardDetailsMap.get("expMonth").toString();
		if(cardExpirationMonth.trim().length() == 1) {
			cardExpirationMonth = ZERO+cardExpirationMonth;
		}
		return cardExpirationMonth;
	}

	/**
	 * This method will create a failure response with the specified parameters.
	 * 
	 * @param prepareCardForFurtherUsageRequest
	 * @param digitalPaymentTransactionResultCode
	 * @param errorMessage
	 * @return
	 */
	@Override
	protected PrepareCardForFurtherUsageResponse createFailureResponse(PrepareCardForFurtherUsageRequest prepareCardForFurtherUsageRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage, A2CErrorId a2cErrorId,
			DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {
		PrepareCardForFurtherUsageResponse paymentCardResponse = new PrepareCardForFurtherUsageResponse();
		// The result code argument is overwritten, so every response built here is FAIL whatever
		// the caller passed.
		digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		// A missing error id defaults to INTERNAL_ERROR, so each failure entry carries some error
		// id.
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		paymentCardResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(prepareCardForFurtherUsageRequest, digitalPaymentTransactionResultCode,
				errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));
		return paymentCardResponse;
	}

	/**
	 * This method check the mandatory fields and if not set set then set the error response and return it.
	 * 
	 * @param prepareCardForFurtherUsageRequest
	 * @return
	 */
	protected Map<String, Object> checkMissingMandatoryParameters(PrepareCardForFurtherUsageRequest prepareCardForFurtherUsageRequest) {
		Map<String, Object> validationResponse = new HashMap<>();
		String missingAttr = null;

		// The merchant account is checked first; when both fields are missing, only the merchant
		// is reported.
		if (Objects.isNull(prepareCardForFurtherUsageRequest.getMerchantAccount())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(prepareCardForFurtherUsageRequest.getPaymentCardByPaymentServiceProvider())) {
			missingAttr = parameterMap.get("PaytCardByPaytServiceProvider");
		}

		if (!Objects.isNull(missingAttr)) {
			// An error result holds the missing attribute name, the MISSING_MANDATORY_ATTRIBUTE
			// error id and a formatted message under error.
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		// An empty map is returned when both mandatory fields are present.
		return validationResponse;
	}
}
