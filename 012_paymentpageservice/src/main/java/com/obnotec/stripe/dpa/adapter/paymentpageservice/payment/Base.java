/*
 * Drives a payment page's server side against a set of configured HTTP services. It resolves a
 * merchant's secret key, creates a payment method, creates and confirms a payment intent, and
 * later reads the intent back to report its outcome. The steps share data through the request's
 * mutable request payload map, so createPaymentIntent must make its calls in order: the merchant
 * lookup writes "Merchant", method creation supplies "paymentMethodId", and intent creation
 * supplies "PaymentIntentId" for confirmation and for the session id. Handled failures are
 * returned as string maps carrying "error_code" and "error", sometimes with "stripeError" or
 * "PARAMETER_NAME", and each caller hands them straight back after a Util.hasError check.
 * Successful results are serialized to JSON, Base64-encoded and returned under "CustomPayload";
 * the encrypted session id issued at creation is later decrypted and checked for expiry before the
 * intent is fetched.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorCodes;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.PaymentPageServiceException;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.Address;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.InvoiceDetails;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.SessionId;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.Constants;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.CurrencyCodeUtil;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.PaymentPageMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.Util;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Implements both interfaces with one shared PaymentTypeConfiuration. The payload builders,
 * setCustomerDetails, setReturnURLForConfirmPaymentRequest and the two send*Information methods
 * are protected and non-final, so a subclass can replace one step and keep the rest of the flow.
 */
public class Base implements ICustomConfiguration, ICustomRequest {

	/**
	 * Method names passed as the second argument to every logger call in this class, tagging each
	 * log entry with a method name.
	 */
	protected static final String METHOD_HANDLECUSTOM_CONFIGURATION = "handleCustomConfigurationRequest()";
	protected static final String METHOD_CREATE_PAYMENT_INTENT = "createPaymentIntent()";
	protected static final String METHOD_RETRIEVE_PAYMENT_INTENT_INFO = "retrievePaymentIntentInformation()";
	protected static final String METHOD_RETRIEVE_PAYMENT_INFO = "retrievePaymentInformation()";
	protected static final String METHOD_CREATE_PAYMENT_METHOD = "createPaymentMethod()";
	protected static final String METHOD_RETRIEVE_MERCHANT = "retrieveMerchantDetails()";
	protected static final String METHOD_CONFIRM_PI = "confirmPaymentIntent()";
	
	/**
	 * Keys of the result maps and of the request payload. PAYMENT_METHOD_ID must stay equal to the
	 * literal "paymentMethodId" that createRequestPayloadForPaymentIntentCreation reads back.
	 */
	protected static final String CUSTOM_PAYLOAD = "CustomPayload";
	protected static final String STRIPE_REDIRECT_URL = "stripeRedirectUrl";
	protected static final String SESSION_ID = "sessionId";
	protected static final String PAYMENT_METHOD_ID = "paymentMethodId";
	protected static final String SOURCE = "Source";
	protected static final String MERCHANT_ACC = "MerchantAccount";
	protected static final String PARAMETER_NAME = "PARAMETER_NAME";
	protected static final String MERCHANT_SERVICE = "merchatService";
	/**
	 * Keys into getServiceurls() of the service configuration, each naming the URL for one remote
	 * call. The GET calls pass extra exchange arguments that RestTemplate fills, in order, into
	 * that URL's template variables.
	 */
	protected static final String RETRIEVE_PI_ENDPOINT = "retrievePaymentIntent";
	protected static final String CREATE_PI_SERVICE_URL = "createPaymentIntent";
	protected static final String CREATE_PM_SERVICE_URL = "paymentConfiguration";
	protected static final String CONFIRM_PI_SERVICE_URL = "confirmPaymentIntent";
	protected static final String RETRIEVE_CHARGE_ENDPOINT = "retrieveCharge";
	
	/**
	 * Format patterns for a placeholder customer, used when the request payload has no "Customer"
	 * map; see setCustomerDetails.
	 */
	protected static final String CUSTOM_NAME = "cus%s";
	protected static final String CUSTOM_EMAIL = "%s@%s.com";
	protected static final String SESSIONID = "SessionId";
	protected static final String CLIENTSECRET = "ClientSecret";
	
	/**
	 * Result key for the payment method id that both retrieval result builders report.
	 */
	private static final String PM_ID = "PmId";
	
	/**
	 * Per-payment-type settings. They supply the popup window URL (also the base of the confirm
	 * return URL), the button image URL, the type label used in logs and the type value sent to
	 * the services.
	 */
	protected PaymentTypeConfiuration paymentTypeConfiuration;
	
	/**
	 * Constructor
	 * @param paymentTypeConfiuration
	 */
	public Base(PaymentTypeConfiuration paymentTypeConfiuration) {
		// Set once here. The methods shown read it but never replace it.
		this.paymentTypeConfiuration = paymentTypeConfiuration;
	}
	
	/**
	 * Answers a configuration request without any remote call. The two URLs go into a JSON object
	 * such as {"PopupWindowURL":"…","ButtonImageURL":"…"}, which is Base64-encoded under
	 * "CustomPayload", the same way createCustomRequestResponse wraps results.
	 */
	@Override
	public Map<String, String> handleCustomConfigurationRequest(PaymentPageCustomRequest paymentPageCustomRequest) {
		//Create map with popup window url and image url
		Map<String, String> url = new HashMap<>();
		url.put("PopupWindowURL", paymentTypeConfiuration.getPopupWindowUrl());
		url.put("ButtonImageURL", paymentTypeConfiuration.getImageUrl());
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.CUSTOM_URL_FETCHED.format(paymentTypeConfiuration.getType(), url), METHOD_HANDLECUSTOM_CONFIGURATION);
		
		Map<String, String> response = new HashMap<>();
		response.put(CUSTOM_PAYLOAD, Base64.getEncoder().encodeToString(paymentPageCustomRequest.getGson().toJson(url).getBytes()));
		return response;
	}

	/**
	 * Starts a checkout in four steps: merchant lookup, payment method, payment intent and
	 * confirmation. The first failing step's error map is returned unchanged, so later steps never
	 * run with missing payload keys. On success the caller gets the confirmation "url" as
	 * stripeRedirectUrl and an encrypted session id, both Base64-wrapped under "CustomPayload".
	 */
	@Override
	public Map<String, String> createPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		Map<String, String> createPaymentIntentResponse = new HashMap<>();
		
		//Fetch merchant details
		Map<String, String> merchantDetails = retrieveMerchantDetails(paymentPageCustomRequest);
		if(Util.hasError(merchantDetails)) {
			return merchantDetails;
		}
		// The secret key is stored in the shared request payload under "Merchant". Every payload
		// builder below reads it from there, and maskMerchantKey uses it to blank the key in logs,
		// so this must come before createPaymentMethod.
		paymentPageCustomRequest.getRequestPayload().put("Merchant", merchantDetails.get("secretApiKey"));
		
		//1. Payment method creation request
		Map<String, String> paymentMethodCreationResponseMap = createPaymentMethod(paymentPageCustomRequest);
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.CREATE_PAYMENT_METHOD_RESPONSE.format(paymentMethodCreationResponseMap), METHOD_CREATE_PAYMENT_INTENT);
		//If payment method creation fails, return an error
		if(Util.hasError(paymentMethodCreationResponseMap)) {
			return paymentMethodCreationResponseMap;
		}
		
		// The created method's id reaches createRequestPayloadForPaymentIntentCreation through the
		// payload. A response without "paymentMethodId" leaves null here.
		paymentPageCustomRequest.getRequestPayload().put(PAYMENT_METHOD_ID, paymentMethodCreationResponseMap.get("paymentMethodId"));
		//3. Payment intent creation request
		ResponseEntity<Map> paymentIntentCreationResponseEntity = null;
		String paymentIntenetServiceUrl = (String) paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(CREATE_PI_SERVICE_URL);
		
		//Create Http entity with headers
		HttpEntity<String> httpEntity = new HttpEntity<>(createRequestPayloadForPaymentIntentCreation(paymentPageCustomRequest), paymentPageCustomRequest.getHttpHeaders());
		// Logs the request body with the merchant key replaced by "****".
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.CREATE_PAYMENT_INTENT.format(maskMerchantKey(paymentPageCustomRequest, httpEntity.getBody())), METHOD_CREATE_PAYMENT_INTENT);
		// Only HttpStatusCodeException is translated into an error map. Other RestTemplate
		// failures, such as connection errors, propagate to the caller.
		try {
			paymentIntentCreationResponseEntity = paymentPageCustomRequest.getRestTemplate()
					.exchange(paymentIntenetServiceUrl,
							HttpMethod.POST,
							httpEntity, 
							Map.class);
		} catch(HttpStatusCodeException ex) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ex.getMessage()), METHOD_CREATE_PAYMENT_INTENT, ex);
			// The error body is parsed as JSON. An empty body makes Gson return null, which falls
			// through to the generic message built from the exception text.
			Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(ex.getResponseBodyAsString(), Map.class);
			if(!Objects.isNull(errorResponseBody)) {
				// An upstream "STRIPE_EXCEPTION" code becomes STRIPE_ERROR, and its raw message is
				// also exposed as "stripeError". Any other parsed body maps to CREATE_PI_ERROR.
				if("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
					createPaymentIntentResponse.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
					createPaymentIntentResponse.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(errorResponseBody.get("message")));
					createPaymentIntentResponse.put("stripeError", errorResponseBody.get("message"));
					return createPaymentIntentResponse;
				}
				//Any other DI service errors
				createPaymentIntentResponse.put("error_code", ErrorCodes.CREATE_PI_ERROR.toString());
				createPaymentIntentResponse.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(errorResponseBody.get("message")));
				return createPaymentIntentResponse;
			}
			
			createPaymentIntentResponse.put("error_code", ErrorCodes.CREATE_PI_ERROR.toString());
			createPaymentIntentResponse.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(ex.getMessage()));
			return createPaymentIntentResponse;
		}
		
		// Reached only after a response without an exception. Here only a null body counts as a
		// failure.
		Map<String, String> paymentIntentCreationResponseMap = paymentIntentCreationResponseEntity.getBody();
		//If payment intent creation fails, return an error
		if(Objects.isNull(paymentIntentCreationResponseMap)) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap)), METHOD_RETRIEVE_PAYMENT_INTENT_INFO, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap)));
			createPaymentIntentResponse.put("error_code", ErrorCodes.CREATE_PI_ERROR.toString());
			createPaymentIntentResponse.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap));
			return createPaymentIntentResponse;
		}
		// Both values are copied into the payload. confirmPaymentIntent reads "PaymentIntentId"
		// from it, and createSessionId embeds the same id for later retrieval.
		paymentPageCustomRequest.getRequestPayload().put("PaymentIntentId", paymentIntentCreationResponseMap.get("PaymentIntentId"));
		paymentPageCustomRequest.getRequestPayload().put(CLIENTSECRET, paymentIntentCreationResponseMap.get(CLIENTSECRET));
		
		//4. Confirm Payment intent
		Map<String, String> confirmPaymentIntentResponseMap = confirmPaymentIntent(paymentPageCustomRequest);
		if(Util.hasError(confirmPaymentIntentResponseMap)) {
			return confirmPaymentIntentResponseMap;
		}
		// The confirmation response's "url" is where the page is sent next. The session id is
		// encrypted before it is returned, so the client receives it only in that form until
		// retrievePaymentIntentInformation decrypts it.
		String redirectUrl = confirmPaymentIntentResponseMap.get("url");
		createPaymentIntentResponse.put(STRIPE_REDIRECT_URL, redirectUrl);
		createPaymentIntentResponse.put(SESSION_ID, EncryptorUtillity.encrypt(createSessionId(paymentPageCustomRequest)));
		return createCustomRequestResponse(paymentPageCustomRequest, createPaymentIntentResponse);
	}

	/**
	 * This method is used to create session id with all the necessary parameters to obtain the payment information.
	 * @param paymentPageCustomRequest
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String createSessionId(PaymentPageCustomRequest paymentPageCustomRequest) {
		// Builds a SessionId holding the intent id, an absolute expiry and the transaction type,
		// then serializes it to JSON.
		SessionId sessionId = new SessionId();
		try {
			// A ready map under "jsonObject" takes precedence. Otherwise "jsonObjectString" is
			// parsed; a null string makes Gson yield null, so the transaction-type lookup throws
			// and the catch below runs.
			Map<String, String> jsonObjectMap = null;
			//Deserialize json object string to Map using GSON
			if(!Objects.isNull(paymentPageCustomRequest.getCustomData().get("jsonObject"))) {
				jsonObjectMap = (Map<String, String>) paymentPageCustomRequest.getCustomData().get("jsonObject");
			} else {
				jsonObjectMap = paymentPageCustomRequest.getGson().fromJson((String) paymentPageCustomRequest.getCustomData().get("jsonObjectString"), Map.class);
			}
			sessionId.setPaymentIntentId((String) paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
			// The expiry is in absolute epoch milliseconds. With a 15-minute timeout it is now
			// plus 900000, which isSessionValid compares against the clock.
			sessionId.setSessionExpTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
			sessionId.setTransactionType(jsonObjectMap.get("transactionType"));
			
		} catch(Exception e) {
			// Any failure, for example no usable custom data, still yields a session with an id
			// and an expiry but no transaction type. That later sends retrieval down the charge
			// path instead of the authorization path. Both fields are set again because the
			// failure may occur before they were assigned.
			sessionId.setPaymentIntentId((String) paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
			sessionId.setSessionExpTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
		}
		
		// Serialized with the request's Gson. createPaymentIntent encrypts this JSON before
		// returning it.
		return paymentPageCustomRequest.getGson().toJson(sessionId);
	}

	/**
	 * Second half of the flow. It resolves the merchant key again, decrypts and checks the session
	 * id the client sent back, fetches the intent, and then reports either authorization details
	 * or the first charge. Error maps have the same shape as in createPaymentIntent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> retrievePaymentIntentInformation(PaymentPageCustomRequest paymentPageCustomRequest) {
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.RETRIEVE_PAYMENT_INFO_REQUEST.format(paymentPageCustomRequest.getRequestPayload()), METHOD_RETRIEVE_PAYMENT_INTENT_INFO);
		Map<String, String> retrievePaymentIntentInformationResponse = new HashMap<>();
		
		//Fetch merchant details
		Map<String, String> merchantDetails = retrieveMerchantDetails(paymentPageCustomRequest);
		
		if(Util.hasError(merchantDetails)) {
			return merchantDetails;
		}
		// Passed as a URI template variable to the retrieve endpoint, because this call is a GET
		// with no body.
		String merchantSK = merchantDetails.get("secretApiKey");
		
		Map<String, String> jsonObjectMap = null;
		// Same precedence as in createSessionId: the "jsonObject" map first, otherwise the parsed
		// "jsonObjectString".
		if(!Objects.isNull(paymentPageCustomRequest.getCustomData().get("jsonObject"))) {
			jsonObjectMap = (Map<String, String>) paymentPageCustomRequest.getCustomData().get("jsonObject");
		} else {
			jsonObjectMap = paymentPageCustomRequest.getGson().fromJson((String) paymentPageCustomRequest.getCustomData().get("jsonObjectString"), Map.class);
		}
		
		//Decrypt session id to obtain actual string containing different parameters
		SessionId sessionId = null;
		try {
			// Decryption, JSON parsing and the expiry check share one try block. An undecryptable
			// or malformed value and an expired session all produce INVALID_SESSION_ID, and the
			// message echoes the value exactly as sent.
			sessionId = paymentPageCustomRequest.getGson().fromJson(EncryptorUtillity.decrypt(jsonObjectMap.get(SESSION_ID)), SessionId.class);
			if(!isSessionValid(sessionId)) {
				retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.INVALID_SESSION_ID.toString());
				retrievePaymentIntentInformationResponse.put("error", ErrorMessages.INVALID_SESSION_ID.format(jsonObjectMap.get(SESSION_ID)));
				return retrievePaymentIntentInformationResponse;
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.INVALID_SESSION_ID.toString());
			retrievePaymentIntentInformationResponse.put("error", ErrorMessages.INVALID_SESSION_ID.format(jsonObjectMap.get(SESSION_ID)));
			return retrievePaymentIntentInformationResponse;
		}
		
		try {
			
			HttpHeaders headers = new HttpHeaders();
			// The transaction id travels as a header. This call builds fresh headers instead of
			// using the request's prepared ones.
			headers.add("transactionId", paymentPageCustomRequest.getTid());
			//Retrieve Payment Intent
			ResponseEntity<Map> retrivePaymentIntentResponseEntity = paymentPageCustomRequest.getRestTemplate()
					.exchange((String) paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(RETRIEVE_PI_ENDPOINT),
							HttpMethod.GET,
							new HttpEntity(headers),
							Map.class,
							sessionId.getPaymentIntentId(),
							merchantSK);
			
			//If payment intent information couldn't be fetched, return an error
			if(Objects.isNull(retrivePaymentIntentResponseEntity.getBody())) {
				paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), null)), METHOD_RETRIEVE_PAYMENT_INTENT_INFO, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), null)));
				retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.FETCH_PI_ERROR.toString());
				retrievePaymentIntentInformationResponse.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), null));
				return retrievePaymentIntentInformationResponse;
			}
			
			// An exact, case-sensitive match on the type stored in the session. An authorization
			// reports the intent itself and skips the charge list.
			if("AUTHORIZATION".equals(sessionId.getTransactionType())) {
				return sendAuthorizationInformation(paymentPageCustomRequest, retrievePaymentIntentInformationResponse,
						sessionId, retrivePaymentIntentResponseEntity);
			}
			
			// Charge ids under "ChargeId" are cast to a list, and only the first is reported.
			List<String> listOfCharges = (List<String>) retrivePaymentIntentResponseEntity.getBody().get("ChargeId");
			//If no charge is created for given payment intent
			if(listOfCharges.isEmpty()) {
				// An empty list means the intent has no charge yet, which is reported as
				// CHARGE_NOT_CREATED.
				paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_GET_CHARGE_INFO.format(sessionId.getPaymentIntentId(), retrivePaymentIntentResponseEntity.getBody())), METHOD_RETRIEVE_PAYMENT_INTENT_INFO, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_GET_CHARGE_INFO.format(sessionId.getPaymentIntentId(), retrivePaymentIntentResponseEntity.getBody())));
				retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.CHARGE_NOT_CREATED.toString());
				retrievePaymentIntentInformationResponse.put("error", ErrorMessages.UNABLE_TO_GET_CHARGE_INFO.format(sessionId.getPaymentIntentId(), null));
				return retrievePaymentIntentInformationResponse;
			}
			String chargeId = listOfCharges.get(0);

			return sendDirectureCaptureInformation(paymentPageCustomRequest,
					retrievePaymentIntentInformationResponse, retrivePaymentIntentResponseEntity, chargeId);
			
		} catch(HttpStatusCodeException e) {
			// Same translation as in createPaymentIntent, but with FETCH_PI_ERROR. sessionId is
			// always non-null here, because the session block above returns on every failure,
			// including a null session rejected by isSessionValid.
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(e.getMessage()), METHOD_RETRIEVE_PAYMENT_INTENT_INFO, e);
			Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(e.getResponseBodyAsString(), Map.class);
			if(!Objects.isNull(errorResponseBody)) {
				if("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
					retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
					retrievePaymentIntentInformationResponse.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), errorResponseBody.get("message")));
					retrievePaymentIntentInformationResponse.put("stripeError", errorResponseBody.get("message"));
					return retrievePaymentIntentInformationResponse;
				}
				retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.FETCH_PI_ERROR.toString());
				retrievePaymentIntentInformationResponse.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), errorResponseBody.get("message")));
				return retrievePaymentIntentInformationResponse;
			}
			retrievePaymentIntentInformationResponse.put("error_code", ErrorCodes.FETCH_PI_ERROR.toString());
			retrievePaymentIntentInformationResponse.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(sessionId.getPaymentIntentId(), e.getMessage()));
			
			return retrievePaymentIntentInformationResponse;
		}
	}

	/**
	 * Builds the capture result from the given charge id plus the intent's "status" and
	 * "payment_method", each cast from the response body, then wraps it with
	 * createCustomRequestResponse. It adds to and returns the caller's map, not a copy.
	 */
	protected Map<String, String> sendDirectureCaptureInformation(
			PaymentPageCustomRequest paymentPageCustomRequest,
			final Map<String, String> retrievePaymentIntentInformationResponse,
			final ResponseEntity<Map> retrivePaymentIntentResponseEntity, final String chargeId) {
		retrievePaymentIntentInformationResponse.put("chargeId", chargeId);
		retrievePaymentIntentInformationResponse.put("status", (String) retrivePaymentIntentResponseEntity.getBody().get("status"));
		retrievePaymentIntentInformationResponse.put(PM_ID, (String) retrivePaymentIntentResponseEntity.getBody().get("payment_method"));
		return createCustomRequestResponse(paymentPageCustomRequest, retrievePaymentIntentInformationResponse);
	}

	/**
	 * Builds the authorization result. It reports the intent id from the session under "id"
	 * instead of a charge id, along with the status and payment method. "AuthorizationCurrency" is
	 * added only when the session carries extra params.
	 */
	protected Map<String, String> sendAuthorizationInformation(PaymentPageCustomRequest paymentPageCustomRequest,
			final Map<String, String> retrievePaymentIntentInformationResponse, SessionId sessionId,
			final ResponseEntity<Map> retrivePaymentIntentResponseEntity) {
				retrievePaymentIntentInformationResponse.put("id", sessionId.getPaymentIntentId());
		retrievePaymentIntentInformationResponse.put("status", (String) retrivePaymentIntentResponseEntity.getBody().get("status"));
		retrievePaymentIntentInformationResponse.put(PM_ID, (String) retrivePaymentIntentResponseEntity.getBody().get("payment_method"));
		if(!Objects.isNull(sessionId.getExtraParams())) {
			retrievePaymentIntentInformationResponse.put("AuthorizationCurrency", (String)sessionId.getExtraParams().get("AuthorizationCurrency"));
		}
		return createCustomRequestResponse(paymentPageCustomRequest, retrievePaymentIntentInformationResponse);
	}
	
	/**
	 * POSTs the confirm payload and returns the response body unchanged, so on success
	 * createPaymentIntent reads "url" from it. HTTP errors go through
	 * handleHttpStatusCodeException with CONFIRM_PI_ERROR.
	 */
	protected Map<String, String> confirmPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		ResponseEntity<Map> paymentIntentCreationResponseEntity = null;
		try {
			HttpEntity<String> httpEntity = new HttpEntity<String>(createRequestPayloadForConfirmPaymentIntent(paymentPageCustomRequest), paymentPageCustomRequest.getHttpHeaders());
			paymentIntentCreationResponseEntity = paymentPageCustomRequest.getRestTemplate()
					.exchange(
							(String) paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(CONFIRM_PI_SERVICE_URL),
							HttpMethod.POST,
							httpEntity, 
							Map.class);
		} catch(HttpStatusCodeException e) {
			return handleHttpStatusCodeException(paymentPageCustomRequest, e, ErrorCodes.CONFIRM_PI_ERROR, ErrorMessages.ERROR_OCCURRED);
		}
		
		return paymentIntentCreationResponseEntity.getBody();
	}
	
	/**
	 * Generic GET for one object, given its id and the merchant key. The caller chooses the URL
	 * and the error code used for failures; a "STRIPE_EXCEPTION" body always yields STRIPE_ERROR
	 * regardless. On success the body is returned unchanged.
	 */
	protected Map<String, String> retrievePaymentInformation(PaymentPageCustomRequest paymentPageCustomRequest, String url, String id, String merchantSK, ErrorCodes errorCodes) {
		Map<String, String> retrievePaymentInformationMap = null;
		
		try {
			//Call Retrieve Payment/charge/payment intent/Transfer service
			HttpHeaders headers = new HttpHeaders();
			headers.add("transactionId", paymentPageCustomRequest.getTid());
			ResponseEntity<Map> retriveResponseEntity = paymentPageCustomRequest.getRestTemplate()
					.exchange(
							url,
							HttpMethod.GET,
							new HttpEntity(headers),
							Map.class,
							id,
							merchantSK);
			
			retrievePaymentInformationMap = retriveResponseEntity.getBody();
			//If payment information couldn't be fetched, return an error
			if(Objects.isNull(retrievePaymentInformationMap)) {
				paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, null)), METHOD_RETRIEVE_PAYMENT_INFO, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, null)));
				retrievePaymentInformationMap = new HashMap<>();
				retrievePaymentInformationMap.put("error_code", errorCodes.toString());
				retrievePaymentInformationMap.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, null));
				return retrievePaymentInformationMap;
			}
			return retriveResponseEntity.getBody();
		} catch(HttpStatusCodeException e) {
			retrievePaymentInformationMap = new HashMap<>();
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(e.getMessage()), METHOD_RETRIEVE_PAYMENT_INFO, e);
			Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(e.getResponseBodyAsString(), Map.class);
			if(!Objects.isNull(errorResponseBody)) {
				if("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
					retrievePaymentInformationMap.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
					retrievePaymentInformationMap.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, errorResponseBody.get("message")));
					retrievePaymentInformationMap.put("stripeError", errorResponseBody.get("message"));
					return retrievePaymentInformationMap;
				}
				retrievePaymentInformationMap.put("error_code", errorCodes.toString());
				retrievePaymentInformationMap.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, errorResponseBody.get("message")));
				return retrievePaymentInformationMap;
			}
			retrievePaymentInformationMap.put("error_code", errorCodes.toString());
			retrievePaymentInformationMap.put("error", ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION.format(id, e.getMessage()));
			return retrievePaymentInformationMap;
		}
		
	}
	
	/**
	 * POSTs the payment method payload and, on success, returns the body, from which
	 * createPaymentIntent takes "paymentMethodId". Unlike the other calls, it also requires status
	 * 200 exactly, so a 201 response without an exception is still reported as CREATE_PM_ERROR.
	 */
	protected Map<String, String> createPaymentMethod(PaymentPageCustomRequest paymentPageCustomRequest) {
		Map<String, String> paymentMethodCreationResponseMap = null;
		
		//1. Payment method creation request
		String paymentConfigurationServiceUrl = (String) paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(CREATE_PM_SERVICE_URL);
		ResponseEntity<Map> paymentConfigurationResponseEntity = null;
		
		//Create Http entity with headers
		HttpEntity<String> httpEntity = new HttpEntity<>(createRequestPayloadForPaymentMethodCreationRequest(paymentPageCustomRequest), paymentPageCustomRequest.getHttpHeaders());
		paymentPageCustomRequest.getLogger().info(maskMerchantKey(paymentPageCustomRequest, httpEntity.getBody()), METHOD_CREATE_PAYMENT_METHOD);
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.CREATE_PAYMENT_METHOD.format(maskMerchantKey(paymentPageCustomRequest, httpEntity.getBody())), METHOD_CREATE_PAYMENT_METHOD);
		
		try {
			paymentConfigurationResponseEntity = paymentPageCustomRequest.getRestTemplate()
				.exchange(paymentConfigurationServiceUrl,
						HttpMethod.POST,
						httpEntity,
						Map.class);
		} catch(HttpStatusCodeException e) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(e.getMessage()), METHOD_CREATE_PAYMENT_METHOD, e);
			paymentMethodCreationResponseMap = new HashMap<>();
			Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(e.getResponseBodyAsString(), Map.class);
			if(!Objects.isNull(errorResponseBody)) {
				if("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
					paymentMethodCreationResponseMap.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
					paymentMethodCreationResponseMap.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(errorResponseBody.get("message")));
					paymentMethodCreationResponseMap.put("stripeError", errorResponseBody.get("message"));
					return paymentMethodCreationResponseMap;
				}
				paymentMethodCreationResponseMap.put("error_code", ErrorCodes.CREATE_PM_ERROR.toString());
				paymentMethodCreationResponseMap.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(errorResponseBody.get("message")));
				// Also forwards the service's PARAMETER_NAME value, which is null when the error
				// body lacks it.
				paymentMethodCreationResponseMap.put(PARAMETER_NAME, errorResponseBody.get(PARAMETER_NAME));
				return paymentMethodCreationResponseMap;
			}
			paymentMethodCreationResponseMap = new HashMap<>();
			paymentMethodCreationResponseMap.put("error_code", ErrorCodes.CREATE_PM_ERROR.toString());
			// With no parsable body, the raw body text, possibly empty, goes into the message
			// instead of the exception text.
			paymentMethodCreationResponseMap.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(e.getResponseBodyAsString()));
			
			return paymentMethodCreationResponseMap;
		}
		
		//If payment method creation fails, return an error
		if(!HttpStatus.OK.equals(paymentConfigurationResponseEntity.getStatusCode()) || Objects.isNull(paymentConfigurationResponseEntity.getBody())) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(paymentConfigurationResponseEntity.getBody())), METHOD_CREATE_PAYMENT_METHOD, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(paymentConfigurationResponseEntity.getBody())));
			paymentMethodCreationResponseMap = new HashMap<>();
			paymentMethodCreationResponseMap.put("error_code", ErrorCodes.CREATE_PM_ERROR.toString());
			paymentMethodCreationResponseMap.put("error", ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(paymentConfigurationResponseEntity.getBody()));
			return paymentMethodCreationResponseMap;
		}
		return paymentConfigurationResponseEntity.getBody();
	}
	
	/**
	 * Hides the merchant secret key in a request payload before it is logged.
	 */
	private String maskMerchantKey(PaymentPageCustomRequest paymentPageCustomRequest, String payload) {
		// Every occurrence of the key is replaced; a payload containing the key twice logs both as
		// "****". With no key stored yet, or an empty key, the payload is returned unchanged,
		// because replacing an empty string would insert the mask between every character.
		String merchantKey = (String) paymentPageCustomRequest.getRequestPayload().get("Merchant");
		if(Objects.isNull(payload) || Objects.isNull(merchantKey) || merchantKey.isEmpty()) {
			return payload;
		}
		return payload.replace(merchantKey, "****");
	}
	
	/**
	 * Serializes a PaymentRequest with the type, customer name and email, the merchant key and an
	 * optional billing address, whose fields are read from the incoming payload's own keys.
	 */
	protected String createRequestPayloadForPaymentMethodCreationRequest(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		Map<String, Object> paymentPageRequestPayload = paymentPageCustomRequest.getRequestPayload();
		@SuppressWarnings("unchecked")
		Map<String, String> customer = (Map<String, String>) paymentPageRequestPayload.get("Customer");
		@SuppressWarnings("unchecked")
		Map<String, String> billingAddressMap = (Map<String, String>) paymentPageRequestPayload.get("BillingAddress");
		PaymentRequest paymentRequest = new PaymentRequest();
	
		paymentRequest.setPaymentType(paymentTypeConfiuration.getPaymentTypeStripeMapping());
		
		//setting the customer Details.
		setCustomerDetails(customer, paymentRequest);
		
		paymentRequest.setMerchant((String) paymentPageRequestPayload.get("Merchant"));
		
		//setting the billing address.
		if(!Objects.isNull(billingAddressMap)) {
			Address billingAddress = new Address();
			billingAddress.setLine1(billingAddressMap.get("AddressLine1"));
			billingAddress.setLine2(billingAddressMap.get("AddressLine2"));
			billingAddress.setCity(billingAddressMap.get("CityName"));
			String countryCode = billingAddressMap.get("CountryThreeDigitISOCode");
			// A three-letter code matched by CurrencyCodeUtil becomes that entry's two-letter
			// code. A null code, a code of any other length, or an unmatched code passes through
			// unchanged, so a two-letter code is sent as given.
			if(!Objects.isNull(countryCode) && countryCode.length() == 3) {
				if(CurrencyCodeUtil.toEnumObject(countryCode).isPresent()) {
					countryCode = ((CurrencyCodeUtil) CurrencyCodeUtil.toEnumObject(countryCode).get()).getISO2DigitCode();
				}
			}
			
			billingAddress.setCountry(countryCode);
			billingAddress.setState(billingAddressMap.get("RegionCode"));
			billingAddress.setPostalCode(billingAddressMap.get("PostalCode"));
			paymentRequest.setBillingAddress(billingAddress);
		}
	
		return paymentPageCustomRequest.getGson().toJson(paymentRequest);
	}

	/**
	 * Fills name and email on the request, from the customer map or from a clock-based
	 * placeholder.
	 */
	protected void setCustomerDetails(final Map<String, String> customer, final PaymentRequest paymentRequest) {
		if(!Objects.isNull(customer)) {
			// The name is FirstName plus a space and the last name when one is present: "Ana" and
			// "Lee" give "Ana Lee", and a missing last name gives "Ana". Plain string
			// concatenation turns a missing FirstName into the text "null".
			paymentRequest.setName(customer.get("FirstName") + (Objects.isNull(customer.get(Constants.LAST_NAME)) ? "" : " " + customer.get(Constants.LAST_NAME)));	
			paymentRequest.setEmail(customer.get("EmailAddress"));
		} else {
			String customerName = String.format(CUSTOM_NAME, System.currentTimeMillis());
			paymentRequest.setName(customerName + " " + customerName);
			paymentRequest.setEmail(String.format(CUSTOM_EMAIL, customerName, customerName));
		}
	}
	
	/**
	 * Builds the intent payload from the merchant key and payment method id stored earlier in the
	 * request payload, with the amount and currency passed through as strings.
	 */
	protected String createRequestPayloadForPaymentIntentCreation(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		PaymentRequest paymentRequest = new PaymentRequest();
		paymentRequest.setPaymentType(paymentTypeConfiuration.getPaymentTypeStripeMapping());
		paymentRequest.setMerchant((String) paymentPageCustomRequest.getRequestPayload().get("Merchant"));
		paymentRequest.setPaymentMethodId((String) paymentPageCustomRequest.getRequestPayload().get("paymentMethodId"));
		
		InvoiceDetails invoiceDetails = new InvoiceDetails();
		invoiceDetails.setInvoiceGrossAmount((String) paymentPageCustomRequest.getRequestPayload().get("AmountInTransactionCurrency"));
		invoiceDetails.setInvoiceCurrency((String) paymentPageCustomRequest.getRequestPayload().get("TransactionCurrency"));
		paymentRequest.setInvoiceDetails(invoiceDetails);

		// Sets the capture flag. It is true when no custom data map exists; otherwise it is false
		// only when the transaction type equals "AUTHORIZATION" ignoring case. So "authorization"
		// gives false, and "CAPTURE" or a missing type gives true.
		Map<String, String> jsonObjectStringMap = !Objects.isNull(paymentPageCustomRequest.getCustomData().get("jsonObject")) ? (Map<String, String>) paymentPageCustomRequest.getCustomData().get("jsonObject")
				: paymentPageCustomRequest.getGson().fromJson((String) paymentPageCustomRequest.getCustomData().get("jsonObjectString"), Map.class);
		if(Objects.isNull(jsonObjectStringMap)) {
			paymentRequest.setPaymentIsToBeCaptured(true);
		} else {
			paymentRequest.setPaymentIsToBeCaptured(!"AUTHORIZATION".equalsIgnoreCase(jsonObjectStringMap.get("transactionType")));
		}
		return paymentPageCustomRequest.getGson().toJson(paymentRequest);
	}
	
	/**
	 * Builds the confirm payload from the shipping address, intent id, merchant key, customer
	 * details and return URL.
	 */
	protected String createRequestPayloadForConfirmPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		PaymentRequest paymentRequest = new PaymentRequest();
		
		@SuppressWarnings("unchecked")
		Map<String, String> customer = (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("Customer");
		
		// The shipping address is the billing map when "ShippingAddrSameAsBillingAddrs" is Boolean
		// true, otherwise the "ShippingAddress" map. With neither present, no shipping address is
		// sent.
		@SuppressWarnings("unchecked")
		Map<String, String> shippingAddressMap = (!Objects.isNull(paymentPageCustomRequest.getRequestPayload().get("ShippingAddrSameAsBillingAddrs"))
				&& (Boolean) paymentPageCustomRequest.getRequestPayload().get("ShippingAddrSameAsBillingAddrs")) ?
				(Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("BillingAddress")
				: (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("ShippingAddress");
		
		//setting the shipping address.
		if(!Objects.isNull(shippingAddressMap)) {
			Address shippingAddress = new Address();
			shippingAddress.setLine1(shippingAddressMap.get("AddressLine1"));
			shippingAddress.setLine2(shippingAddressMap.get("AddressLine2"));
			shippingAddress.setCity(shippingAddressMap.get("CityName"));
			String countryCode = shippingAddressMap.get("CountryThreeDigitISOCode");
			if(!Objects.isNull(countryCode) && countryCode.length() == 3) {
				if(CurrencyCodeUtil.toEnumObject(countryCode).isPresent()) {
					countryCode = ((CurrencyCodeUtil) CurrencyCodeUtil.toEnumObject(countryCode).get()).getISO2DigitCode();
				}
			}
			// Unlike the billing address, the converted code is set through setShippingCountry.
			shippingAddress.setShippingCountry(countryCode);
			shippingAddress.setState(shippingAddressMap.get("RegionCode"));
			shippingAddress.setPostalCode(shippingAddressMap.get("PostalCode"));
			paymentRequest.setShippingAddress(shippingAddress);
		}
		
		// The intent id and merchant key come from the payload filled by createPaymentIntent, so
		// this builder gives complete data only after intent creation.
		paymentRequest.setPaymentIntentId((String) paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
		paymentRequest.setMerchant((String) paymentPageCustomRequest.getRequestPayload().get("Merchant"));
		
		//setting the customer Details.
		setCustomerDetails(customer, paymentRequest);
		
		//Create return url for confirm payment intent
		setReturnURLForConfirmPaymentRequest(paymentPageCustomRequest, paymentRequest);
		
		return paymentPageCustomRequest.getGson().toJson(paymentRequest);
	}
	
	protected void setReturnURLForConfirmPaymentRequest(final PaymentPageCustomRequest pamePageCustomRequest,
			final PaymentRequest paymentRequest) {
		// The return URL is the popup URL with "?status=completed" appended; a popup URL P becomes
		// P?status=completed.
		paymentRequest.setReturnUrl(new StringBuilder(paymentTypeConfiuration.getPopupWindowUrl()).append("?status=completed").toString());
	}
	
	/**
	 * Looks up the merchant by tenant id and by "MerchantAccount" from the payload's "Source" map.
	 * On success it returns a map holding only "secretApiKey". Every failure adds PARAMETER_NAME
	 * set to "MerchantAccount" alongside error_code and error.
	 */
	protected Map<String, String> retrieveMerchantDetails(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		@SuppressWarnings("unchecked")
		Map<String, String> sourceDetails = (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get(SOURCE);
		String merchantPK = sourceDetails.get(MERCHANT_ACC);
		paymentPageCustomRequest.getLogger().info(PaymentPageMessages.GET_MERCHANT_REQ.format(merchantPK), METHOD_RETRIEVE_MERCHANT);
		Map<String, String> merchantValidationMap = new HashMap<>();
		
		ResponseEntity<Map> merchantDetailsResponseEntity = null;
		try {
			merchantDetailsResponseEntity = paymentPageCustomRequest.getRestTemplate()
					.exchange((String) paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(MERCHANT_SERVICE),
							HttpMethod.GET,
							new HttpEntity(paymentPageCustomRequest.getHttpHeaders()),
							Map.class,
							paymentPageCustomRequest.getTenantId(),
							merchantPK);
		} catch(HttpStatusCodeException e) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(e.getMessage()), METHOD_RETRIEVE_MERCHANT, e);
			// Only the "errorMsg" field of the error body is used here, not the "message" field
			// read elsewhere. With no body, the message is formatted with null.
			Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(e.getResponseBodyAsString(), Map.class);
			String response = null;
			if(!Objects.isNull(errorResponseBody)) {
				response = errorResponseBody.get("errorMsg");
			}
			merchantValidationMap.put("error_code", ErrorCodes.FETCH_MERCHANT_ERROR.toString());
			merchantValidationMap.put("error", ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchantPK, paymentPageCustomRequest.getTenantId(), response));
			merchantValidationMap.put(PARAMETER_NAME, MERCHANT_ACC);
			return merchantValidationMap;
		} 
		//If merchant details couldn't be fetched, return an error
		Map merchantDetails = merchantDetailsResponseEntity.getBody();
		if(Objects.isNull(merchantDetails)) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchantPK, paymentPageCustomRequest.getTenantId(), merchantDetailsResponseEntity.getBody())), METHOD_RETRIEVE_MERCHANT, new PaymentPageServiceException(ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchantPK, paymentPageCustomRequest.getTenantId(), merchantDetailsResponseEntity.getBody())));
			merchantValidationMap.put("error_code", ErrorCodes.FETCH_MERCHANT_ERROR.toString());
			merchantValidationMap.put("error", ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchantPK, paymentPageCustomRequest.getTenantId(), merchantDetailsResponseEntity.getBody()));
			merchantValidationMap.put(PARAMETER_NAME, MERCHANT_ACC);
			return merchantValidationMap;
		}
		// A merchant record without "secretApiKey" counts as not onboarded, which has its own
		// code, separate from a failed lookup.
		Map<String, String> merchantDetailsMap = (Map<String, String>) merchantDetails.get("Merchant");
		if(Objects.isNull(merchantDetailsMap.get("secretApiKey"))) {
			paymentPageCustomRequest.getLogger().error(ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.MERCHANT_NOT_ONBOARDED.format(merchantPK)), METHOD_RETRIEVE_MERCHANT, new PaymentPageServiceException(ErrorMessages.MERCHANT_NOT_ONBOARDED.format(merchantPK)));
			merchantValidationMap.put("error_code", ErrorCodes.MERCHANT_NOT_ONBOARDED.toString());
			merchantValidationMap.put("error", ErrorMessages.MERCHANT_NOT_ONBOARDED.format(merchantPK));
			merchantValidationMap.put(PARAMETER_NAME, MERCHANT_ACC);
			return merchantValidationMap;
		}
		// Only the key is copied out, so callers see no other merchant data.
		merchantValidationMap.put("secretApiKey", merchantDetailsMap.get("secretApiKey"));
		return merchantValidationMap;
	}
	
	/**
	 * Shared translation of an HTTP error. Both "stripe_error" and "STRIPE_EXCEPTION" become
	 * STRIPE_ERROR, other parsed bodies get the given code, and with no body the exception message
	 * is used. The caller-supplied message template formats the text in every case.
	 */
	protected Map<String, String> handleHttpStatusCodeException(PaymentPageCustomRequest paymentPageCustomRequest, HttpStatusCodeException e, ErrorCodes errorCode, ErrorMessages errorMessage) {
		Map<String, String> responseMap = new HashMap<>();
		Map<String, String> errorResponseBody = paymentPageCustomRequest.getGson().fromJson(e.getResponseBodyAsString(), Map.class);
		if(!Objects.isNull(errorResponseBody)) {
			if("stripe_error".equals(errorResponseBody.get("error_code")) || "STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
				responseMap.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
				responseMap.put("error", errorMessage.format(errorResponseBody.get("message")));
				responseMap.put("stripeError", errorResponseBody.get("message"));
				return responseMap;
			}
			responseMap.put("error_code", errorCode.toString());
			responseMap.put("error", errorMessage.format(errorResponseBody.get("message")));
			return responseMap;
		}//As error body is null, returning generic error
		responseMap.put("error_code", errorCode.toString());
		responseMap.put("error", errorMessage.format(e.getMessage()));
		return responseMap;
	}
	
	/**
	 * Wraps any result map as a single "CustomPayload" entry holding the Base64 of its JSON text,
	 * so clients must decode it and then parse the JSON.
	 */
	protected Map<String, String> createCustomRequestResponse(PaymentPageCustomRequest paymentPageCustomRequest, Map responseMap) {
		Map<String, String> response = new HashMap<>();
		response.put(CUSTOM_PAYLOAD, Base64.getEncoder().encodeToString(paymentPageCustomRequest.getGson().toJson(responseMap).getBytes()));
		return response;
	}
	
	/**
	 *  Checks if sessionId already expired or not.
	 * @param sessionId
	 * @return true/false
	 */
	public boolean isSessionValid(SessionId sessionId) {
		try {
			// A session that expires exactly now is still valid; only an expiry strictly earlier
			// than the clock fails. A null session, or an expiry that cannot be read, lands in the
			// catch and counts as invalid.
			long sessionExpirationTime = sessionId.getSessionExpTime();
			if(sessionExpirationTime < System.currentTimeMillis()) {
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
