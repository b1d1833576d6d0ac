/*
 * Spring service that sends outbound JSON calls through an injected RestTemplate and a shared
 * Gson. POST bodies are serialized from maps or JSON objects. GET calls fill URI template
 * variables in a fixed positional order. A bearer token is fetched on a short-lived worker thread,
 * and a merchant lookup returns its secret key field. Every request method turns HTTP status
 * failures and other exceptions into a CardServiceException carrying a per-call error code. No
 * state is kept between calls beyond the two injected beans.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.http;

import com.obnotec.stripe.dpa.adapter.cardservice.config.CardServiceConfig;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceErrorCode;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.util.FetchBearerTokenThread;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.stripe.model.StripeError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Service
public class HttpRestService {

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String HEADER_VALUE_APPLJSON = "application/json";
	protected static final String VALUE_DETAILS = "details";
	public static final String VALUE_PAYLOAD = "REQUEST PAYLOAD: ";
	private static final String VALUE_REQUEST = "REQUEST LINE: ";
	private static final String POST_START = "------POST--";
	private static final String GET_START = "------GET--";
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_DELETE = "DELETE";
	public static final String HTTP_PUT = "PUT";
	public static final String HTTP_PATCH = "PATCH";
	/**
	 * Passed as the method label to the error logs of every request method, whichever endpoint
	 * failed.
	 */
	private static final String METHOD_POST_STOREPAYMENT_CALL = "StorePaymentCard";

	/**
	 * Shared by all calls, so timeouts, interceptors and error handling configured on this bean
	 * apply to every request here.
	 */
	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Used both to serialize outgoing bodies and to parse error bodies returned with failed
	 * responses.
	 */
	@Autowired
	private Gson gson;

	/**
	 * Sends the map as a JSON POST body and returns the raw response entity. The post argument is
	 * not read, and HttpMethod.POST is always used.
	 */
	public ResponseEntity<JSONObject> doPostCallWithPayload(String url, HttpMethod post,
			Map<String, Object> setupIntentRequest, ILogger logger) {
		try {
			long startTime = System.currentTimeMillis();
			logger.info(POST_START, HTTP_POST);
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add(HEADER_ACCEPT, HEADER_VALUE_APPLJSON);
			httpHeaders.add(HEADER_CONTENT_TYPE, HEADER_VALUE_APPLJSON);
			// The map is turned into a JSON string here, and the Content-Type header above tells
			// the server to parse it as JSON.
			HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(setupIntentRequest), httpHeaders);

			logger.info(CardServiceMessage.POST_END.format(String.valueOf(System.currentTimeMillis() - startTime)),HTTP_POST);
			return restTemplate.exchange(url, HttpMethod.POST, httpEntity, JSONObject.class);
		} catch (HttpStatusCodeException hse) {
			// The error body is parsed in two steps: its "message" field must itself be a JSON
			// string. For example, a body with message set to {"stripeError":{"message":"Your card
			// was declined."}} yields an exception whose text is "Your card was declined."
			JSONObject jsonobj = gson.fromJson(hse.getResponseBodyAsString(), JSONObject.class);
			JSONObject errorMap = gson.fromJson((String)jsonobj.get("message"), JSONObject.class);
			// Without a stripeError entry, the inner object's "Message" field is used instead. A
			// CardServiceException thrown from this catch leaves the method directly, because the
			// sibling catch (Exception) does not cover code inside another catch block.
			if(Objects.isNull(errorMap.get("stripeError"))) {
				throw new CardServiceException(CardServiceErrorCode.STRIPE_ERROR,(errorMap.get("Message").toString()), hse);
			}
			Map error =	(Map) errorMap.get("stripeError");
			logger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			throw new CardServiceException(CardServiceErrorCode.STRIPE_ERROR,((error.get("message").toString())),hse);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /post call", e.getMessage(), e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, e.getMessage(), e);
		}
	}

	/**
	 * Delegates with a null transactionId, so no transactionId header is sent.
	 */
	public ResponseEntity<JSONObject> doPostCallWithJSON(String url, HttpMethod post, Map<String, Object> setupIntentRequest, ILogger logger) {
		return doPostCallWithJSON(url, post, setupIntentRequest, logger, null);
	}

	public ResponseEntity<JSONObject> doPostCallWithJSON(String url, HttpMethod post, Map<String, Object> setupIntentRequest, ILogger logger, String transactionId) {
		try {
			long startTime = System.currentTimeMillis();
			logger.info(POST_START, HTTP_POST);
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add(HEADER_ACCEPT, HEADER_VALUE_APPLJSON);
			httpHeaders.add(HEADER_CONTENT_TYPE, HEADER_VALUE_APPLJSON);
			// The header is added only for a non-null id, so both overloads share one body.
			if (!Objects.isNull(transactionId))
				httpHeaders.add("transactionId", transactionId);
			HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(setupIntentRequest), httpHeaders);
			logger.info(CardServiceMessage.POST_END.format(String.valueOf(System.currentTimeMillis() - startTime)),HTTP_POST);
			return restTemplate.exchange(url, HttpMethod.POST, httpEntity, JSONObject.class);
		} catch (HttpStatusCodeException hse) {
			logger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			// Unlike doPostCallWithPayload, the error body is not parsed; it is forwarded whole as
			// the exception message.
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, hse.getResponseBodyAsString(),hse);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /post call", METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, e.getMessage(), e);
		}
	}
	/**
	 * Runs FetchBearerTokenThread as a task and blocks until it yields the token string.
	 */
	public String getBearerToken(JSONObject jsonObject, CardServiceConfig config, ILogger logger) {
		long startTime = System.currentTimeMillis();
		try {
			// A new pool is created per call. shutdown() below still lets the already submitted
			// task finish, and it releases the threads afterwards.
			ExecutorService executorService = Executors.newFixedThreadPool(3);
			Future<String> bearerTokenFuture = executorService
					.submit(new FetchBearerTokenThread(config, restTemplate, jsonObject));
			executorService.shutdown();
			// get() blocks the caller. Any exception thrown inside the task arrives wrapped in
			// ExecutionException, so it reaches the generic catch rather than the
			// HttpStatusCodeException branch; both map to JWT_TOKEN_ERROR.
			String token = bearerTokenFuture.get();
			logger.info(CardServiceMessage.GET_END.format(System.currentTimeMillis() - startTime), "bearerToken");
			return token;
		} catch (HttpStatusCodeException hse) {
			logger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			throw new CardServiceException(CardServiceErrorCode.JWT_TOKEN_ERROR, hse.getMessage(), hse);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /getBearerToken", METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.JWT_TOKEN_ERROR, e.getMessage(), e);

		}
	}

	/**
	 * Posts the JSON object to the storePaymentCard path under coreConfigUrl. It returns only the
	 * HTTP status as text, e.g. "200" for an OK response.
	 */
	public String doPostWithToken(org.json.simple.JSONObject jsonObject,String coreConfigUrl,String bearerToken, ILogger logger) {
		long startTime = System.currentTimeMillis();
		try {
			logger.info("request json info : ", gson.toJson(jsonObject));
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add(HEADER_ACCEPT, HEADER_VALUE_APPLJSON);
			httpHeaders.add(HEADER_CONTENT_TYPE, HEADER_VALUE_APPLJSON);
			// The token is placed in the Authorization header verbatim, so any scheme prefix must
			// already be part of bearerToken.
			httpHeaders.add(HEADER_AUTHORIZATION, bearerToken);
			HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(jsonObject), httpHeaders);
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(
					(coreConfigUrl + "/core/v1/storePaymentCard"),
					HttpMethod.POST, httpEntity, JSONObject.class);
			logger.info(CardServiceMessage.POST_END.format(String.valueOf(System.currentTimeMillis() - startTime)),HTTP_POST);
			logger.info("storepaymentcard response : ", gson.toJson(responseEntity.getStatusCode()));
			return responseEntity.getStatusCodeValue() + "";
		} catch (HttpStatusCodeException hse) {
			logger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			throw new CardServiceException(CardServiceErrorCode.SAVE_CARD_ERROR, hse.getMessage(),hse);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /storePaymentCard",METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.SAVE_CARD_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(),e);
		}
	}

	/**
	 * Looks up a merchant and returns its secretApiKey. The url is a template whose first
	 * placeholder takes tenantId and whose second takes merchant.
	 */
	public String getMerchantDetails(String url, String merchant,String transactionId, ILogger iLogger, String tenantId) {
		try{
			iLogger.info(GET_START, "Merchant");
			long startTime = System.currentTimeMillis();
			HttpHeaders headers = new HttpHeaders();
			headers.add("transactionId", transactionId);
			iLogger.info(VALUE_REQUEST, merchant);
			ResponseEntity<Map> merchantDetailsResponseEntity = null;
			try {
				merchantDetailsResponseEntity = restTemplate.exchange(url, HttpMethod.GET,
						new HttpEntity(headers), Map.class, tenantId, merchant);
			}catch(HttpStatusCodeException e){
				throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(url),e);
			}
			// The body must hold a "Merchant" map. A null body or a missing Merchant entry raises
			// NullPointerException, which the outer catch also maps to MERCHANT_SERVICE_ERROR.
			Map merchantDetails = merchantDetailsResponseEntity.getBody();
			Map<String,String> merchantDetailsMap= (Map<String, String>) merchantDetails.get("Merchant");
			// An absent key is reported as an endpoint failure for the url, and is then re-wrapped
			// by the outer catch as MERCHANT_SERVICE_ERROR.
			if(Objects.isNull(merchantDetailsMap.get("secretApiKey")))
				throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(url));
			iLogger.info(CardServiceMessage.GET_END.format(System.currentTimeMillis() - startTime), "Merchant");
			return  merchantDetailsMap.get("secretApiKey").toString();
		}catch (HttpStatusCodeException hse) {
			iLogger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			throw new CardServiceException(CardServiceErrorCode.MERCHANT_SERVICE_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(url), hse);
		} catch (Exception e) {
			iLogger.error("Exception occurred while hitting the /getMerchantDetails", METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.MERCHANT_SERVICE_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(url),e);
		}

	}

	/**
	 * URI variables are filled in order: the literal "card", then merchant, then paymentMethodId.
	 * The template's placeholders must appear in that sequence.
	 */
	public JSONObject doGetCallWithPayload(String paymentMethodUrl, HttpHeaders headers,String paymentMethodId, String merchant, ILogger iLogger, HttpMethod apiMethod) {
		try {
			iLogger.info(GET_START, HTTP_GET);
			long startTime = System.currentTimeMillis();
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(paymentMethodUrl, apiMethod, new HttpEntity<>(headers), JSONObject.class,"card", merchant, paymentMethodId);
			iLogger.info(CardServiceMessage.GET_END.format(String.valueOf(System.currentTimeMillis() - startTime)),
					"Merchant");
			return responseEntity.getBody();
		} catch (HttpStatusCodeException hse) {
			JSONObject jsonobj = gson.fromJson(hse.getResponseBodyAsString(), JSONObject.class);
			JSONObject errorMap = gson.fromJson((String)jsonobj.get("message"), JSONObject.class);
			// Here stripeError is read as a JSON string that Gson maps onto StripeError. By
			// contrast, the POST path reads it as a nested map.
			StripeError error = gson.fromJson((String)errorMap.get("stripeError"), StripeError.class);
			iLogger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL, hse);
			throw new CardServiceException(CardServiceErrorCode.STRIPE_ERROR, error.getMessage(), hse);
		} catch (Exception e) {
			iLogger.error("Exception occurred while hitting the /doGetCallWithPayload", METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(),e);
		}
	}

	/**
	 * paramValue is both appended to targetUrl and passed as the only URI variable, filling any
	 * placeholder the URL contains.
	 */
	public JSONObject doGetCallWithoutMerchant(String targetUrl, HttpHeaders headers,String paramValue,
			ILogger iLogger) {
		try {
			iLogger.info(GET_START, HTTP_GET);
			long startTime = System.currentTimeMillis();
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(targetUrl + paramValue, HttpMethod.GET,
					new HttpEntity<>(headers), JSONObject.class, paramValue);
			iLogger.info(CardServiceMessage.GET_END.format(String.valueOf(System.currentTimeMillis() - startTime)),
					"Merchant");
			return responseEntity.getBody();
		} catch (HttpStatusCodeException hse) {
			iLogger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL,
					hse);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, hse.getResponseBodyAsString(),
					hse);
		} catch (Exception e) {
			iLogger.error("Exception occurred while hitting the GetcallwithoutMerchant",
					METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR,
					ErrorMessage.ERROR_ENDPOINT_HIT.format(), e);
		}
	}

	/**
	 * Keeps the older signature by delegating with GET as the HTTP method.
	 */
	public JSONObject doGetCallWithPayload(String paymentMethodUrl, HttpHeaders headers,String paymentMethodId, String merchant, ILogger iLogger) {
		return doGetCallWithPayload(paymentMethodUrl,headers,paymentMethodId,merchant,iLogger,HttpMethod.GET);
	}

	/**
	 * The template's placeholders receive paymentIntentId first and merchant second.
	 */
	public JSONObject doGetCall(String paymentIntentUrl, HttpHeaders headers,String paymentIntentId, String merchant,
			ILogger iLogger) {
		try {
			iLogger.info(GET_START, HTTP_GET);
			long startTime = System.currentTimeMillis();
			ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(paymentIntentUrl,
					HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class, paymentIntentId, merchant);
			iLogger.info(CardServiceMessage.GET_END.format(String.valueOf(System.currentTimeMillis() - startTime)),
					"Merchant");
			return responseEntity.getBody();
		} catch (HttpStatusCodeException hse) {
			iLogger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hse.getMessage()), METHOD_POST_STOREPAYMENT_CALL,
					hse);
			// The raw error body becomes the exception message, so callers can inspect the remote
			// error text.
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, hse.getResponseBodyAsString(),
					hse);
		} catch (Exception e) {
			iLogger.error("Exception occurred while hitting the /retrievePaymentIntent",
					METHOD_POST_STOREPAYMENT_CALL, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR,
					ErrorMessage.ERROR_ENDPOINT_HIT.format(), e);
		}
	}

	/**
	 * Holds a response body together with its headers, flattened into a name-to-value map.
	 */
	public static class CustomResponse {
		String response;
		Map<String, String> headers;

		public CustomResponse(final String response, final Header[] headers) {
			this.response = response;
			this.headers = getHeaderMap(headers);
		}

		public String getResponse() {
			return response;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		/**
		 * Null or empty input yields an empty map. Headers with a repeated name keep only the last
		 * value, since put overwrites; for example, Set-Cookie values a then b leave only b.
		 */
		private Map<String, String> getHeaderMap(final Header[] headers) {
			Map<String, String> headerMap = new HashMap<String, String>();
			if (headers == null || headers.length == 0)
				return headerMap;
			for (Header header : headers) {
				headerMap.put(header.getName(), header.getValue());
			}
			return headerMap;
		}


	}
}
