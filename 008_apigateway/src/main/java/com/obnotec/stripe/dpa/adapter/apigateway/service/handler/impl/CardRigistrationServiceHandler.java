/*
 * Handles a card registration request by parsing the JSON payload into a CardRequest and building
 * an encrypted registration token from merchant, session, transaction and tenant data. It then
 * POSTs that token to a persist endpoint, and the reply decides the outcome. An "error" entry
 * becomes a 500 response; a false status that carries a token switches to that already-saved
 * token. The token is appended to a redirect URL, which is ASCII-encoded and returned with the
 * transaction id as JSON. The configured service URL must hold comma-separated entries: the first
 * is the fallback redirect base and the second the persist endpoint.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.ICardRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.CardRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.CardResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.common.logging.ILogger;
import com.google.gson.Gson;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Service("cardRigistrationServiceHandler")
public class CardRigistrationServiceHandler implements ServiceHandler<String> {

	/**
	 * Passed as the second argument to the request logger, labelling entries from the handling and
	 * persisting methods respectively.
	 */
	private static final String METHOD_HANDLE_REQ = "handleRequest()";
	/**
	 * Logger label used for the token-encryption and registration-URL log entries.
	 */
	private static final String REFRESH_TOKEN = "RegistrationToken";
	/**
	 * Keys of the persist request body built in
	 * createRequestBodyForPersistRegistrationTokenRequest.
	 */
	private static final String DPA_ID = "dpa_id";
	private static final String CARD_REGISTRATION_TOKEN = "card_registration_token";
	private static final String TID = "transactionId";
	/**
	 * Keys read from the persist endpoint's reply in handleRequest.
	 */
	private static final String STATUS = "status";
	private static final String METHOD_PERSIST_TOKEN = "persistRegistrationToken()";
	private static final String TOKEN = "token";

	/**
	 * Shared serializer for parsing the incoming payload and error bodies and for writing request
	 * and response JSON.
	 */
	@Autowired
	@Qualifier("GsonWithoutHtmlEscapeCharacters")
	private Gson gson;

	/**
	 * Used only for the persist POST.
	 */
	@Autowired
	private RestTemplate restTemplate;

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) {
		// The raw payload is logged before the null check, so a missing payload is logged too.
		adapterServiceRequest.getLogger().info("RequestRegistrationUrl", adapterServiceRequest.getRequestPayload());
		Map<String, String> responseMap = null;

		// A null payload ends the request with a 500 whose body is {"error": ...}, before any
		// parsing or remote call.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());

			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}
		adapterServiceRequest.getLogger().info("tenantId :" + adapterServiceRequest.getTenantId(), METHOD_HANDLE_REQ);
		adapterServiceRequest.getLogger().info(
				ApiGwMessages.SERVICE_RESPONSE.format(adapterServiceRequest.getServiceInfo().getHandlerBeanName(),
						adapterServiceRequest.getRequestPayload()),
				METHOD_HANDLE_REQ);
		// The token is built locally first and only then sent for persisting, so a new token
		// exists even when the endpoint already holds one.
		CardRequest cardRequestHolder = gson.fromJson(adapterServiceRequest.getRequestPayload(), CardRequest.class);
		String registrationToken = getRegistrationToken(cardRequestHolder, adapterServiceRequest);

		Map<String, Object> persistRegistrationTokenResponse = persistRegistrationToken(adapterServiceRequest,
				cardRequestHolder, registrationToken);

		adapterServiceRequest.getLogger().info(
				ApiGwMessages.PERSIST_TOKEN_API_RESPONSE.format(persistRegistrationTokenResponse), METHOD_HANDLE_REQ);

		// Covers both HTTP failures and a successful reply that still carries an "error" entry,
		// since persistRegistrationToken reports both the same way.
		if (hasError(persistRegistrationTokenResponse)) {
			return createFailureResponse(persistRegistrationTokenResponse);
		}
		boolean status;
		// A missing status counts as not saved; a present one is cast, so the reply must carry a
		// JSON boolean there.
		if (Objects.isNull(persistRegistrationTokenResponse.get(STATUS)))
			status = false;
		else
			status = (boolean) persistRegistrationTokenResponse.get(STATUS);
		if (!status) {
			adapterServiceRequest.getLogger().info(
					ApiGwMessages.CARD_REGISTRACTION_SESSION_NOT_SAVED.format(persistRegistrationTokenResponse.get("message")),
					METHOD_HANDLE_REQ);

			// When the session was not saved but the endpoint returns a token, that token replaces
			// the one built here; without a returned token the freshly built one is still used.
			if (!Objects.isNull(persistRegistrationTokenResponse.get(TOKEN))) {
				adapterServiceRequest.getLogger().info(ApiGwMessages.USING_ALREADY_SAVED_TOKEN
						.format(persistRegistrationTokenResponse.get(TOKEN),
								cardRequestHolder.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId()),
						METHOD_HANDLE_REQ);
				registrationToken = (String) persistRegistrationTokenResponse.get(TOKEN);
			}

		} else {
			adapterServiceRequest.getLogger().info(ApiGwMessages.CARD_REGISTRACTION_SESSION_SAVED.format(registrationToken,
					cardRequestHolder.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId()), METHOD_HANDLE_REQ);
		}

		// Every path past the error check returns 200, whether the token was newly saved or
		// reused.
		return ResponseEntity.ok(gson.toJson(createCardSuccessResponse(
				requestRegistrationUrl(adapterServiceRequest, cardRequestHolder, registrationToken),adapterServiceRequest)));

	}

	protected Map<String, Object> requestRegistrationUrl(AdapterServiceRequest adapterServiceRequest,
			ICardRequest cardRequest, String registrationToken) {

		// Only the first comma-separated entry matters here; the second is read by
		// persistRegistrationToken.
		String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
		String baseRedirectUrl = null;
		if (Objects.isNull(cardRequest.getRedirectURL())) {
			baseRedirectUrl = serviceUrl;
		} else {
			baseRedirectUrl = cardRequest.getRedirectURL();
		}

		Map<String, Object> responseMap = new HashMap<String, Object>();

		responseMap.put("PaymentCardRegistrationURL", baseRedirectUrl + "?registrationToken=" + registrationToken);
		responseMap.put("PaymentCardRegistrationSession",
				cardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId());

		return responseMap;
	}

	private String getRegistrationToken(ICardRequest cardRequest, AdapterServiceRequest adapterServiceRequest) {

		JSONObject requestJson = new JSONObject();
		requestJson.put("Merchant", cardRequest.getMerchant());
		requestJson.put("DigitalPaymentSessionType", cardRequest.getDigitalPaymentSessionType());
		requestJson.put("DigitalPaymentCommerceType", cardRequest.getDigitalPaymentCommerceType());
		// The transaction object is stored as a JSON string value, not as a nested object.
		requestJson.put("DigitalPaymentTransaction", gson.toJson(cardRequest.getDigitalPaymentTransactionObject()));
		// Expiry is five minutes ahead in epoch milliseconds: 1000 * 60 * 5 = 300000 ms.
		requestJson.put("AuthExpiryTime", System.currentTimeMillis() + (1000 * 60 * 5));
		requestJson.put("tenantId", adapterServiceRequest.getTenantId());
		requestJson.put("tenant_region", adapterServiceRequest.getTenantRegion());

		// The ciphertext of the whole JSON is the registration token itself.
		String encryptedJson = EncryptorUtillity.encrypt(requestJson.toString());

		adapterServiceRequest.getLogger().info(ApiGwMessages.ENCRYPT_REFRESH_TOKEN.format(encryptedJson), REFRESH_TOKEN);
		return encryptedJson;

	}

	/**
	 * Expects the two keys set by requestRegistrationUrl; only the URL is encoded, the session id
	 * is copied as text.
	 */
	private CardResponse createCardSuccessResponse(Map<String, Object> responseMap, AdapterServiceRequest adapterServiceRequest) {
		CardResponse cardResponse = new CardResponse();
		String registrationUrl = responseMap.get("PaymentCardRegistrationURL").toString();
		adapterServiceRequest.getLogger().info(ApiGwMessages.REGISTRATION_URL.format(registrationUrl), REFRESH_TOKEN);
		cardResponse.setPaymentCardRegistrationURL(encodeValue(registrationUrl, adapterServiceRequest.getLogger()));
		cardResponse.setPaymentCardRegistrationSession(responseMap.get("PaymentCardRegistrationSession").toString());
		return cardResponse;
	}

	/**
	 * Splits the URL into parts and rebuilds it through the multi-argument URI constructor, which
	 * quotes characters illegal in each part, while IDN turns a non-ASCII host into ASCII. For
	 * example, a space in the path becomes %20. On a malformed URL or URI the stack trace is
	 * printed and the input is returned unchanged.
	 */
	private String encodeValue(String value, ILogger iLogger) {
		URL url;
		try {
			url = new URL(value);
			// create a URI so it does the encoding before create the URL
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), IDN.toASCII(url.getHost()), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef());
			String correctEncodedURL = uri.toASCIIString();
			iLogger.info(ApiGwMessages.REGISTRATION_ENCODED_URL.format(correctEncodedURL), REFRESH_TOKEN);
			return correctEncodedURL;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * A null map is not an error; only a non-null "error" value counts.
	 */
	protected final boolean hasError(Map<String, Object> response) {
		return !Objects.isNull(response) && !Objects.isNull(response.get("error"));
	}

	private ResponseEntity<String> createFailureResponse(Map<String, Object> persistRegistrationTokenResponse) {
		// The error value becomes the plain-text body of a 500 response.
		return ResponseEntity.internalServerError().body((String) persistRegistrationTokenResponse.get("error"));
	}

	@SuppressWarnings({ "rawtypes" })
	private Map<String, Object> persistRegistrationToken(AdapterServiceRequest adapterServiceRequest,
			CardRequest cardRequest, String registrationToken) {

		ResponseEntity<Map> responseEntityOfPersistRegistrationtoken = null;
		try {
			// Needs a second comma-separated entry; without one, the index fails outside the
			// catch, which handles only HttpStatusCodeException.
			String cardServiceUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1];

			// The JSON body carries the transaction id, the token and the tid, sent with the
			// incoming request's headers.
			HttpEntity<String> httpEntity = new HttpEntity<>(
					gson.toJson(createRequestBodyForPersistRegistrationTokenRequest(cardRequest, registrationToken,
							adapterServiceRequest.getTid())),
					adapterServiceRequest.getHttpRequestHeaders());
			adapterServiceRequest.getLogger().info(httpEntity.getBody(), METHOD_PERSIST_TOKEN);
			responseEntityOfPersistRegistrationtoken = restTemplate.exchange(cardServiceUrl, HttpMethod.POST, httpEntity,
					Map.class);
		} catch (HttpStatusCodeException e) {
			Map<String, Object> errorResponseMap = null;
			// An empty error body yields a map holding only the formatted exception message under
			// "error".
			if (Objects.isNull(e.getResponseBodyAsString()) || e.getResponseBodyAsString().isEmpty()) {
				errorResponseMap = new HashMap<>();
				errorResponseMap.put("error", ErrorMessages.UNABLE_TO_SAVE_SESSION.format(e.getMessage()));
				return errorResponseMap;
			}
			// Other fields of the error body are kept; "error" takes its "message" when present,
			// else the formatted exception message.
			errorResponseMap = gson.fromJson(e.getResponseBodyAsString(), Map.class);
			errorResponseMap.put("error", Objects.isNull(errorResponseMap.get("message"))
					? ErrorMessages.UNABLE_TO_SAVE_SESSION.format(e.getMessage())
					: errorResponseMap.get("message"));
			return errorResponseMap;
		}
		Map<String, Object> responseMapOfPersistRegistrationtoken = responseEntityOfPersistRegistrationtoken.getBody();

		// A successful call with no body is treated as a failed save, so hasError stops the flow.
		if (Objects.isNull(responseMapOfPersistRegistrationtoken)) {
			responseMapOfPersistRegistrationtoken = new HashMap<>();
			responseMapOfPersistRegistrationtoken.put("error", ErrorMessages.UNABLE_TO_SAVE_SESSION.format(null));
			return responseMapOfPersistRegistrationtoken;
		}

		return responseMapOfPersistRegistrationtoken;

	}

	private Map<String, String> createRequestBodyForPersistRegistrationTokenRequest(CardRequest cardRequest,
			String registrationToken, String tid) {
		Map<String, String> requestMap = new HashMap<>();
		// The transaction id sent as dpa_id is the same value later returned as
		// PaymentCardRegistrationSession.
		requestMap.put(DPA_ID, cardRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId());
		requestMap.put(CARD_REGISTRATION_TOKEN, registrationToken);
		requestMap.put(TID, tid);
		return requestMap;
	}

}
