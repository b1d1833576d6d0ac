/*
 * Resolves a temporary authorization reference into an authorization result for the core and
 * returns it as JSON. handleRequest stores the incoming AdapterServiceRequest in a field that
 * every later step reads, so it must run before the other methods. The configured service URL is a
 * comma-separated list: entry 0 is used for payment-intent lookup, entry 1 for merchant
 * validation, entry 2 for the payment page service and entry 3 for charge lookup.
 * processTempAuthRequest validates the input and the merchant, then asks the payment page service
 * for the session status. When the intent has succeeded or awaits capture, createSuccessResponse
 * builds a SUCCESSFUL response that includes fraud risk; other outcomes become EXCEPTION or
 * failure responses.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Source;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.SuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.TempAuthReferenceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.TempAuthResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.UnsuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each container lookup its own instance, so the request stored in the
 * instance field is not shared between lookups.
 */
@Service("GetAuthByTempAuthReferenceServiceHandler")
@Scope("prototype")
public class GetAuthByTempAuthReferenceServiceHandler extends AbstractExternalPaymentServiceHandler<TempAuthReferenceRequest, TempAuthResponse> {

	/**
	 * Attribute name reported in the missing-parameter error when getMerchant() is null.
	 */
	public static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";

	/**
	 * Attribute name reported when getTempAuthReference() is null.
	 */
	private static final String PARAMETER_TEMP_AUTH_REFERENCE = "TempAuthReference";

	/**
	 * Method label passed with the log entry written in processTempAuthRequest.
	 */
	private static final String METHOD_PROCESS_AUTH_REQ = "processPrepareAuthorizationRequest()";

	@Autowired
	private Gson gson;
	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Fills the inherited parameterMap so that checkMissingMandatoryParameters can turn a lookup
	 * key into the attribute name it reports; for example, key Merchant yields MerchantAccount.
	 */
	public GetAuthByTempAuthReferenceServiceHandler() {
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
		parameterMap.put("TempAuthReference", PARAMETER_TEMP_AUTH_REFERENCE);
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
		// Stored first because processTempAuthRequest, callPaymentPageService,
		// createSuccessResponse and fraudRiskDetermination read the service URL, headers, tenant
		// id and logger from this field.
		this.adapterServiceRequest = adapterServiceRequest;

		// A missing payload is answered with HTTP 500 and a one-entry JSON body whose error key
		// holds the message; no parsing is attempted.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}

		TempAuthReferenceRequest tempAuthReferenceRequest = gson.fromJson(adapterServiceRequest.getRequestPayload(),
				TempAuthReferenceRequest.class);
		return processTempAuthReferenceRequest(tempAuthReferenceRequest);
	}

	/**
	 * Always answers HTTP 200. An ApiGatewayException from processing is turned into a failure
	 * response through the three-argument createFailureResponse, so callers read success or
	 * failure from the JSON body, not from the status code.
	 */
	private ResponseEntity<String> processTempAuthReferenceRequest(TempAuthReferenceRequest tempAuthReferenceRequest) {
		TempAuthResponse tempAuthReferenceResponse = new TempAuthResponse();
		try {
			tempAuthReferenceResponse = processTempAuthRequest(tempAuthReferenceRequest);
		} catch (ApiGatewayException ex) {
			ex.printStackTrace();
			tempAuthReferenceResponse = createFailureResponse(tempAuthReferenceRequest, DigitalPaymentTransactionResultCode.FAIL,
					ex.getMessage());
		}
		return ResponseEntity.ok(gson.toJson(tempAuthReferenceResponse));
	}

	public TempAuthResponse processTempAuthRequest(TempAuthReferenceRequest tempAuthReferenceRequest) {

		// An empty map means both mandatory parameters are present.
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(tempAuthReferenceRequest);

		/*
		 * verify mandatory parameters in payload
		 */
		if (hasError(requestParametersValidationResponse)) {
			return createExceptionResponse(requestParametersValidationResponse);
		}

		/*
		 * validate merchant details for the merchant account
		 */
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], tempAuthReferenceRequest.getMerchantAccount(),
				adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());

		// Merchant validation runs against the second service URL entry and must succeed before
		// any remote call. Its map also carries the secretApiKey used for every later lookup.
		if (hasError(merchantValidationResponse)) {
			return createExceptionResponse(merchantValidationResponse);
		}

		// paymentInformation stays null and is only logged below. stripeIOExceptionObject is
		// filled just before the exception is thrown, so the catch block can hand it to
		// processStripeIOException.
		Map<String, Object> paymentInformation = null;
		Map<String, Object> paymentServiceInformation = new HashMap<>();
		HashMap<String, Object> stripeIOExceptionObject = new HashMap<>();
		

		try {

			CardAuthorizationRequest cardAuthorizationRequest = new CardAuthorizationRequest();
			// The custom payload asks the payment page service for the status of the session, in
			// the form jsonObject holding sessionId set to the reference, plus type
			// GET_PAYMENT_INTENT_STATUS. It is serialized and Base64-encoded before it is put on
			// the request.
			JSONObject customPayloadJSONObject = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sessionId", tempAuthReferenceRequest.getTempAuthReference());
			customPayloadJSONObject.put("jsonObject", jsonObject);
			customPayloadJSONObject.put("type", "GET_PAYMENT_INTENT_STATUS");
			String customPayloadString = customPayloadJSONObject.toJSONString();
			byte[] encodedBytes = Base64.getEncoder().encode(customPayloadString.getBytes());
			String encodedCustomBytes = new String(encodedBytes);
			Source source = new Source();
			// Only the merchant and the encoded payload are set on the outgoing request; the
			// merchant goes into Source as its merchant account.
			source.setMerchantAccount(tempAuthReferenceRequest.getMerchant());
			cardAuthorizationRequest.setSource(source);
			cardAuthorizationRequest.setCustomPayload(encodedCustomBytes);
			String customPayloadResponse = callPaymentPageService(cardAuthorizationRequest);

			// null means the call failed or returned no body, because callPaymentPageService turns
			// every exception into null. This case yields an EXCEPTION response with
			// INVALID_ATTRIBUTE.
			if (null == customPayloadResponse) {
				Map<String, Object> validationResponse = new HashMap<>();
				validationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
				validationResponse.put("error", ErrorMessages.UNABLE_TO_GET_AUTHORIZATION_INFORMATION);
				return createExceptionResponse(validationResponse);
			}

			// The reply carries its own Base64 CustomPayload field, which is decoded as UTF-8 and
			// parsed again into the object holding status, id and currency.
			JSONObject jsonObjectFromPaymentPage = gson.fromJson(customPayloadResponse, JSONObject.class);
			String encodedCustomPayload = (String) jsonObjectFromPaymentPage.get("CustomPayload");
			byte[] decodedCustomPAyloadInBytes = Base64.getDecoder().decode(encodedCustomPayload);
			String decodedCustomPayloadString = new String(decodedCustomPAyloadInBytes, StandardCharsets.UTF_8);
			JSONObject jsonObjectOfCustomPayload = gson.fromJson(decodedCustomPayloadString, JSONObject.class);

			// Without a status key the try block ends, and execution falls through to the log
			// entry and the generic EXCEPTION response below.
			if (jsonObjectOfCustomPayload.containsKey("status")) {
				String status = (String) jsonObjectOfCustomPayload.get("status");
				// A succeeded intent is answered from the decoded payload itself, so that
				// payload's own id and currency keys feed createSuccessResponse.
				if (status.equals("succeeded")) {
					return createSuccessResponse(jsonObjectOfCustomPayload, merchantValidationResponse);
				}

				// Any other status is rechecked by fetching the payment intent by id from the
				// first service URL entry, using the merchant's secret key.
				paymentServiceInformation = retrievePaymentInformation(
						adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
						(String) jsonObjectOfCustomPayload.get("id"), 
						(String) merchantValidationResponse.get("secretApiKey"),
						adapterServiceRequest.getTid());

				String statusPI = (String) paymentServiceInformation.get("status");

				// Only requires_capture counts as authorized here. Every other status records the
				// request id, the last payment error and status 402.0 in stripeIOExceptionObject,
				// then throws so the catch below produces the response.
				if (!statusPI.equals("requires_capture")) {

					Map<String, Object> lastPaymentError = (HashMap<String, Object>) paymentServiceInformation
							.get("last_payment_error");

					stripeIOExceptionObject.put("requestId", paymentServiceInformation.get("requestByPaytSrvcPrvdr"));
					stripeIOExceptionObject.put("stripeError", lastPaymentError);
					stripeIOExceptionObject.put("statusCode", 402.0);
					StripeIOException stripeIOException =  new StripeIOException(lastPaymentError,
							ErrorMessages.UNABLE_TO_GET_AUTHORIZATION_INFORMATION.format(), null);
	
					throw stripeIOException;
				} 

				// For an intent awaiting capture, a minimal object is built that takes currency
				// from the AuthorizationCurrency key of the decoded payload, while the succeeded
				// path uses its currency key.
				JSONObject paymentJSONObject = new JSONObject();
				paymentJSONObject.put("id", (String) jsonObjectOfCustomPayload.get("id"));
				paymentJSONObject.put("currency", jsonObjectOfCustomPayload.get("AuthorizationCurrency"));

				return createSuccessResponse(paymentJSONObject, merchantValidationResponse);
			}

		} catch (StripeIOException ex) {
				// The caught exception itself is not passed on; processStripeIOException works
				// from the map filled before the throw.
				return processStripeIOException(tempAuthReferenceRequest, stripeIOExceptionObject);
		}

		// Reached only when the decoded payload has no status key; paymentInformation is still
		// null at this point.
		adapterServiceRequest.getLogger().info(
				ApiGwMessages.PAYMENT_INFORMATION.format("", tempAuthReferenceRequest.getTempAuthReference(),
						gson.toJson(paymentInformation)),
				METHOD_PROCESS_AUTH_REQ);

		Map<String, Object> validationResponse = new HashMap<>();
		validationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
		validationResponse.put("error", ErrorMessages.UNABLE_TO_GET_AUTHORIZATION_INFORMATION);
		return createExceptionResponse(validationResponse);
	}

	/**
	 * Builds an EXCEPTION response from a validation map, which must contain both A2C_ERROR_ID and
	 * error because toString() is called on each. The error value becomes the original error code
	 * of the AdapterToCoreException.
	 */
	private TempAuthResponse createExceptionResponse(Map<String, Object> requestParametersValidationResponse) {
		TempAuthResponse response = new TempAuthResponse();
		response.setAuthorizationResponseType("EXCEPTION");
		AdapterToCoreException exception = new AdapterToCoreException(requestParametersValidationResponse.get("A2C_ERROR_ID").toString());
		exception.setOriginalErrorCode(requestParametersValidationResponse.get("error").toString());
		response.setAdapterToCoreException(exception);
		return response;
	}

	/**
	 * Posts the request as JSON with the incoming headers to the third service URL entry and
	 * returns the raw body. Every exception, including the one thrown for a null body, is caught
	 * and reported as null, so the caller cannot tell kinds of failure apart.
	 */
	private String callPaymentPageService(CardAuthorizationRequest authorizationRequest) {

		try {

			HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(authorizationRequest),
					adapterServiceRequest.getHttpRequestHeaders());
			ResponseEntity<String> authorizeResponseEntity = restTemplate.exchange(
					adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2], HttpMethod.POST, httpEntity,
					String.class);
			String responseString = authorizeResponseEntity.getBody();

			if (Objects.isNull(responseString)) {
				throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(responseString));

			}

			return responseString;

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Builds an UNSUCCESSFUL response whose details come from paymenProcessingStatus, which must
	 * be non-null because createUnsuccessfulDetailsObject dereferences it. A null result code is
	 * replaced with FAIL and a null error id with INTERNAL_ERROR.
	 */
	@Override
	protected TempAuthResponse createFailureResponse(TempAuthReferenceRequest tempAuthReferenceRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage, A2CErrorId a2cErrorId,
			DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {

		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}

		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}

		TempAuthResponse tempAuthResponse = new TempAuthResponse();
		tempAuthResponse.setAuthorizationResponseType("UNSUCCESSFUL");
		tempAuthResponse.setUnsuccessfulDetails(createUnsuccessfulDetailsObject(paymenProcessingStatus));
		tempAuthResponse.setRequestByPaytSrvcPrvdr(requestByPaytSrvcPrvdr);

		return tempAuthResponse;
	}
	

	/**
	 * Copies the authorization failure code and the description from the processing status into a
	 * new UnsuccessfulDetails.
	 */
	private UnsuccessfulDetails createUnsuccessfulDetailsObject(DPAPaymentProcessingStatus dpaPaymentProcessingStatus) {

		TempAuthResponse tempAuthResponse = new TempAuthResponse();
		tempAuthResponse.setAuthorizationResponseType("UNSUCCESSFUL");
		UnsuccessfulDetails unsuccessfulDetails = new UnsuccessfulDetails();
		unsuccessfulDetails.setAuthorizationFailureReasonCode(dpaPaymentProcessingStatus.getAuthorizationFailureCode());
		unsuccessfulDetails.setStatusDescription(dpaPaymentProcessingStatus.getDescription());

		return unsuccessfulDetails;
	}

	/**
	 * Fetches the payment intent from the first service URL entry and sets fraud risk from its
	 * charge. It then fills SuccessfulDetails: the intent id as the provider authorization, an
	 * empty acquirer authorization, the amount, the currency from the passed object, and the
	 * intent creation time as the authorization time. The expiration comes from passing that time,
	 * 7 and ChronoUnit.DAYS to Utilities.addTimeToExistingDate.
	 */
	@SuppressWarnings("unchecked")
	private TempAuthResponse createSuccessResponse(JSONObject paymentpageInformation, Map<String, Object> merchantValidationResponse) {

		TempAuthResponse tempAuthResponse = new TempAuthResponse();
		SuccessfulDetails successfulDetails = new SuccessfulDetails();
		tempAuthResponse.setAuthorizationResponseType("SUCCESSFUL");

		String paymentIntentId = (String) paymentpageInformation.get("id");

		Map<String, Object> paymentInformation = retrievePaymentInformation(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0], paymentIntentId,
				(String) merchantValidationResponse.get("secretApiKey"),
				adapterServiceRequest.getTid());

		// Reads ChargeId from the paymentInformation map just fetched and writes the fraud risk
		// directly onto tempAuthResponse.
		fraudRiskDetermination(paymentInformation, merchantValidationResponse, tempAuthResponse);

		successfulDetails.setAuthorizationByPaytSrvcPrvdr(paymentIntentId);
		successfulDetails.setAuthorizationByAcquirer("");
		// amount is cast to String, so the lookup map must hold it as a string.
		successfulDetails.setAuthorizedAmountInAuthznCrcy((String) paymentInformation.get("amount"));
		successfulDetails.setAuthorizationCurrency((String) paymentpageInformation.get("currency"));
		successfulDetails
				.setAuthorizationDateTime(Utilities.getDateTime(paymentInformation.get("payment_intent_creation_datetime")));
		successfulDetails.setAuthorizationExpirationDateTme(Utilities
				.addTimeToExistingDate(successfulDetails.getAuthorizationDateTime(), 7, ChronoUnit.DAYS));

		tempAuthResponse.setRequestByPaytSrvcPrvdr((String) paymentInformation.get("requestByPaytSrvcPrvdr"));

		tempAuthResponse.setSuccessfulDetails(successfulDetails);

		return tempAuthResponse;
	}

	/**
	 * Checks the merchant first, then the temp reference, so only the first missing one is
	 * reported; for example, a request lacking both yields ATTRIBUTE MerchantAccount. The cast
	 * assumes the request is a TempAuthReferenceRequest.
	 */
	@Override
	protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {
		Map<String, Object> validationResponse = new HashMap<>();

		String missingAttr = null;
		if (Objects.isNull(iPaymentRequest.getMerchant())) {
			missingAttr = parameterMap.get("Merchant");
		}

		else if (Objects.isNull(((TempAuthReferenceRequest) iPaymentRequest).getTempAuthReference())) {
			missingAttr = parameterMap.get("TempAuthReference");
		}
		if (!Objects.isNull(missingAttr)) {
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		return validationResponse;
	}

	/**
	 * Takes the first entry of the ChargeId list, which must be non-empty or get(0) throws, and
	 * looks that charge up at the fourth service URL entry. It maps riskLevel as follows: normal
	 * to NONE, elevated to ELEVATED, highest to SEVERE, not_assessed_risk_level to NOT_DETERMINED,
	 * and unknown to ERRONEOUS. A null or any other level leaves the fraud risk unset.
	 */
	protected void fraudRiskDetermination(Map<String, Object> paymentInformation, Map<String, Object> merchantValidationResponse, TempAuthResponse tempAuthResponse) {

		// the charges of the payment intent, latest first
		String chargeId = ((List<?>) paymentInformation.get("ChargeId")).get(0).toString();

		Map<String, Object> chargeInformationMap = retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[3], chargeId,
				(String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid());
		if (chargeInformationMap.get("riskLevel") != null) {

			if (chargeInformationMap.get("riskLevel").equals("normal")) {
				tempAuthResponse.setDigitalPaymentFraudRisk("NONE");
			} else if (chargeInformationMap.get("riskLevel").equals("elevated")) {
				tempAuthResponse.setDigitalPaymentFraudRisk("ELEVATED");
			} else if (chargeInformationMap.get("riskLevel").equals("highest")) {
				tempAuthResponse.setDigitalPaymentFraudRisk("SEVERE");
			} else if (chargeInformationMap.get("riskLevel").equals("not_assessed_risk_level")) {
				tempAuthResponse.setDigitalPaymentFraudRisk("NOT_DETERMINED");
			} else if (chargeInformationMap.get("riskLevel").equals("unknown")) {
				tempAuthResponse.setDigitalPaymentFraudRisk("ERRONEOUS");
			}

		}
	}

}
