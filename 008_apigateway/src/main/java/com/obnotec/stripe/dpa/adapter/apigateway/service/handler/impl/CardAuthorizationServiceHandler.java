/*
 * Authorizes card payments through Stripe for a batch of requests, asking for no capture.
 * handleRequest parses the JSON payload into a list of card authorization requests, runs
 * processAuthorizationRequest on each in order, and returns all responses in one HTTP 200 body.
 * Each request passes, until a step fails, through mandatory-field, session-type and merchant
 * checks, an optional pre-authorization step that fills in or raises amount and currency, then
 * payment-method lookup, payment-intent creation and confirmation, and payment-intent retrieval.
 * The service URL in the request's service info is a comma-separated list whose entries 1 to 4 are
 * the merchant, payment-method, payment-intent and authorize endpoints. The bean is
 * prototype-scoped and keeps the current adapter request and the amount as received in instance
 * fields that later steps read.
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentType;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Authorization;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequestsHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequestsHolder.CardAuthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponses;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Source;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.util.BankDebitTypeEnum;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Constants;
import com.obnotec.stripe.dpa.util.MinimumCurrencyValidationEnum;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Handles Digital Payment Card Authorization Service.
 */

@Service("CardAuthorizationServiceHandler")
@Scope("prototype") 
public class CardAuthorizationServiceHandler extends AbstractExternalPaymentServiceHandler<CardAuthorizationRequest, CardAuthorizationResponse> {
    /**
     * Constants for holding the particular service related parameters
     */
    private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";
    private static final String PARAMETER_AMT_IN_AUTHCURRCY = "AmountInAuthorizationCurrency";
    private static final String PARAMETER_MERCHANT_ACC = "Account";
    private static final String PARAMETER_AUTH_CURRENCY = "AuthorizationCurrency";
    private static final String PARAMETER_CARD = "Card";
    private static final String PARAMETER_SOURCE = "Source";
 
    /**
     * Method name passed with the success log entry written by processAuthorizationRequest.
     */
    private static final String METHOD_PROCESS_AUTHORIZATION_REQ = "processAuthorizationRequest()";
    /**
     * Amount of the request being processed, as received and before any pre-authorization change;
     * createAuthorizationObject reads it so that a negative original amount is reported instead of
     * the raised one. processAuthorizationRequest resets it to null at the start of every call.
     */
    private BigDecimal amount;
    /**
     * Used to POST the payment request to the authorize endpoint in createAndConfirmPI.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Parses the incoming payload and nested error bodies, and serializes every response body.
     */
    @Autowired
    private Gson gson;

    /**
     * 
     * contructor to set the Mandatory parameters
     */
    public CardAuthorizationServiceHandler() {
	// Initializing Parameter Map for Mandatory Parameters
	parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
	// The inherited parameterMap maps the lookup keys used in checkMissingMandatoryParameters to
	// the attribute names reported when a field is missing; for example, a null merchant is
	// reported as Account.
	parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
	parameterMap.put("amount", PARAMETER_AMT_IN_AUTHCURRCY);
	parameterMap.put("currency", PARAMETER_AUTH_CURRENCY);
	parameterMap.put("authorizationId", PARAMETER_PAYMENT_CARD_BY_PSP);
	parameterMap.put("Source", PARAMETER_SOURCE);
	parameterMap.put("Card", PARAMETER_CARD);

    }

    /**
     * The adapter request is stored in the inherited field first, because
     * processAuthorizationRequest and its helpers read the service URLs, tenant id, tid, headers
     * and logger from it. A null payload ends the call with HTTP 500 and a JSON body holding a
     * single error entry; otherwise every contained request is processed.
     */
    @Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
	this.adapterServiceRequest = adapterServiceRequest;
	Map<String, String> responseMap;
	if(Objects.isNull(adapterServiceRequest.getRequestPayload())) {
	    responseMap = new HashMap<String, String>();
	    responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
	    return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
	}
	CardAuthorizationRequestsHolder cardAuthorizationRequests = gson.fromJson(adapterServiceRequest.getRequestPayload(),
		CardAuthorizationRequestsHolder.class);
	
	return processListOfAuthorizationRequests(cardAuthorizationRequests.getListOfAuthorizationRequest());
	
    }

    /**
     * This methods processes each of the authorization request Payload in
     * CardAuthorization object
     * 
     * @param listOfAuthorizationRequest
     * @return the ResponseEntity.
     */
    private ResponseEntity<String> processListOfAuthorizationRequests(
	    List<CardAuthorizationRequest> listOfAuthorizationRequest) {
	// Builds one response per request, in the same order as the input list. An ApiGatewayException
	// from one request becomes a FAIL response carrying the exception message, so the remaining
	// requests still run. The result is HTTP 200 even when every entry failed.
	CardAuthorizationResponses cardAuthorizationResponses = new CardAuthorizationResponses();
	List<CardAuthorizationResponse> listOfAuthorizationResponse = new ArrayList<>(listOfAuthorizationRequest.size());
	for (int index = 0; index < listOfAuthorizationRequest.size(); index++) {
	    CardAuthorizationRequest authorizationRequest = listOfAuthorizationRequest.get(index);
	    CardAuthorizationResponse cardAuthorizationResponse = null;
	    try {
		cardAuthorizationResponse = processAuthorizationRequest(authorizationRequest);
	    } catch (ApiGatewayException ex) {
		ex.printStackTrace();
		cardAuthorizationResponse = createFailureResponse(authorizationRequest,
			DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
	    }
	    listOfAuthorizationResponse.add(cardAuthorizationResponse);
	}
	cardAuthorizationResponses.setListOfAuthorizationResponse(listOfAuthorizationResponse);
	return ResponseEntity.ok(gson.toJson(cardAuthorizationResponses));
    }

    /**
     * processes the request payload and creates the response payload
     * 
     * @param authorizationRequest
     * @return CardAuthorizationResponse response payload
     */
    public CardAuthorizationResponse processAuthorizationRequest(CardAuthorizationRequest authorizationRequest) {
	// Validation failures come back from the helpers as error maps and are turned into failure
	// responses in order. The merchant validation result is kept because it supplies the secret
	// API key and, during pre-authorization, the merchant's currency.
	boolean preAuthorizationRequestCheck = authorizationRequest.isPreauthorizationIsRequested();
	Map<String, Object> requestParametersValidationResponse;
	// Reset so that an amount left over from the previous request in the batch is never reported
	// for this one. A negative amount, for example -5, switches on the pre-authorization path even
	// when the request did not ask for it. That path relaxes the first amount and currency check
	// and later raises the amount to the currency minimum.
	amount = null;
	if (!Objects.isNull(authorizationRequest.getAmountInAuthorizationCurrency())) {
	    amount = new BigDecimal(authorizationRequest.getAmountInAuthorizationCurrency().toString());
	    if (amount.compareTo(BigDecimal.ZERO) < 0) {
		preAuthorizationRequestCheck = true;
	    }
	}
	// With pre-authorization the amount and currency checks are skipped here, because the update
	// below may still fill them in.
	requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest,
		preAuthorizationRequestCheck);
	if (hasError(requestParametersValidationResponse)) {
	    return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
	}
	// Only the session type OFFLINE continues past this point.
	Map<String, Object> digitalPaymentSessionTypeValidationResponse = validateDigitalPaymentSessionType(
		authorizationRequest);
	if (hasError(digitalPaymentSessionTypeValidationResponse)) {
	    return createFailureResponse(authorizationRequest, digitalPaymentSessionTypeValidationResponse);
	}
	// Entry 1 of the comma-separated service URL is the merchant validation endpoint, called with
	// the source merchant account, tenant id and tid.
	Map<String, Object> merchantValidationResponse = validateMerchantDetails(
		adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
		authorizationRequest.getSource().getMerchant().getAccount(), adapterServiceRequest.getTenantId(),
		adapterServiceRequest.getTid());
	if (hasError(merchantValidationResponse)) {
	    return createFailureResponse(authorizationRequest, merchantValidationResponse);
	}

	// The pre-authorization update changes the request object itself, so the re-check below, with
	// the flag cleared, enforces amount and currency on the updated values. For example, a request
	// with a currency but no amount is left unchanged by the update and reaches that re-check
	// still without an amount.
	if (preAuthorizationRequestCheck) {
	    Map<String, Object> requestUpdationForPreAuthorizationResponse = requestUpdationForPreAuthorization(
		    authorizationRequest, merchantValidationResponse);
	    if (hasError(requestUpdationForPreAuthorizationResponse)) {
		return createFailureResponse(authorizationRequest, requestUpdationForPreAuthorizationResponse);
	    }
	    // after setting the new minimum value again validating the
	    // authorizationCurrency and AmountInAuthorizationCurrency
	    preAuthorizationRequestCheck = false;
	    requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest,
		    preAuthorizationRequestCheck);
	    if (hasError(requestParametersValidationResponse)) {
		return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
	    }
	}

	Map<String, Object> paymentInformation = null;
	Map<String, Object> paymentIntentInformation = null;
	// StripeIOException is the only exception handled here. createAndConfirmPI raises it when the
	// backend reports a Stripe error, and processStripeIOException turns the parsed error map into
	// a response. Other exceptions leave this method.
	try {
	    paymentInformation = createAndConfirmPI(authorizationRequest, merchantValidationResponse);
	    if (hasError(paymentInformation)) {
		return createFailureResponse(authorizationRequest, paymentInformation);
	    }

	    // The intent is fetched again by the PaymentIntentId returned by creation; the fetched
	    // data supplies the risk level used in the success response.
	    paymentIntentInformation = retrievePaymentIntent(paymentInformation, merchantValidationResponse);
	    if (hasError(paymentIntentInformation)) {
		return createFailureResponse(authorizationRequest, paymentIntentInformation);
	    }
	} catch (StripeIOException ex) {
	    return processStripeIOException(authorizationRequest, ex.getStripeErrorInfo());
	}
	// The logged status is the one returned by creation, not by the later retrieval.
	adapterServiceRequest.getLogger().info(
		ApiGwMessages.SUCCESS_AUTHORIZATION.format(
			authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
			authorizationRequest.getAuthorizationId(), paymentInformation.get("status")),
		METHOD_PROCESS_AUTHORIZATION_REQ);

	return createSuccessResponse(authorizationRequest, paymentInformation, paymentIntentInformation);
    }

    /**
     * If AuthorizationCurrency and AmountInAuthorizationCurrency are both missing,
     * sets the merchant currency and its minimum amount; if both are present,
     * raises AmountInAuthorizationCurrency to the minimum value of the
     * AuthorizationCurrency
     * 
     * @param authorizationRequest
     * @param merchantValidationResponse
     */
    private Map<String, Object> requestUpdationForPreAuthorization(
	    CardAuthorizationRequest authorizationRequest, Map<String, Object> merchantValidationResponse) {

	// Works on the request itself in two stages. If both currency and amount are missing, the
	// merchant's currency is upper-cased and set, and if that currency has a
	// MinimumCurrencyValidationEnum entry, its minimum amount is set too. Then, if both are
	// present and the currency has a minimum, an amount below that minimum is replaced by it. A
	// request with only one of the two, or with a currency that has no minimum entry, is left as
	// it was. The returned map is null on every path.
	Map<String, Object> requestUpdationForPreAuthorizationResponse = null;
	if (Objects.isNull(authorizationRequest.getAuthorizationCurrency())
		&& Objects.isNull(authorizationRequest.getAmountInAuthorizationCurrency())) {
	    authorizationRequest.setAuthorizationCurrency(merchantValidationResponse.get("currency").toString().toUpperCase());
	    Optional<MinimumCurrencyValidationEnum> merchantMinimumCurrency = MinimumCurrencyValidationEnum
		    .getMinimumCurrency(authorizationRequest.getAuthorizationCurrency());
	    if (merchantMinimumCurrency.isPresent()) {
		authorizationRequest.setAmountInAuthorizationCurrency(merchantMinimumCurrency.get().getMinimumAmount().toString());
	    }
	}
	if (!Objects.isNull(authorizationRequest.getAuthorizationCurrency())
		&& !Objects.isNull(authorizationRequest.getAmountInAuthorizationCurrency())) {
	    // amount is not null then we should validate with the minimum
	    // currency limits based on AuthorizationCurrency
	    Optional<MinimumCurrencyValidationEnum> optionalOfMinimumCurrencyValidationEnum = MinimumCurrencyValidationEnum
		    .getMinimumCurrency(authorizationRequest.getAuthorizationCurrency());
	    if (optionalOfMinimumCurrencyValidationEnum.isPresent()) {
		MinimumCurrencyValidationEnum currency = MinimumCurrencyValidationEnum
			.getMinimumCurrency(authorizationRequest.getAuthorizationCurrency()).get();
		BigDecimal amount = new BigDecimal(authorizationRequest.getAmountInAuthorizationCurrency().toString());
		// A compareTo result of -1 means strictly below, so an amount equal to the minimum is
		// kept. This local variable shadows the amount field, which keeps the value as received.
		if (amount.compareTo(currency.getMinimumAmount()) == -1) {
		    authorizationRequest.setAmountInAuthorizationCurrency(currency.getMinimumAmount().toString());
		}
	    }
	}
	return requestUpdationForPreAuthorizationResponse;
    }

    /**
     * Retrieve the Payment Intent Information from Stripe
     * 
     * @param paymentInformation       payment Information
     * @param merchantValidationRespnse
     * @return paymentIntent Information
     */
    private Map<String, Object> retrievePaymentIntent(Map<String, Object> paymentInformation, Map<String, Object> merchantValidationRespnse) {
	// Entry 3 of the service URL is the payment-intent lookup, called with the id from the
	// creation result and the merchant's secret API key. A null result throws
	// PaymentProcessingException instead of returning an error map.
	Map<String, Object> paymentIntentResult = retrievePaymentInformation(
		adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[3],
		(String) paymentInformation.get("PaymentIntentId"), (String) merchantValidationRespnse.get("secretApiKey"), adapterServiceRequest.getTid());
	Map responseMap;
	if (Objects.isNull(responseMap = (Map) paymentIntentResult)) {
	    throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_AUTHORIZATION_INFORMATION.format(responseMap));
	}
	return responseMap;
    }

    /**
     * Create the Payment Intent Information from Stripe, then Confirms immediately
     * 
     * @param cardAuthorizationRequest
     * @param merchantValidationRespnse
     * @return paymentIntent Information
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Map<String, Object> createAndConfirmPI(CardAuthorizationRequest cardAuthorizationRequest,
	    Map<String, Object> merchantValidationRespnse) {
	// Looks up the payment method first (entry 2 of the service URL, type card) and stops with an
	// error map if it is a bank-debit type. It then builds the payment request and POSTs it to
	// entry 4 with the incoming request's headers. The HttpStatusCodeException handler covers both
	// remote calls inside the try. The method returns either an error map or the backend's
	// response map.
	ResponseEntity<Map> authorizeResponseEntity;
	PaymentRequest paymentRequest;
	Map responseMap;
	try {
	    Map<String, Object> paymentMethodResult = retrievePaymentMethodInformation(
		    adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2],
		    cardAuthorizationRequest.getSource().getCard().getPaymentCardByPaymentServiceProvider(),
		    PARAMETER_CARD.toLowerCase(), (String) merchantValidationRespnse.get("secretApiKey"),
		    adapterServiceRequest.getTid());
	    Map<String, Object> paymentTypeStatus = checkPaymentType(paymentMethodResult);
	    if (hasError(paymentTypeStatus)) {
		return paymentTypeStatus;
	    }
	    paymentRequest = createPaymentRequest(cardAuthorizationRequest, merchantValidationRespnse);
	    // A customer linked to the payment method is copied onto the payment request.
	    if (paymentMethodResult.get("Customer") != null) {
		paymentRequest.setCustomer(paymentMethodResult.get("Customer").toString());
	    }
	    // Moto is set to true whenever the card's threeDSecureUsage map holds any non-null value
	    // under Constants.SUPPORTED; an absent or null entry leaves moto unset.
	    if (paymentMethodResult.get(PARAMETER_CARD.toLowerCase()) != null) {
		Map<String, Object> cardobject = (Map<String, Object>) paymentMethodResult
			.get(PARAMETER_CARD.toLowerCase());
		Map<String, Object> threedsecurePMap = (Map<String, Object>) cardobject.get("threeDSecureUsage");
		if (!Objects.isNull(threedsecurePMap.get(Constants.SUPPORTED))) {
		    paymentRequest.setMoto("true");
		}
	    }
	    HttpEntity<String> httpEntity = new HttpEntity<String>(gson.toJson(paymentRequest),
		    adapterServiceRequest.getHttpRequestHeaders());
	    authorizeResponseEntity = restTemplate.exchange(
		    adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[4], HttpMethod.POST, httpEntity,
		    Map.class);
	    // A response without a body is treated as a failure, just like an error status.
	    if (Objects.isNull(responseMap = (Map) authorizeResponseEntity.getBody())) {
		throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(responseMap));
	    }
	} catch (HttpStatusCodeException e) {
	    // Error bodies are JSON. For error_code STRIPE_EXCEPTION the message field is itself a
	    // JSON string, and inside it stripeError is one more JSON string, so both levels are
	    // parsed and stripeError is replaced by its map before StripeIOException carries the
	    // result up. Any other error code uses the message text, and a body that parses to null,
	    // such as an empty one, gives a generic failure.
	    Map<String, Object> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
	    if (!Objects.isNull(errorResponseBody)) {
		if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
		    Map<String, Object> stripeExceptionInfo = gson.fromJson((String) errorResponseBody.get("message"),
			    Map.class);
		    stripeExceptionInfo.put("stripeError",
			    gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
		    throw new StripeIOException(stripeExceptionInfo, e.getMessage(), e);
		} else {
		    throw new PaymentProcessingException(
			    ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(errorResponseBody.get("message")), e);
		}
	    }
	    throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(), e);
	}
	return responseMap;
    }

    /**
     * Compares the payment method type with every BankDebitTypeEnum name, ignoring case, and on
     * the first match returns an error map naming the PaymentMethod attribute. No match, or no
     * PaymentMethod entry, yields an empty map rather than null.
     */
    private Map<String, Object> checkPaymentType(Map<String, Object> paymentMethodResult) {
	Map<String, Object> validationResponse = new HashMap<>();
	if (paymentMethodResult.get("PaymentMethod") != null) {
	    for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
		if (paymentMethodResult.get("PaymentMethod").toString().equalsIgnoreCase(pmType.name())) {
		    validationResponse.put("ATTRIBUTE", "PaymentMethod");
		    validationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
		    validationResponse.put("error", ErrorMessages.INVALID_PAYMET_TYPE.format(pmType.name()));
		    return validationResponse;
		}
	    }
	}
	return validationResponse;
    }

    /**
     * Create PaymentRequest for Authorization
     * 
     * @param cardAuthorizationRequest
     * @param merchantValidationRespnse
     * @return PaymentRequest for the authorization
     */
    private PaymentRequest createPaymentRequest(
	    CardAuthorizationRequest cardAuthorizationRequest, Map<String, Object> merchantValidationRespnse) {
	// The merchant field carries the secret API key from merchant validation, and the card's
	// provider id doubles as the payment method id.
	PaymentRequest paymentRequest = new PaymentRequest();
	paymentRequest.setPaymentType(PaymentType.CARD.getStripePaymentType());
	paymentRequest.setMerchant((String) merchantValidationRespnse.get("secretApiKey"));
	paymentRequest.setPaymentMethodId(
		cardAuthorizationRequest.getSource().getCard().getPaymentCardByPaymentServiceProvider());
	paymentRequest.setAmount(cardAuthorizationRequest.getAmountInAuthorizationCurrency());
	paymentRequest.setCurrency(cardAuthorizationRequest.getAuthorizationCurrency());
	// Authorization only: the request asks for no capture.
	paymentRequest.setPaymentIsToBeCaptured(false);
	// Invoice amount and currency repeat the authorization values, so after pre-authorization they
	// carry the raised amount.
	Map<String, String> invoiceDetails = new HashMap<>();
	invoiceDetails.put("InvoiceGrossAmount",
		cardAuthorizationRequest.getAmountInAuthorizationCurrency());
	invoiceDetails.put("InvoiceCurrency", cardAuthorizationRequest.getAuthorizationCurrency());
	paymentRequest.setInvoiceDetails(invoiceDetails);
	return paymentRequest;
    }

    /**
     * creates the success response payload for the authorization
     * 
     * @param authorizationRequest
     * @param paymentResponse
     * @param paymentIntentInformation
     */
    private CardAuthorizationResponse createSuccessResponse(CardAuthorizationRequest authorizationRequest,
	    Map<String, Object> paymentResponse, Map<String, Object> paymentIntentInformation) {
	// paymentResponse is the creation result and supplies the provider's intent id and creation
	// time; paymentIntentInformation is the retrieval result and supplies only the risk level.
	CardAuthorizationResponse cardAuthorizationResponse = new CardAuthorizationResponse();
	cardAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(
		authorizationRequest, DigitalPaymentTransactionResultCode.SUCCESS, null));
	Authorization authorization = createAuthorizationObject(authorizationRequest,
		DPAPaymentProcessingStatus.SUCCESS, DPAPaymentProcessingStatus.SUCCESS.getDescription());
	authorization.setAuthorizationByPaytSrvcPrvdr((String) paymentResponse.get("PaymentIntentId"));
	authorization.setAuthorizationDateTime(Utilities.getDateTime(paymentResponse.get("payment_intent_creation_datetime")));
	// Expiry is always seven days after the creation time; for example, a creation at 10:00 on day
	// 1 expires at 10:00 on day 8.
	authorization.setAuthorizationExpirationDateTme(
		Utilities.addTimeToExistingDate(authorization.getAuthorizationDateTime(), 7, ChronoUnit.DAYS));
	// Risk levels map as follows: normal to NONE, elevated to ELEVATED, highest to SEVERE,
	// not_assessed_risk_level to NOT_DETERMINED and unknown to ERRONEOUS. Any other value leaves
	// the fraud risk unset.
	if (paymentIntentInformation.get("riskLevel") != null) {
	    if (paymentIntentInformation.get("riskLevel").equals("normal")) {
		authorization.setDigitalPaymentFraudRisk("NONE");
	    } else if (paymentIntentInformation.get("riskLevel").equals("elevated")) {
		authorization.setDigitalPaymentFraudRisk("ELEVATED");
	    } else if (paymentIntentInformation.get("riskLevel").equals("highest")) {
		authorization.setDigitalPaymentFraudRisk("SEVERE");
	    } else if (paymentIntentInformation.get("riskLevel").equals("not_assessed_risk_level")) {
		authorization.setDigitalPaymentFraudRisk("NOT_DETERMINED");
	    } else if (paymentIntentInformation.get("riskLevel").equals("unknown")) {
		authorization.setDigitalPaymentFraudRisk("ERRONEOUS");
	    }
	}
	cardAuthorizationResponse.setAuthorization(authorization);
	return cardAuthorizationResponse;
    }

    /**
     * creates Authorization object based on details
     * 
     * @param authorizationRequest
     * @param dpaPaymentProcessingStatus
     * @param message
     * @return authorization result
     */
    private Authorization createAuthorizationObject(CardAuthorizationRequest authorizationRequest,
	    DPAPaymentProcessingStatus dpaPaymentProcessingStatus, String message) {
	// The customer account number is placed in the acquirer authorization field.
	Authorization authorization = new Authorization();
	authorization.setAuthorizationByAcquirer(authorizationRequest.getCustomerAccountNumber());
	authorization.setAuthorizationCurrency(authorizationRequest.getAuthorizationCurrency());
	// When the amount as received was negative, for example -5, that value is reported even though
	// pre-authorization raised the request's amount to the currency minimum. Otherwise the
	// request's current amount is reported, which may itself be a raised value.
	if (!Objects.isNull(amount) && amount.compareTo(BigDecimal.ZERO) < 0) {
	    authorization.setAuthorizedAmountInAuthznCrcy(String.valueOf(amount));
	} else {
	    authorization.setAuthorizedAmountInAuthznCrcy(authorizationRequest.getAmountInAuthorizationCurrency());
	}
	authorization.setDetailedAuthorizationStatus(dpaPaymentProcessingStatus.getId());
	authorization.setAuthorizationStatusName(message);

	return authorization;
    }

    /**
     * creates failure response for tranaction fail or if error occurs
     * 
     * @param authorizationRequest
     * @return CardAuthorizationResponse for the error
     */
    @Override
    protected CardAuthorizationResponse createFailureResponse(CardAuthorizationRequest authorizationRequest,
	    DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
	    A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
	    String requestByPaytSrvcPrvdr) {
	// A null result code defaults to FAIL, and a null error id defaults to INTERNAL_ERROR. Only a
	// SUCCESS result code gets a filled Authorization; every other code gets an empty one, so no
	// amount or status is reported for failures.
	if (Objects.isNull(digitalPaymentTransactionResultCode)) {
	    digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
	}
	if (Objects.isNull(a2cErrorId)) {
	    a2cErrorId = A2CErrorId.INTERNAL_ERROR;
	}
	CardAuthorizationResponse failCardAuthResponse = new CardAuthorizationResponse();
	failCardAuthResponse.setDigitalPaymentTransactionObject(
		createDigitalPaymentResponseObject(authorizationRequest, digitalPaymentTransactionResultCode,
			errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));

	// update if the transaction status is not success
	if (!digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
	    failCardAuthResponse.setAuthorization(new Authorization());
	} else {
	    failCardAuthResponse
		    .setAuthorization(createAuthorizationObject(authorizationRequest, paymenProcessingStatus, errorMessage));
	}

	return failCardAuthResponse;
    }

    /**
     * Checking for Missing mandatory parameters
     * 
     * @param iPaymentRequest mandatory parameters for all the service calls
     *                        Amount, Currency, Merchant, Source, Card...
     * @param preAuthorizationRequestCheck skips the Amount and Currency checks
     * @return Validation Response
     */
    protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest,
	    boolean preAuthorizationRequestCheck) {
	// Checks in the fixed order amount, currency, merchant, source, card and card provider id, and
	// reports only the first missing one, under the name taken from parameterMap; for example, a
	// source without a card gives Card. The request is cast to CardAuthorizationRequest to reach
	// its source. An empty map means nothing is missing.
	Map<String, Object> validationResponse = new HashMap<>();
	String missingAttr = null;
	Source source = ((CardAuthorizationRequest) iPaymentRequest).getSource();
	if (Objects.isNull(iPaymentRequest.getAmount()) && !preAuthorizationRequestCheck) {
	    missingAttr = parameterMap.get("amount");
	} else if (Objects.isNull(iPaymentRequest.getCurrency()) && !preAuthorizationRequestCheck) {
	    missingAttr = parameterMap.get("currency");
	} else if (Objects.isNull(iPaymentRequest.getMerchant())) {
	    missingAttr = parameterMap.get("Merchant");
	} else if (Objects.isNull(source)) {
	    missingAttr = parameterMap.get(PARAMETER_SOURCE);
	} else if (Objects.isNull(source.getCard())) {
	    missingAttr = parameterMap.get(PARAMETER_CARD);
	} else if (Objects.isNull(source.getCard().getPaymentCardByPaymentServiceProvider())) {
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

    /**
     * This method being used for validating Digital Payment Session Type is offline
     * in all the services
     * 
     * @param authorizationRequest
     * @return validationResponseMap
     */
    private Map<String, Object> validateDigitalPaymentSessionType(CardAuthorizationRequest authorizationRequest) {
	// The comparison is exact and case-sensitive, so lower-case offline and a null session type
	// both fail. The method returns null for OFFLINE; otherwise it returns a map with FAIL,
	// INVALID_ATTRIBUTE, the message and the attribute name.
	Map<String, Object> validationResponseMap = null;
	if (!"OFFLINE".equals(authorizationRequest.getDigitalPaymentSessionType())) {
	    validationResponseMap = new HashMap<String, Object>();
	    validationResponseMap.put("DIGITAL_PAYMENT_TRANS_CODE", DigitalPaymentTransactionResultCode.FAIL);
	    validationResponseMap.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
	    validationResponseMap.put("error", ErrorMessages.DIGITAL_PAYMENT_SESSION_TYPE_NOT_SUPPORTED
		    .format(authorizationRequest.getDigitalPaymentSessionType()));
	    validationResponseMap.put("ATTRIBUTE", "DigitalPaymentSessionType");
	}
	return validationResponseMap;
    }
}
