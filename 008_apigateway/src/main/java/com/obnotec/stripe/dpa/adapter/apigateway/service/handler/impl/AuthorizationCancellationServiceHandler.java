/*
 * Cancels card payment authorizations held at Stripe for a batch of requests and answers with one
 * result per request. handleRequest stores the incoming adapter request on the instance, parses
 * its JSON payload into a request list and passes each entry through four steps: mandatory-field
 * checks, merchant validation, payment intent retrieval and, only when the intent status is
 * requires_capture, a POST to the cancellation endpoint. Other statuses are mapped to fixed cancel
 * status codes with no outgoing call. The stored adapter request supplies service URLs, tenant,
 * transaction id and logger to every later step, so handleRequest has to set it first.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.AuthorizationCancellationRequestBody;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.AuthorizationCancellationRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.AuthorizationCancellationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.AuthorizationCancellationResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.google.gson.Gson;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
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
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup its own instance, which matters because handleRequest keeps
 * per-call state in the inherited adapterServiceRequest field.
 */
@Scope("prototype")
@Service("AuthorizationCancellationServiceHandler")
public class AuthorizationCancellationServiceHandler extends
		AbstractExternalPaymentServiceHandler<AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest, AuthorizationCancellationResponse> {

	/**
	 * Attribute names reported to the caller when a mandatory value is missing; the constructor
	 * maps internal lookup keys onto them.
	 */
	public static final String PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR = "AuthorizationByPaytSrvcPrvdr";
	public static final String PARAMETER_MERCHANT_ACC = "Account";
	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";
	private static final String METHOD_AUTHORIZATION_CANCELLATION_REQ = "authorizationCancellationRequest()";

	@Autowired
	private Gson gson;
	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Fills the inherited parameterMap so checkMissingMandatoryParameters can turn an internal key
	 * into the attribute name it reports, for example key "Merchant" yields "Account" and key
	 * "authorizationId" yields "AuthorizationByPaytSrvcPrvdr".
	 */
	public AuthorizationCancellationServiceHandler() {
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
		parameterMap.put("authorizationId",
				PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
		parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
		parameterMap.put("status", PaymentStatus.REQUIRES_CAPTURE.toString());
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		// Stored before anything else because processPrepareAuthorizationRequest reads service
		// URLs, tenant id and tid from this field rather than from a parameter.
		this.adapterServiceRequest = adapterServiceRequest;

		// A missing payload ends the call with HTTP 500 and a JSON body holding a single "error"
		// entry; no request in the batch is processed.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}

		AuthorizationCancellationRequestHolder authorizationCancellationRequests = gson
				.fromJson(adapterServiceRequest.getRequestPayload(), AuthorizationCancellationRequestHolder.class);
		return processListOfAuthorizationCancellationRequests(
				authorizationCancellationRequests.getListOfAuthorizationCancellationRequests());
	}

	/**
	 * Builds a response list with the same size and order as the request list, so the caller can
	 * match results by position; an empty request list yields HTTP 200 with an empty response
	 * list.
	 */
	private ResponseEntity<String> processListOfAuthorizationCancellationRequests(
			List<AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest> listOfAuthorizationCancellationRequest) {
		AuthorizationCancellationResponseHolder authorizationCancellationResponses = new AuthorizationCancellationResponseHolder();
		List<AuthorizationCancellationResponse> listOfPrepareAuthorizationResponse = new ArrayList<>(
				listOfAuthorizationCancellationRequest.size());

		for (int index = 0; index < listOfAuthorizationCancellationRequest.size(); index++) {
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest = listOfAuthorizationCancellationRequest
					.get(index);
			AuthorizationCancellationResponse authorizationCancellationResponse = null;
			try {
				authorizationCancellationResponse = processPrepareAuthorizationRequest(authorizationCancellationRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				authorizationCancellationResponse = createFailureResponse(authorizationCancellationRequest,
						DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}
			listOfPrepareAuthorizationResponse.add(authorizationCancellationResponse);
		}
		authorizationCancellationResponses.setListOfAuthorizationCancellationResponse(listOfPrepareAuthorizationResponse);
		// The batch itself answers 200 here; whether each cancellation worked is carried only in
		// that entry's result code and cancel status.
		return ResponseEntity.ok(gson.toJson(authorizationCancellationResponses));
	}

	/**
	 * Runs the steps in order and returns at the first one that fails, turning that step's error
	 * map into a failure response. The service URL needs at least three comma-separated entries or
	 * the split lookups throw.
	 */
	private AuthorizationCancellationResponse processPrepareAuthorizationRequest(
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest) {
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(
				authorizationCancellationRequest);
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(authorizationCancellationRequest, requestParametersValidationResponse);
		}

		// The service URL holds comma-separated endpoints: cancellation, merchant validation, payment retrieval
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
				authorizationCancellationRequest.getSource().getMerchant().getAccount(),
				adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());
		// Merchant validation also returns the secretApiKey that the retrieval and the
		// cancellation body below depend on.
		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(authorizationCancellationRequest, merchantValidationResponse);
		}

		Map<String, Object> paymentIntentInfo = null;

		// A StripeIOException from retrieval is answered from the Stripe error info it carries
		// instead of the generic failure response.
		try {
			paymentIntentInfo = retrievePaymentInformation(
					adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2],
					authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr(),
					(String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid());
		} catch (StripeIOException e) {
			return processStripeIOException(authorizationCancellationRequest, e.getStripeErrorInfo());
		}

		// Both values come from the retrieved payment intent map; the creation time is only used
		// by statusValidation for canceled intents.
		Object status = paymentIntentInfo.get("status");
		Object payment_intent_creation_datetime = paymentIntentInfo.get("payment_intent_creation_datetime");

		// Only requires_capture is cancellable; every other status, including a missing one, is
		// answered by statusValidation without calling the cancellation endpoint.
		if (!Objects.equals("requires_capture", status)) {
			return statusValidation(status, authorizationCancellationRequest, payment_intent_creation_datetime);
		}

		String paymentIntentJson = createRequestForPaymentIntent(authorizationCancellationRequest,
				(String) merchantValidationResponse.get("secretApiKey"));
		// The gateway transaction id travels as a transactionId header so the cancellation call
		// can be tied to this request.
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", adapterServiceRequest.getTid());
		headers.setContentType(MediaType.APPLICATION_JSON);
		HttpEntity<String> request = new HttpEntity<String>(paymentIntentJson, headers);

		String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
		try {
			// The response body is read as a raw Map and only logged with the digital payment
			// transaction id; any exchange that returns without an exception counts as success.
			ResponseEntity<Map> paymentIntentCancellation = restTemplate.exchange(url, HttpMethod.POST, request,
					Map.class);
			adapterServiceRequest.getLogger()
					.info(ApiGwMessages.AUTHORIZATION_CANCELLATION
							.format(authorizationCancellationRequest.getDigitalPaymentTransactionObject()
									.getDigitalPaymentTransactionId(), gson.toJson(paymentIntentCancellation)),
							METHOD_AUTHORIZATION_CANCELLATION_REQ);
			return createSuccessResponse(authorizationCancellationRequest);
		} catch (RestClientException e) {
			Map<String, Object> paymentIntentErrorMap = new HashMap<>();
			paymentIntentErrorMap.put("A2C_ERROR_ID", A2CErrorId.INTERNAL_ERROR);
			paymentIntentErrorMap.put("error", ErrorMessages.INTERNAL_SERVER_ERROR.format());
			return createFailureResponse(authorizationCancellationRequest, paymentIntentErrorMap);
		}
	}

	/**
	 * Maps a status other than requires_capture to a response. requires_confirmation, canceled and
	 * succeeded all carry result code SUCCESS but differ in cancel status; any other value,
	 * including null, gives FAIL with the internal server error message.
	 */
	private AuthorizationCancellationResponse statusValidation(Object status,
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest,
			Object payment_intent_creation_datetime) {

		AuthorizationCancellationResponse authorizationCancellationResponse = new AuthorizationCancellationResponse();

		// requires_confirmation keeps result code SUCCESS but reports ERROR_WHILE_AUTH_CANCELLING,
		// with a status name taken from a message rather than the enum description.
		if (Objects.equals(status, "requires_confirmation")) {
			authorizationCancellationResponse
					.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
							DigitalPaymentTransactionResultCode.SUCCESS, null));
			authorizationCancellationResponse
					.setAuthorizationByPaytSrvcPrvdr(authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
			authorizationCancellationResponse
					.setAuthorizationCancelStatus(DPAPaymentProcessingStatus.ERROR_WHILE_AUTH_CANCELLING.getId());
			authorizationCancellationResponse
					.setAuthorizationCancelStatusName(ApiGwMessages.AUTHORIZATION_CANCEL_STATUS.format());
		} else if (Objects.equals(status, "canceled")) {
			// Current epoch seconds plus seven days
			long currentEpochTime = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) + 604800;
			// Objects.equals on the boxed long is true only for a Long holding exactly the same
			// number; with the clock at epoch second 1000 the compared value is 605800, and any
			// other value takes the AUTH_CANCLED branch.
			if (Objects.equals(currentEpochTime, payment_intent_creation_datetime)) {
				authorizationCancellationResponse
						.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
								DigitalPaymentTransactionResultCode.SUCCESS, null));
				authorizationCancellationResponse.setAuthorizationByPaytSrvcPrvdr(
						authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
				authorizationCancellationResponse.setAuthorizationCancelStatus(
						DPAPaymentProcessingStatus.SUCCESSFUL_CANCLED_AUTHORIZATION.getId());
				authorizationCancellationResponse.setAuthorizationCancelStatusName(
						DPAPaymentProcessingStatus.SUCCESSFUL_CANCLED_AUTHORIZATION.getDescription());
			} else {
				// A canceled intent whose creation value does not match is reported as
				// AUTH_CANCLED with its enum description.
				authorizationCancellationResponse
						.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
								DigitalPaymentTransactionResultCode.SUCCESS, null));
				authorizationCancellationResponse.setAuthorizationByPaytSrvcPrvdr(
						authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
				authorizationCancellationResponse
						.setAuthorizationCancelStatus(DPAPaymentProcessingStatus.AUTH_CANCLED.getId());
				authorizationCancellationResponse
						.setAuthorizationCancelStatusName(DPAPaymentProcessingStatus.AUTH_CANCLED.getDescription());
			}
		} else if (Objects.equals(status, "succeeded")) {
			// succeeded means the payment was already captured, so the answer is
			// AUTH_ALREADY_CHARGED rather than a cancellation.
			authorizationCancellationResponse
					.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
							DigitalPaymentTransactionResultCode.SUCCESS, null));
			authorizationCancellationResponse
					.setAuthorizationByPaytSrvcPrvdr(authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
			authorizationCancellationResponse
					.setAuthorizationCancelStatus(DPAPaymentProcessingStatus.AUTH_ALREADY_CHARGED.getId());
			authorizationCancellationResponse
					.setAuthorizationCancelStatusName(DPAPaymentProcessingStatus.AUTH_ALREADY_CHARGED.getDescription());
		} else {
			// The response object built above is discarded and replaced by the failure response
			// for unknown statuses.
			authorizationCancellationResponse = createFailureResponse(authorizationCancellationRequest,
					DigitalPaymentTransactionResultCode.FAIL, ErrorMessages.INTERNAL_SERVER_ERROR.format());
		}
		return authorizationCancellationResponse;
	}

	/**
	 * Builds the JSON body for the cancellation POST: the merchant field carries whatever is
	 * passed as merchant, which is the secretApiKey from merchant validation, the payment intent
	 * id is the authorization id, and the payment type is "card".
	 */
	protected String createRequestForPaymentIntent(
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest,
			String merchant) {

		AuthorizationCancellationRequestBody authorizationCancellationRequestBody = new AuthorizationCancellationRequestBody();

		authorizationCancellationRequestBody.setMerchant(merchant);
		authorizationCancellationRequestBody
				.setPaymentIntentId(authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
		authorizationCancellationRequestBody.setPaymentType("Card".toLowerCase());
		String jsonForPaymentIntent = gson.toJson(authorizationCancellationRequestBody);

		return jsonForPaymentIntent;
	}

	/**
	 * Used only after the cancellation POST returns; the message is the string form of SUCCESS and
	 * the cancel status is DPAPaymentProcessingStatus.SUCCESS.
	 */
	private AuthorizationCancellationResponse createSuccessResponse(
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest) {
		AuthorizationCancellationResponse authorizationCancellationResponse = new AuthorizationCancellationResponse();
		authorizationCancellationResponse
				.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
						DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString()));
		authorizationCancellationResponse
				.setAuthorizationByPaytSrvcPrvdr(authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr());
		authorizationCancellationResponse.setAuthorizationCancelStatus(DPAPaymentProcessingStatus.SUCCESS.getId());
		return authorizationCancellationResponse;
	}

	/**
	 * A null result code defaults to FAIL and a null error id to INTERNAL_ERROR before the digital
	 * payment transaction object is built with the message, missing attribute and provider
	 * reference.
	 */
	@Override
	protected AuthorizationCancellationResponse createFailureResponse(
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
			String requestByPaytSrvcPrvdr) {

		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		AuthorizationCancellationResponse authorizationCancellationResponse = new AuthorizationCancellationResponse();
		authorizationCancellationResponse
				.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(authorizationCancellationRequest,
						digitalPaymentTransactionResultCode, errorMessage, a2cErrorId, missingAttribute,
						requestByPaytSrvcPrvdr));
		return authorizationCancellationResponse;
	}

	/**
	 * Checks authorization id, merchant account and provider card reference in that order and
	 * reports only the first missing one. An empty map means all are present; otherwise it holds
	 * ATTRIBUTE, A2C_ERROR_ID MISSING_MANDATORY_ATTRIBUTE and the formatted error. Example: id
	 * present, account null gives ATTRIBUTE "Account".
	 */
	protected Map<String, Object> checkMissingMandatoryParameters(
			AuthorizationCancellationRequestHolder.AuthorizationCancellationRequest authorizationCancellationRequest) {

		Map<String, Object> validationResponse = new HashMap<String, Object>();
		String missingAttr = null;
		if (Objects.isNull(authorizationCancellationRequest.getAuthorizationByPaytSrvcPrvdr())) {
			missingAttr = parameterMap.get("authorizationId");
		} else if (Objects.isNull(authorizationCancellationRequest.getSource().getMerchant().getAccount())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(
				authorizationCancellationRequest.getSource().getCard().getPaymentCardByPaymentServiceProvider())) {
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
