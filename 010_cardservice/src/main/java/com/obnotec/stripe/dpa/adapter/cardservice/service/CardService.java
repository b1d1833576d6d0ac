/*
 * Brokers saved payment method operations between callers and remote services: a merchant lookup,
 * a payment configuration service, a payment service and a per-region core endpoint chosen by
 * tenant_region. Several public methods first turn the caller's Merchant and tenantId into a
 * merchant secret key through HttpRestService.getMerchantDetails, then call endpoints whose base
 * URLs come from CardServiceConfig. JSON responses are converted with the shared Gson. Storing or
 * cancelling a card retrieves the payment method, may create a customer, and posts a two-digit
 * result code with masked card data to the region endpoint under a bearer token. Authorization
 * chains retrieve, create-intent and confirm calls, and DPA session ids are kept through
 * ConfigRepository.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.service;

import com.obnotec.stripe.dpa.adapter.cardservice.config.CardServiceConfig;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceErrorCode;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.http.HttpRestService;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.CardServiceRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.InvoiceDetails;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.PaymentCard;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.repository.ConfigRepository;
import com.obnotec.stripe.dpa.adapter.cardservice.util.BankDebitTypeEnum;
import com.obnotec.stripe.dpa.adapter.cardservice.util.PaymentCardTypeEnum;
import com.obnotec.stripe.dpa.adapter.cardservice.util.Region;
import com.obnotec.stripe.dpa.cardservice.entity.CardRegistrationDPASessionId;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.stripe.model.SetupIntent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Holds no per-request state; every method works only on its arguments and the injected
 * collaborators, so one instance can serve concurrent calls.
 */
@Service
public class CardService {
	
	/**
	 * Method labels passed as the second argument of logger calls, so log lines can be grouped by
	 * operation.
	 */
	private static final String CREATE_SI_METHOD = "createSetupIntentCall";
	private static final String CREATE_CUSTOMER = "createCustomer";
	private static final String DELETE_CARD_METHOD = "deleteCardMethodCall";
	private static final String RETRIEVE_CARD_METHOD = "retrieveStoredCard";
	
	/**
	 * Used only by the DPA session id methods at the end of the class.
	 */
	@Autowired
	private ConfigRepository repo;
	
	/**
	 * Carries every remote call made here, including the merchant secret key and bearer token
	 * lookups.
	 */
	@Autowired
	private HttpRestService restService;

	/**
	 * Serves both to render maps for logging and to convert JSONObject responses into typed
	 * objects by writing them to JSON and reading them back.
	 */
	@Autowired
	private Gson gson;
	
	/**
	 * Supplies the merchant, payment service and payment configuration base URLs and the tenant
	 * region map.
	 */
	@Autowired
	private CardServiceConfig config;
	
	/**
	 * Resolves the merchant key, reads the payment method's type, builds a flat request map and
	 * posts it to setup_intents. Any CardServiceException is rethrown with its code and cause
	 * kept; every other exception, including a NullPointerException from a missing tenantId or
	 * DigitalPaymentSessionType, becomes INTERNAL_ERROR with only its message.
	 */
	public SetupIntent createSetupIntent(Map<String, String> createSetupIntentMap,JSONObject cardRequestHolder,ILogger logger, String transactionId) {
		
		try {
			
			// Checked before any remote call, so a request without a merchant costs no network
			// traffic; tenantId is not checked and a missing one fails in toString below.
			if(cardRequestHolder.get("Merchant")==null) {
				throw new CardServiceException(CardServiceErrorCode.INVALID_MERCHANT,ErrorMessage.INVALID_MERCHANT_MSG.format());
			}
			String merchant_secret_key = restService.getMerchantDetails(config.getMerchantUrl(),cardRequestHolder.get("Merchant").toString(),transactionId,logger,cardRequestHolder.get("tenantId").toString());
			// Becomes the setup intent request body: Merchant, PaymentMethod, PaymentType and
			// confirm, plus mandate_data, payment_method_options or ACSS fields depending on type.
			Map<String, Object> tempMap = new HashMap<>();
			tempMap.put("Merchant", merchant_secret_key);
			tempMap.put("PaymentMethod", createSetupIntentMap.get("PaymentMethod"));
			// The payment method is looked up with the merchant key so its type name, such as
			// "card" or "sepa_debit", drives the branches below.
			JSONObject pmObject = retrievePaymentMethod(createSetupIntentMap.get("PaymentMethod").toString(),merchant_secret_key,logger,transactionId);
			// For a non-card type, addMandates adds customer acceptance only if the type maps to a
			// BankDebitTypeEnum constant; a type getPaymentCardType does not know throws
			// INVALID_CARD, which the catch rewraps with the same code.
			if(pmObject.get("PaymentMethod")!=null) {
				if (!pmObject.get("PaymentMethod").toString().equalsIgnoreCase("card")) {
					addMandates(pmObject.get("PaymentMethod").toString(), cardRequestHolder, tempMap);
				}
				tempMap.put("PaymentType", pmObject.get("PaymentMethod"));
			}
			// A MOTO commerce type is confirmed at once; any other value, or none, leaves confirm
			// false so the intent is only set up.
			if ("MOTO".equalsIgnoreCase((String) cardRequestHolder.get("DigitalPaymentCommerceType"))) {
				// Card methods, and non-card types that are not bank debits such as
				// us_bank_account (mapped to Ache), fall to the else branch and get the card MOTO
				// option.
				if (!pmObject.get("PaymentMethod").toString().equalsIgnoreCase("card") && isBankDebits(pmObject.get("PaymentMethod").toString())) {
					Map<String, Object> paymentMethodOptions = new HashMap<>();
					Map<String, Object> cardOptions = new HashMap<>();
					cardOptions.put("mandate_options", Boolean.TRUE);
					paymentMethodOptions.put((pmObject.get("PaymentMethod").toString()), cardOptions);
				} else {
					Map<String, Object> paymentMethodOptions = new HashMap<>();
					Map<String, Object> cardOptions = new HashMap<>();
					// Produces the key "moto" holding the string "true", nested as
					// payment_method_options {card: {moto: "true"}}.
					cardOptions.put("MOTO".toLowerCase(), "true");
					paymentMethodOptions.put("card", cardOptions);
					tempMap.put("payment_method_options", paymentMethodOptions);
				}
				tempMap.put("confirm", true);
			} else {
				tempMap.put("confirm", false);
			}
			// the merchant secret key is kept out of the log
			Map<String, Object> loggedMap = new HashMap<>(tempMap);
			loggedMap.remove("Merchant");
			logger.info(gson.toJson(loggedMap),CREATE_SI_METHOD);
			// Runs after the log statement, so the ACSS mandate fields are sent but never appear
			// in the logged map.
			if(pmObject.get("PaymentMethod").toString().equalsIgnoreCase("acss_debit")) {
				addACSSPaymentInfo(createSetupIntentMap, tempMap);
			}
			// Errors here arrive as STRIPE_CREATE_SETUP_INTENT_FAILED and keep that code through
			// the first catch below.
			JSONObject resultSetupIntent = createSetupIntentCall(tempMap, logger);
			logger.info(gson.toJson(resultSetupIntent), "createSetupIntentCall");
			// The response map is converted to the Stripe SetupIntent model by a Gson round trip;
			// keys without a matching SetupIntent field are ignored by Gson.
			return gson.fromJson(gson.toJson(resultSetupIntent),SetupIntent.class);
		
		}catch(CardServiceException cse) {
			// The new exception keeps the original code and message and wraps the original as its
			// cause.
			throw new CardServiceException(cse.getCardServiceErrorCode(), cse.getMessage(), cse);
		}catch (Exception e) {
			 // The cause is not attached, so only the message of the failure survives.
			 throw new CardServiceException(CardServiceErrorCode.INTERNAL_ERROR, e.getMessage());
		}
		
	}

	/**
	 * Copies the three mandate fields even when they are null; the interval description is copied
	 * only when present.
	 */
	private void addACSSPaymentInfo(Map<String, String> createSetupIntentMap, Map<String, Object> tempMap) {
		tempMap.put("mandateTransactionType", createSetupIntentMap.get("mandateTransactionType"));
		tempMap.put("mandatePaymentSchedule", createSetupIntentMap.get("mandatePaymentSchedule"));
		tempMap.put("paymentMethodOptionsCurrency", createSetupIntentMap.get("paymentMethodOptionsCurrency"));
		if(createSetupIntentMap.get("mandateIntervalDescription") != null) {
		tempMap.put("mandateIntervalDescription", createSetupIntentMap.get("mandateIntervalDescription"));
		}
	}

	/**
	 * Maps the type name first and compares it, ignoring case, with each BankDebitTypeEnum
	 * constant name; an unmapped name throws rather than returning false.
	 */
	private boolean isBankDebits(String paymentType) {
		for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
			if (getPaymentCardType(paymentType).equalsIgnoreCase(pmType.name().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds mandate_data {customer_acceptance: {type: <DigitalPaymentSessionType in lower case>}}
	 * for the first matching bank debit constant and stops; with no match tempMap is left
	 * unchanged.
	 */
	private void addMandates(String paymentType, JSONObject cardRequestHolder, Map<String, Object> tempMap) {
		for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
			if (getPaymentCardType(paymentType).equalsIgnoreCase(pmType.name().toLowerCase())) {
				Map<String, Object> mandatesMap = new HashMap<>();
				mandatesMap.put("Type".toLowerCase(), cardRequestHolder.get("DigitalPaymentSessionType").toString().toLowerCase());

				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("customer_acceptance", mandatesMap);

				tempMap.put("mandate_data", resultMap);
				break;
			}
		}
	}

	/**
	 * Posts a card-only update built from cardRequestHolder's PaymentMethod and ClientSecret with
	 * the resolved merchant key. Nothing is caught here, so failures from the rest calls reach the
	 * caller as thrown.
	 */
	public SetupIntent updateSetupIntent(String paymentMethodId, JSONObject cardRequestHolder, ILogger logger,String transactionId) {
		
		if(cardRequestHolder.get("Merchant")==null) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_MERCHANT,ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		Map<String,Object> updateSetupIntentRequest = new HashMap<>();
		updateSetupIntentRequest.put("PaymentType", "card");
		updateSetupIntentRequest.put("Merchant", restService.getMerchantDetails(config.getMerchantUrl(),cardRequestHolder.get("Merchant").toString(),transactionId,logger,cardRequestHolder.get("tenantId").toString()));
		updateSetupIntentRequest.put("PaymentMethod", cardRequestHolder.get("PaymentMethod"));
		updateSetupIntentRequest.put("client_secret", cardRequestHolder.get("ClientSecret"));
		// The path segment is appended to the configured base URL with no separator, so that base
		// must already end where the segment belongs.
		String paymentServiceUrl = config.getPaymentServiceUrl()+"update_setup_intents";
		ResponseEntity<JSONObject> paymentServiceResponseEntity = restService.doPostCallWithPayload(paymentServiceUrl, HttpMethod.POST, updateSetupIntentRequest, logger);
		return gson.fromJson(gson.toJson(paymentServiceResponseEntity.getBody()), SetupIntent.class);
	
	}	
	
	/**
	 * Reports a card registration outcome to the region endpoint and returns its response as a
	 * JSON string. With no DigitalPaytTransResult in the input the payment method is read, masked
	 * and sent with code "01"; otherwise the given code is sent with an empty card. A
	 * CardServiceException becomes CANCEL_CARD_SESSION without a report; any other failure first
	 * sends "02" with an empty card, then throws with that response in the message.
	 */
	public String storePaymentCard(JSONObject resultJson,ILogger logger, String transactionId) {
		
		if(resultJson.get("Merchant")==null) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_MERCHANT,ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		
		String bearerToken = null;
		String result = null;
		try {
			
			// The logger object itself rides in this JSON map along with the tenant fields the
			// token lookup needs.
			JSONObject inputJsonForBearerToken = new JSONObject();
			inputJsonForBearerToken.put("logger", logger);
			inputJsonForBearerToken.put("transactionId", transactionId);
			inputJsonForBearerToken.put("tenantId", resultJson.get("tenantId"));
			inputJsonForBearerToken.put("tenant_region",resultJson.get("tenant_region"));
			
			// Fetched before any other call, and may still be null when the failure path below
			// sends its "02" report.
			bearerToken = restService.getBearerToken(inputJsonForBearerToken, config, logger);
			if (Objects.isNull(resultJson.get("DigitalPaytTransResult"))) {
				String merchant_secret_key = restService.getMerchantDetails(config.getMerchantUrl(),resultJson.get("Merchant").toString(),transactionId,logger,resultJson.get("tenantId").toString());
				JSONObject pmObject = retrievePaymentMethod(resultJson.get("Token").toString(), merchant_secret_key,logger,transactionId);
				PaymentCard paymentCard = populatePaymentCardJson(pmObject, resultJson.get("Token").toString());
				// A customer is created only when the payment method has no Customer attached; its
				// response is only logged.
				if (Objects.isNull(pmObject.get("Customer"))) {
					JSONObject resultCustomer = createCustomer(resultJson, merchant_secret_key, logger, (String) pmObject.get("Name"));
					logger.info(gson.toJson(resultCustomer), CREATE_CUSTOMER);
				}
				result = storePaymentCardRequestToDPA(resultJson,paymentCard, "01",bearerToken,logger);
				logger.info("result : ", result);
			} else {
				result = storePaymentCardRequestToDPA(resultJson,new PaymentCard(), resultJson.get("DigitalPaytTransResult").toString(),bearerToken,logger);				
			}
			
		}catch (CardServiceException ce) {
		throw new CardServiceException(CardServiceErrorCode.CANCEL_CARD_SESSION,ce.getMessage());
		}
		catch (Exception e) {
			String responseMessage = storePaymentCardRequestToDPA(resultJson,new PaymentCard(), "02",bearerToken,logger);
			throw new CardServiceException(CardServiceErrorCode.DIGITAL_PAYMENT_TXN_RESULT_NOT_SUCCESS, CardServiceMessage.DIGITAL_PAYMENT_TXN_RESULT_NOT_SUCCESS.format(responseMessage));  
		}
		// Gson renders the response string as a JSON string literal, so ok comes back as "ok" in
		// quotes.
		return gson.toJson(result);
	}
	
	/**
	 * Same steps as the success path of storePaymentCard, but a customer is always created and the
	 * result code is "05". Any exception inside the try, a CardServiceException included, is
	 * answered by sending "02" with an empty card and returning that response instead of throwing;
	 * the Merchant check sits outside the try and does throw.
	 */
	public String cancelPaymentCard(JSONObject resultJson,ILogger logger, String transactionId) {
		
	if(resultJson.get("Merchant")==null) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_MERCHANT,ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		
		String bearerToken = null;
		try {
			JSONObject inputJsonForBearerToken = new JSONObject();
			inputJsonForBearerToken.put("logger", logger);
			inputJsonForBearerToken.put("transactionId", transactionId);
			inputJsonForBearerToken.put("tenantId", resultJson.get("tenantId"));
			inputJsonForBearerToken.put("tenant_region",resultJson.get("tenant_region"));
			bearerToken = restService.getBearerToken(inputJsonForBearerToken, config, logger);
			String merchant_secret_key = restService.getMerchantDetails(config.getMerchantUrl(),resultJson.get("Merchant").toString(),transactionId,logger,resultJson.get("tenantId").toString());
			JSONObject pmObject = retrievePaymentMethod(resultJson.get("Token").toString(), merchant_secret_key,logger,transactionId);
			PaymentCard paymentCard = populatePaymentCardJson(pmObject, resultJson.get("Token").toString());
			JSONObject resultCustomer = createCustomer(resultJson, merchant_secret_key, logger, (String) pmObject.get("Name"));
			logger.info(gson.toJson(resultCustomer), CREATE_CUSTOMER);
			String result = storePaymentCardRequestToDPA(resultJson,paymentCard,"05",bearerToken,logger);
			return result;
			}
		catch (Exception e) {
			return storePaymentCardRequestToDPA(resultJson,new PaymentCard(), "02",bearerToken,logger);
	}
	}

	
	/**
	 * Builds a PaymentCard from a payment method whose details sit in a nested map keyed by the
	 * type name, for example
	 * {"PaymentMethod":"card","card":{"brand":"visa","last4":"4242","expYear":..,"expMonth":..}}.
	 * If that nested map is absent, tmpCard is null and the brand lookup throws.
	 */
	private PaymentCard populatePaymentCardJson(JSONObject pmObject, String paymentId) {
		String paymentMethod = (pmObject.get("PaymentMethod") !=null) ? pmObject.get("PaymentMethod").toString() : "";
		HashMap<String, Object> tmpCard = (HashMap<String, Object>) pmObject.get(paymentMethod);
		PaymentCard card = new PaymentCard();
		card.setPaymentCardByPaymentServiceProvider(paymentId);
		if(pmObject.get("Name")!=null)
		card.setPaymentCardHolderName(pmObject.get("Name").toString());
		// The brand is preferred when present; otherwise the type itself is mapped, so "visa"
		// gives PaymentCardTypeEnum.Visa and a sepa_debit method with no brand gives
		// BankDebitTypeEnum.SEPA. Unknown values throw INVALID_CARD.
		if (tmpCard.get("brand") != null) {
			card.setPaymentCardType(getPaymentCardType(tmpCard.get("brand").toString()));
		} else {
			card.setPaymentCardType(getPaymentCardType(paymentMethod)); 
		}
		// Card methods must carry last4, expYear and expMonth, since toString on a missing value
		// throws; last4 "4242" gives "XXXXXXXXXXXX4242".
		if (paymentMethod.equalsIgnoreCase("card")) {
			card.setPaymentCardMaskedNumber("XXXXXXXXXXXX"+tmpCard.get("last4").toString());
			card.setPaymentCardExpirationYear(tmpCard.get("expYear").toString());
			card.setPaymentCardExpirationMonth(tmpCard.get("expMonth").toString());
			// The CVC is read from the top level of pmObject, not from the nested card map.
			if (null != pmObject.get("cvc")) {
				card.setPaymentCardCVCNumber(pmObject.get("cvc").toString());
			}
		} else {
			// Other types get a masked number only when they report last4, and never an expiry.
			if (tmpCard.get("last4") != null) {
				card.setPaymentCardMaskedNumber("XXXXXXXXXXXX" + tmpCard.get("last4").toString());
			}
		}
		return card;
	}

	/**
	 * Maps lower-case brand and type identifiers to enum display values with an exact,
	 * case-sensitive match. Card brands and us_bank_account map to PaymentCardTypeEnum, the four
	 * debit types map to BankDebitTypeEnum, and anything else throws INVALID_CARD; a null argument
	 * throws NullPointerException from the string switch.
	 */
	private String getPaymentCardType(String paymentCardType) {
		
		switch (paymentCardType) {

		case "visa":
			return PaymentCardTypeEnum.Visa.toString();
		case "amex":
			return PaymentCardTypeEnum.Amex.toString();
		case "mastercard":
			return PaymentCardTypeEnum.MasterCard.toString();
		case "diners":
			return PaymentCardTypeEnum.DinersClub.toString();
		case "discover":
			return PaymentCardTypeEnum.DinersClub.toString();
		case "jcb":
			return PaymentCardTypeEnum.JCB.toString();
		case "pinlessdebitcard":
			return PaymentCardTypeEnum.Pinless.toString();
		case "us_bank_account":
			return PaymentCardTypeEnum.Ache.toString();
		case "acss_debit":
			return BankDebitTypeEnum.ACSS.toString();
		case "bacs_debit":
			return BankDebitTypeEnum.BACS.toString();
		case "au_becs_debit":
			return BankDebitTypeEnum.BECS.toString();
		case "sepa_debit":
			return BankDebitTypeEnum.SEPA.toString();
		default:
			throw new CardServiceException(CardServiceErrorCode.INVALID_CARD,
					CardServiceMessage.INVALID_PAYMENT_CARD.format());
		}
	}

	/**
	 * Sends the payment method id and merchant key to doGetCallWithPayload along with a URL
	 * template whose placeholders are left unfilled here. The transactionId goes as a header.
	 * Every failure, a CardServiceException included, is rethrown as RETRIEVE_PAYMENT_METHOD_ERROR
	 * with the original message.
	 */
	public JSONObject retrievePaymentMethod(String paymentMethodId,String merchant_secret_key,ILogger logger, String transactionId) {
		logger.info(CardServiceMessage.RETRIEVE_PAYMENT_METHOD.format(),"retrievePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={merchant}&requestId={requestId}");
		try {
		String paymentMethodUrl = config.getPaymentConfigurationUrl()+"retrievePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={merchant}&requestId={requestId}";
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", transactionId);
		return restService.doGetCallWithPayload(paymentMethodUrl, headers, paymentMethodId,merchant_secret_key, logger);
		}catch (Exception e) {
			throw new CardServiceException(CardServiceErrorCode.RETRIEVE_PAYMENT_METHOD_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Requires tenant_region and picks the region's base core URL from config; a region absent
	 * from the map yields null and getBaseCoreUrl then throws.
	 */
	private String storePaymentCardRequestToDPA(JSONObject resultJson,PaymentCard paymentCard,String digitalPaymentTxnResultSuccess,String bearerToken,ILogger logger) {
		
		if(Objects.isNull(resultJson.get("tenant_region"))) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_REGION,CardServiceMessage.INVALID_REGION_MSG.format());
		}
		Region regionObject = (Region)config.getRegions().get(resultJson.get("tenant_region"));
		return restService.doPostWithToken(prepareRequestJson(resultJson, paymentCard, digitalPaymentTxnResultSuccess),
				regionObject.getBaseCoreUrl(),bearerToken,logger);
	}
	
	/**
	 * DigitalPaymentTransaction arrives as a JSON string, is parsed, gets the result code set over
	 * any existing value, and is sent as
	 * {"DigitalPaymentTransaction":{..,"DigitalPaytTransResult":"01"},"PaymentCard":{..}}.
	 */
	private JSONObject prepareRequestJson(JSONObject resultJson, PaymentCard paymentCard, String digitalPaymentTxnResultSuccess) {
		
		// A missing DigitalPaymentTransaction makes Gson return null here, so the put on the next
		// line throws.
		JSONObject dpaJson = (JSONObject) gson.fromJson((String)resultJson.get("DigitalPaymentTransaction"), JSONObject.class);
		dpaJson.put("DigitalPaytTransResult",digitalPaymentTxnResultSuccess);
		JSONObject requestJson = new JSONObject();
		requestJson.put("DigitalPaymentTransaction", dpaJson);
		requestJson.put("PaymentCard", gson.toJsonTree(paymentCard));
		return requestJson;
	}
	
	/**
	 * Creates a customer for the Token payment method as a card type, adding Name only when a
	 * holder name is known, and returns the response body unchanged.
	 */
	private JSONObject createCustomer(JSONObject resultJson,String merchant_secret_key,ILogger logger,String cardHolderName) {
		
		Map<String, Object> paymentMethodReqeust = new HashMap<>();
		paymentMethodReqeust.put("Merchant", merchant_secret_key );
		paymentMethodReqeust.put("PaymentType", "card");
		paymentMethodReqeust.put("payment_method", resultJson.get("Token"));
		if(cardHolderName != null) {
			paymentMethodReqeust.put("Name", cardHolderName);
		}
		String paymentMethodUrl = config.getPaymentConfigurationUrl()+CREATE_CUSTOMER;
		logger.info("rest url"+paymentMethodUrl, CREATE_CUSTOMER);
		ResponseEntity<JSONObject> paymentMethodResponseEntity = restService.doPostCallWithPayload(paymentMethodUrl, HttpMethod.POST, paymentMethodReqeust, logger);
		return paymentMethodResponseEntity.getBody();
	}

	/**
	 * HTTP status failures become STRIPE_CREATE_SETUP_INTENT_FAILED carrying the remote response
	 * body as the message; a CardServiceException gets the same code with its cause kept. Other
	 * runtime exceptions pass through to createSetupIntent's generic catch.
	 */
	private JSONObject createSetupIntentCall(Map<String, Object> storePaymentCardMap,ILogger logger) {
		
		try {
		String setupIntentUrl = config.getPaymentServiceUrl()+"setup_intents";
		logger.info("url"+setupIntentUrl, CREATE_SI_METHOD);
		ResponseEntity<JSONObject> setUpIntentResponseEntity = restService.doPostCallWithPayload(setupIntentUrl, HttpMethod.POST, storePaymentCardMap, logger);
		return setUpIntentResponseEntity.getBody();
		}catch(HttpStatusCodeException hsce) {
			logger.error(ErrorMessage.ERROR_ENDPOINT_HIT.format(hsce.getMessage()), CREATE_SI_METHOD, hsce);	
			throw new CardServiceException(CardServiceErrorCode.STRIPE_CREATE_SETUP_INTENT_FAILED,hsce.getResponseBodyAsString());
		}catch(CardServiceException e) {
			logger.info("ERROR", e.getMessage());
			logger.error("Exception occurred while hitting the setupIntent", CREATE_SI_METHOD, e);
			throw new CardServiceException(CardServiceErrorCode.STRIPE_CREATE_SETUP_INTENT_FAILED,e.getMessage(),e);
		}
	}

	/**
	 * Unlike retrievePaymentMethod, the merchant value is passed to the GET as given, with no
	 * merchant key lookup. The brand inside the returned card map is rewritten in place, so "visa"
	 * comes back as PaymentCardTypeEnum.Visa in the same response object.
	 */
	public JSONObject retrieveStoredCard(String paymentMethodId,String merchant,ILogger logger, String transactionId) {
		
		logger.info(CardServiceMessage.RETRIEVE_PAYMENT_METHOD.format(),"retrievePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={merchant}&requestId={requestId}");
		try {
			String paymentMethodUrl = config.getPaymentConfigurationUrl()+"retrievePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={merchant}&requestId={requestId}";
			HttpHeaders headers = new HttpHeaders();
			headers.add("transactionId", transactionId);
			logger.info(CardServiceMessage.RETRIEVED_MERCHANT_ID.format(merchant),"Merchant");
			JSONObject response = restService.doGetCallWithPayload(paymentMethodUrl, headers, paymentMethodId,merchant, logger);
			Map<String, Object> card  = (Map<String, Object>) response.get("card");
			if(!Objects.isNull(card)) {
				// A card without a brand passes null to getPaymentCardType, whose
				// NullPointerException ends in ENDPOINT_HIT_ERROR; an unknown brand ends in
				// STRIPE_CARD_RETRIEVAL_FAILED.
				String brand = (String) card.get("brand");	
				card.put("brand", getPaymentCardType(brand));
			}
			return response;
		}catch (CardServiceException e) {
			logger.info("ERROR", e.getMessage());
			logger.error("Exception occurred while hitting the retrieveStoredCard", RETRIEVE_CARD_METHOD, e);
			throw new CardServiceException(CardServiceErrorCode.STRIPE_CARD_RETRIEVAL_FAILED, e.getMessage(),e);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /storePaymentCard", RETRIEVE_CARD_METHOD, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(),e);
		}
	}

	/**
	 * Reuses the GET helper with the DELETE method and returns the raw response. Errors map to the
	 * same two codes as retrieveStoredCard.
	 */
	public JSONObject deletePaymentMethod(String paymentMethodId,String merchant,ILogger logger, String transactionId) {
		
		logger.info(CardServiceMessage.DELETE_PAYMENT_METHOD.format(),"deletePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={Merchant}&requestId={requestId}");
		try {
			String paymentMethodUrl = config.getPaymentConfigurationUrl()+"deletePaymentMethod?PaymentMethodType={paymentMethodType}&Merchant={Merchant}&requestId={requestId}";
			HttpHeaders headers = new HttpHeaders();
			headers.add("transactionId", transactionId);
			logger.info(CardServiceMessage.RETRIEVED_MERCHANT_ID.format(merchant),"Merchant");
			JSONObject response = restService.doGetCallWithPayload(paymentMethodUrl, headers, paymentMethodId,merchant,logger,HttpMethod.DELETE);
			return response;
		}catch (CardServiceException e) {
			logger.info("ERROR", e.getMessage());
			logger.error("Exception occurred while hitting the retrieveStoredCard", DELETE_CARD_METHOD, e);
			throw new CardServiceException(CardServiceErrorCode.STRIPE_CARD_RETRIEVAL_FAILED, e.getMessage(),e);
		} catch (Exception e) {
			logger.error("Exception occurred while hitting the /storePaymentCard", DELETE_CARD_METHOD, e);
			throw new CardServiceException(CardServiceErrorCode.ENDPOINT_HIT_ERROR, ErrorMessage.ERROR_ENDPOINT_HIT.format(),e);
		}
	}
	
	
	/**
	 * Runs three dependent remote calls in order: read the payment method, create a payment intent
	 * for its customer, then confirm that intent by id. A null body at any step throws that step's
	 * own code. The payload's Merchant is used directly as the key, with no merchant lookup.
	 */
	public JSONObject authorize(CardServiceRequest cardServiceRequest)
	{
		JSONObject paymentMethodInformation= retrievePaymentMethod((String)cardServiceRequest.getRequestPayload().get("PaymentMethodId"),(String)cardServiceRequest.getRequestPayload().get("Merchant"),cardServiceRequest.getLogger(),cardServiceRequest.getTransactionId());
		if(Objects.isNull(paymentMethodInformation)) {
			throw new CardServiceException(CardServiceErrorCode.RETRIEVE_PAYMENT_METHOD, ErrorMessage.ERROR_FETCH_PM.format(paymentMethodInformation));
		}
		JSONObject paymentIntentCreationResponse=createPaymentIntent(cardServiceRequest,paymentMethodInformation);
		if(Objects.isNull(paymentIntentCreationResponse)) {
			throw new CardServiceException(CardServiceErrorCode.CREATE_PAYMENT_INTENT_ERROR, ErrorMessage.ERROR_CREATING_PI.format(paymentIntentCreationResponse));
		}
		JSONObject paymentIntentConfirationResponse=confirmPaymentIntent(cardServiceRequest,paymentIntentCreationResponse);
		if(Objects.isNull(paymentIntentConfirationResponse)) {
		throw new CardServiceException(CardServiceErrorCode.CONFIRM_PI_ERROR, ErrorMessage.ERROR_CONFIRMING_PI.format(paymentIntentCreationResponse));
		}
		
		return paymentIntentConfirationResponse;
	}
	
	/**
	 * The request is built as a JSON string and parsed back into a Map for doPostCallWithJSON,
	 * which gets null for its second argument.
	 */
	private JSONObject createPaymentIntent(CardServiceRequest cardServiceRequest, JSONObject paymentMethodInformation) {
		String createPaymentIntentURL=config.getPaymentServiceUrl().concat("definePaymentIntent");
		String requestJson=createRequestPayloadForPaymentIntentCreation(cardServiceRequest,(String)paymentMethodInformation.get("Customer")); 
		ResponseEntity<JSONObject> responseEntityOfCreatePaymentIntent =restService.doPostCallWithJSON(createPaymentIntentURL,null,gson.fromJson(requestJson,Map.class),cardServiceRequest.getLogger(),cardServiceRequest.getTransactionId());
		return responseEntityOfCreatePaymentIntent.getBody();
	}

	/**
	 * Depends on the creation response carrying PaymentIntentId; without it a null id is sent.
	 */
	private JSONObject confirmPaymentIntent(CardServiceRequest cardServiceRequest,JSONObject paymentIntentCreationResponse) {
		String createPaymentIntentURL=config.getPaymentServiceUrl().concat("confirmPaymentIntent");
		String requestJson=createRequestPayloadForConfirmPaymentIntent(cardServiceRequest,(String)paymentIntentCreationResponse.get("PaymentIntentId")); 
		ResponseEntity<JSONObject> responseEntityOfCreatePaymentIntent =restService.doPostCallWithJSON(createPaymentIntentURL,null,gson.fromJson(requestJson,Map.class),cardServiceRequest.getLogger(),cardServiceRequest.getTransactionId());
		return responseEntityOfCreatePaymentIntent.getBody();
	}

	/**
	 * amount and currency are cast from the payload, so non-string values throw
	 * ClassCastException. Capture is set false, so the intent only authorizes funds.
	 */
	private String createRequestPayloadForPaymentIntentCreation(CardServiceRequest cardServiceRequest,String customerId) {
		PaymentRequest paymentRequest=new PaymentRequest();
		paymentRequest.setPaymentType("card");
		paymentRequest.setMerchant((String)cardServiceRequest.getRequestPayload().get("Merchant"));
		paymentRequest.setPaymentMethodId((String)cardServiceRequest.getRequestPayload().get("PaymentMethodId"));
		InvoiceDetails invoiceDetails=new InvoiceDetails();
		invoiceDetails.setInvoiceGrossAmount((String)cardServiceRequest.getRequestPayload().get("amount"));
		invoiceDetails.setInvoiceCurrency((String)cardServiceRequest.getRequestPayload().get("currency"));
		paymentRequest.setInvoiceDetails(invoiceDetails);
		paymentRequest.setPaymentIsToBeCaptured(false);
		paymentRequest.setCustomer(customerId);
		return gson.toJson(paymentRequest);
	}
	
	private String createRequestPayloadForConfirmPaymentIntent(CardServiceRequest cardServiceRequest,String paymentIntentId) {
		PaymentRequest paymentRequest=new PaymentRequest();
		paymentRequest.setPaymentIntentId(paymentIntentId);
		paymentRequest.setMerchant((String)cardServiceRequest.getRequestPayload().get("Merchant"));
		paymentRequest.setPaymentType("card");
		return gson.toJson(paymentRequest);
	}

	/**
	 * Checks Merchant and tenantId before the merchant key lookup, then returns only the intent's
	 * status field, or null if the response has none.
	 */
	public String retrievePaymentIntent(String paymentIntentId, ILogger logger, String transactionId, JSONObject readTokenJson) {
		logger.info(CardServiceMessage.RETRIEVE_PAYMENT_INTENT.format(), "retrievePaymentIntent?paymentIntentId={paymentIntentId}&Merchant={Merchant}");
		
		if(readTokenJson.get("Merchant")==null) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_MERCHANT,ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		
		if(readTokenJson.get("tenantId")==null) {
			throw new CardServiceException(CardServiceErrorCode.INVALID_TENANT_ID,ErrorMessage.INVALID_TENANT_ID_MSG.format());
		}
		
		String merchant_secret_key = restService.getMerchantDetails(config.getMerchantUrl(),readTokenJson.get("Merchant").toString(),transactionId,logger,readTokenJson.get("tenantId").toString());
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", transactionId);
		logger.info(CardServiceMessage.RETRIEVED_MERCHANT_ID.format(readTokenJson.get("Merchant").toString()),"Merchant");
		String retrievePaymentIntentURL=config.getPaymentServiceUrl()+"retrievePaymentIntent?paymentIntentId={paymentIntentId}&Merchant={Merchant}";
		JSONObject paymentIntentObject =restService.doGetCall(retrievePaymentIntentURL,headers,paymentIntentId,merchant_secret_key,logger);
		
		return (String) paymentIntentObject.get("status");
	}
	
	/**
	 * Stores a dpa_id to card registration token pair only when both are present and dpa_id is not
	 * yet stored, returning the repository's save result. Any rejected input returns false, and an
	 * existing dpa_id is never overwritten. The lookup runs before the token check, so a missing
	 * token still costs one query.
	 */
	public boolean persistDPASessionId(Map<String, String> persistSessionAPIMap) {		
		try {
			if (Objects.isNull(persistSessionAPIMap.get("dpa_id"))) {
				return false;
			}
			Optional<CardRegistrationDPASessionId> result = repo
					.retrieveCardRegistrationDPASessionId(persistSessionAPIMap.get("dpa_id").toString());
			if (Objects.nonNull(result) && result.isPresent()) {
				return false;
			}
			if (Objects.isNull(persistSessionAPIMap.get("card_registration_token"))) {
				return false;
			}
			CardRegistrationDPASessionId dpaSessionId = new CardRegistrationDPASessionId();
			dpaSessionId.setDpaId(persistSessionAPIMap.get("dpa_id").toString());
			dpaSessionId
					.setCardRegistrationToken(persistSessionAPIMap.get("card_registration_token").toString());
			return repo.saveCardRegistrationDPASessionId(dpaSessionId);
		} catch (DataAccessLayerException e) {
			throw new CardServiceException(CardServiceErrorCode.DB_ERROR, e.getMessage());
		}
	}


	/**
	 * Deletes the record for dpaId and returns true only when it existed; a null id or absent
	 * record returns false. The existence check and the delete are separate repository calls.
	 * Data-access failures become DB_ERROR with the original message.
	 */
	public boolean cleanupDPASessionId(String dpaId) {
		try {
			if (Objects.isNull(dpaId)) {
				return false;
			}
			Optional<CardRegistrationDPASessionId> result = repo.retrieveCardRegistrationDPASessionId(dpaId);
			if (Objects.isNull(result) || !result.isPresent()) {
				return false;
			}
			repo.deleteCardRegistrationDPASessionId(dpaId);
			return true;
		} catch (DataAccessLayerException e) {
			throw new CardServiceException(CardServiceErrorCode.DB_ERROR, e.getMessage());
		}
	}
}
