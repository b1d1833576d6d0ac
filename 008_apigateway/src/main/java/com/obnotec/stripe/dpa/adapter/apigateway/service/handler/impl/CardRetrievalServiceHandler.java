/*
 * Processes a batch of payment card lookups: the JSON payload is turned into a list of requests
 * and each is handled independently, and the per-card results go back as one JSON list. For each
 * request, mandatory fields are checked and the merchant is validated against the second URL in
 * the service URL. The merchant account is then swapped for the returned secret key, and a GET to
 * the first URL fetches the card details, which are mapped into the response. handleRequest stores
 * the incoming request on the instance, and every later step reads the URLs, tenant, transaction
 * id and logger from it, so it must run first.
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardRetrieveRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardRetrieveResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentCardRetrieveResponseHolder;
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
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;


/**
 * Prototype scope gives each bean lookup its own instance, which matters because handleRequest
 * keeps the current request in instance state.
 */
@Service("CardRetrievalServiceHandler")
@Scope("prototype")
public class CardRetrievalServiceHandler
		extends AbstractExternalPaymentServiceHandler<PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest, PaymentCardRetrieveResponse> {

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private Gson gson;

	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";
	private static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";
	private static final String METHOD_PROCESS_PaymentCard_RETREIVAL = "processPaymentCardRetreivalRequest()";

	/**
	 * The keys of parameterMap are what checkMissingMandatoryParameters looks up, and the values
	 * are the attribute names reported back as missing, so "Merchant" is reported as
	 * "MerchantAccount".
	 */
	public CardRetrievalServiceHandler() {
		parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, "PaytCardByPaytServiceProvider");
		parameterMap.put("Merchant", "MerchantAccount");
	};


	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
		this.adapterServiceRequest = adapterServiceRequest;
		// A missing payload is answered directly with HTTP 500 and a body of the form {"error":
		// message}, before any deserialization is attempted.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}
		PaymentCardRetrieveRequestHolder paymentCardRequestHolder = gson.fromJson(adapterServiceRequest.getRequestPayload(),
				PaymentCardRetrieveRequestHolder.class);
		return processListOfPaymentCardRequests(paymentCardRequestHolder.getListOfPaymentCardRequest());
	}

	/**
	 * Builds exactly one response per request, in the same order. An ApiGatewayException from one
	 * item becomes a FAIL entry carrying the exception message, and the remaining items still run.
	 * The HTTP status is always 200 here, even when every entry failed, so callers must inspect
	 * each entry's result code.
	 */
	private ResponseEntity<String> processListOfPaymentCardRequests(List<PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest> listOfPaymentCardRequests) {
		PaymentCardRetrieveResponseHolder paymentCardResponseHolder = new PaymentCardRetrieveResponseHolder();
		List<PaymentCardRetrieveResponse> listOfCardRetrievalResponse = new ArrayList<>(listOfPaymentCardRequests.size());
		for (int index = 0; index < listOfPaymentCardRequests.size(); index++) {
			PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRetrieveRequest = listOfPaymentCardRequests.get(index);
			PaymentCardRetrieveResponse paymentCardRetrieveResponse = null;
			try {
				paymentCardRetrieveResponse = processPaymentCardRetrievalRequest(paymentCardRetrieveRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				paymentCardRetrieveResponse = createFailureResponse(paymentCardRetrieveRequest,
						DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}
			listOfCardRetrievalResponse.add(paymentCardRetrieveResponse);
		}
		paymentCardResponseHolder.setListOfCardReponse(listOfCardRetrievalResponse);
		return ResponseEntity.ok(gson.toJson(paymentCardResponseHolder));
	}

	/**
	 * Steps run in a fixed order, and each failure returns a failure response at once: field
	 * check, merchant validation, card service call, then a check that card details are present.
	 */
	private PaymentCardRetrieveResponse processPaymentCardRetrievalRequest(PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRequest) {
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(paymentCardRequest);
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(paymentCardRequest, requestParametersValidationResponse);
		}
		// The service URL holds "<card service url>,<merchant validation url>"
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
				paymentCardRequest.getMerchantAccount(), adapterServiceRequest.getTenantId(),
				adapterServiceRequest.getTid());
		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(paymentCardRequest, merchantValidationResponse);
		}
		// From here on, the merchant account field holds the secret key from merchant validation,
		// and the card service call sends it as the second URL variable.
		paymentCardRequest.setMerchantAccount((String) merchantValidationResponse.get("secretApiKey"));
		Map<String, Object> cardInformation = null;
		try {
			cardInformation = cardRetrievelFromCardService(paymentCardRequest);
		} catch (StripeIOException ex) {
			// Errors that the card service reports as coming from Stripe are mapped by
			// processStripeIOException using the parsed Stripe error details, rather than by a
			// generic failure.
			return processStripeIOException(paymentCardRequest, ex.getStripeErrorInfo());
		}
		// The card details sit under a key whose name is itself the value of "PaymentMethod". If
		// "PaymentMethod" held "x", the details are read from the "x" entry, and a missing entry
		// means the card is treated as unknown.
		if (!Objects.isNull(cardInformation.get(cardInformation.get("PaymentMethod")))) {
			adapterServiceRequest.getLogger().info(
					ApiGwMessages.CARD_RETRIEVAL_INFORMATION.format(
							paymentCardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							gson.toJson(cardInformation)),
					METHOD_PROCESS_PaymentCard_RETREIVAL);
			return createCardRetreivalSuccessResponse(paymentCardRequest, cardInformation);
		} else {
			Map<String, Object> validationResponse = new HashMap<>();
			// This failure is tagged as an invalid response from the payment provider, and the
			// message names the requested payment method id.
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			validationResponse.put("error",
					ApiGwMessages.CARD_NOT_KNOWN.format(paymentCardRequest.getPaymentCardByPaymentServiceProvider()));
			return createFailureResponse(paymentCardRequest, validationResponse);
		}
	}


	/**
	 * Uses the first comma-separated segment of the service URL as a URL template. The payment
	 * method id and the merchant value are expanded into its placeholders in that order, and the
	 * transaction id goes along as a header.
	 */
	private Map<String, Object> cardRetrievelFromCardService(PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRequest) {
		String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
		String paymentMethodId = paymentCardRequest.getPaymentCardByPaymentServiceProvider();
		String merchant = paymentCardRequest.getMerchantAccount();
		String transactionId = adapterServiceRequest.getTid();
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", transactionId);

		try {
			ResponseEntity<Map> cardInformationResponseEntity = restTemplate.exchange(url, HttpMethod.GET,
					new HttpEntity<>(headers), Map.class, paymentMethodId, merchant);
			Map responseMap = cardInformationResponseEntity.getBody();
			// A successful status with no body is still treated as a failed retrieval.
			if (Objects.isNull(responseMap)) {
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_RETRIEVE_CARD.format(responseMap));
			}
			return responseMap;
		} catch (HttpStatusCodeException e) {
			Map<String, Object> errorResponseBody = Utilities.isValidJson(e.getResponseBodyAsString())
					? this.gson.fromJson(e.getResponseBodyAsString(), Map.class) : null;
			if (!Objects.isNull(errorResponseBody) && !Objects.isNull(errorResponseBody.get("EXCEPTION"))) {
				// When "EXCEPTION" is present but not JSON, its raw value becomes part of the
				// error message.
				if (!Utilities.isValidJson(errorResponseBody.get("EXCEPTION").toString())) {
					throw new PaymentProcessingException(
							ErrorMessages.UNABLE_TO_RETRIEVE_CARD.format(errorResponseBody.get("EXCEPTION")),
							e);
				}
				Map<String, Object> exceptionObjectFromCardServiceMap = this.gson
						.fromJson((String) errorResponseBody.get("EXCEPTION"), Map.class);
				if ("STRIPE_EXCEPTION".equals(exceptionObjectFromCardServiceMap.get("error_code"))) {
					Map<String, Object> stripeExceptionInfo = this.gson
							.fromJson((String) exceptionObjectFromCardServiceMap.get("message"), Map.class);
					// The nested "stripeError" value is replaced by its parsed map only when it is
					// valid JSON; otherwise it stays a string for processStripeIOException.
					if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
						stripeExceptionInfo.put("stripeError",
								this.gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
					}
					throw new StripeIOException(stripeExceptionInfo,
							ErrorMessages.UNABLE_TO_RETRIEVE_CARD.format(errorResponseBody.get("message")),
							e);
				}
				// Parseable errors that are not from Stripe use the outer body's "message" field
				// in the error text.
				throw new PaymentProcessingException(
						ErrorMessages.UNABLE_TO_RETRIEVE_CARD.format(errorResponseBody.get("message")),
						e);
			}
			// Reached when the error body is not JSON or has no "EXCEPTION" field, so no detail
			// from the response is included.
			throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_RETRIEVE_CARD.format(), e);
		}
	}

	private PaymentCardRetrieveResponse createCardRetreivalSuccessResponse(PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRequest,
			Map<String, Object> cardInformation) {
		PaymentCardRetrieveResponse paymentCardResponse = new PaymentCardRetrieveResponse();
		// On success, the result code's own string form is used as the transaction message.
		paymentCardResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(paymentCardRequest,
				DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString()));
		paymentCardResponse.setPaymentCard(createCardRetrieve(cardInformation));
		return paymentCardResponse;
	}

	/**
	 * "paymentMethodId" and "Name" come from the top-level response, and all other fields come
	 * from the nested details map. Each field is null when its key is absent. The expiry month,
	 * expiry year and last4 values go through toString, so non-string values still become strings.
	 */
	private PaymentCardRetrieveDetails createCardRetrieve(Map<String, Object> cardInformation) {
		PaymentCardRetrieveDetails paymentCard = new PaymentCardRetrieveDetails();
		Map retrievedCardDetailsMap = (Map) cardInformation.get(cardInformation.get("PaymentMethod"));
		paymentCard.setPaytCardByPaytServiceProvider(Objects.isNull(cardInformation.get("paymentMethodId")) ? null
				: (String) String.class.cast(cardInformation.get("paymentMethodId")));
		// The card fingerprint is what gets stored in the issuer identification number field.
		paymentCard.setIssuerIdentificationNumber(Objects.isNull(retrievedCardDetailsMap.get("fingerprint")) ? null
				: (String) String.class.cast(retrievedCardDetailsMap.get("fingerprint")));
		paymentCard.setPaymentCardExpirationMonth(Objects.isNull(retrievedCardDetailsMap.get("expMonth")) ? null
				: (String) String.class.cast(retrievedCardDetailsMap.get("expMonth").toString()));
		paymentCard.setPaymentCardExpirationYear(Objects.isNull(retrievedCardDetailsMap.get("expYear")) ? null
				: (String) String.class.cast(retrievedCardDetailsMap.get("expYear").toString()));
		paymentCard.setPaymentCardHolderName(Objects.isNull(cardInformation.get("Name")) ? null
				: (String) String.class.cast(cardInformation.get("Name")));
		paymentCard.setPaymentCardMaskedNumber(Objects.isNull(retrievedCardDetailsMap.get("last4")) ? null
				: (String) String.class.cast(retrievedCardDetailsMap.get("last4").toString()));
		paymentCard.setPaymentCardType(Objects.isNull(retrievedCardDetailsMap.get("brand")) ? null
				: (String) String.class.cast(retrievedCardDetailsMap.get("brand")));
		return paymentCard;
	}

	@Override
	protected PaymentCardRetrieveResponse createFailureResponse(PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRetrieveRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage, A2CErrorId a2cErrorId,
			DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {
		// Null arguments fall back to FAIL and INTERNAL_ERROR, so every failure entry carries a
		// result code and an error id.
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		PaymentCardRetrieveResponse paymentCardRetrieveResponse = new PaymentCardRetrieveResponse();
		paymentCardRetrieveResponse.setDigitalPaymentTransaction(
				createDigitalPaymentResponseObject(paymentCardRetrieveRequest, digitalPaymentTransactionResultCode,
						errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));
		return paymentCardRetrieveResponse;

	}

	/**
	 * Checks the merchant account first, so only one missing attribute is reported even when both
	 * are absent. An empty map means both fields are present. Otherwise the map holds the
	 * attribute name, MISSING_MANDATORY_ATTRIBUTE and a formatted message.
	 */
	protected Map<String, Object> checkMissingMandatoryParameters(PaymentCardRetrieveRequestHolder.PaymentCardRetrieveRequest paymentCardRetrieveRequest) {
		Map<String, Object> validationResponse = new HashMap<>();
		String missingAttr = null;
		if (Objects.isNull(paymentCardRetrieveRequest.getMerchantAccount())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(paymentCardRetrieveRequest.getPaymentCardByPaymentServiceProvider())) {
			missingAttr = parameterMap.get("PaytCardByPaytServiceProvider");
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
