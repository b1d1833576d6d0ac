/*
 * Authorizes a batch of card payments with Stripe by calling downstream adapter services, whose
 * endpoints come from one comma-separated service URL. handleRequest stores the incoming adapter
 * request on the instance and parses the payload into a list of requests. Each request then goes
 * through mandatory-field checks, merchant validation, payment-method lookup and a bank-debit
 * rejection before it branches. ONLINE sessions go to a payment page service and get back a popup
 * approval URL for 3-D Secure. Other sessions create and confirm a payment intent and get back
 * successful authorization details with a fraud risk rating taken from the charge.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.ApprovalURLType;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ApprovalDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Authorization;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponses;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationThreeDSecureRequestsHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Source;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.SuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.UnsuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.util.BankDebitTypeEnum;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup its own instance, which matters because handleRequest keeps
 * the adapter request in an instance field that every later step reads.
 */
@Service("CardAuthorizationThreeDSecureServiceHandler")
@Scope("prototype")
public class CardAuthorizationThreeDSecureServiceHandler
    extends AbstractExternalPaymentServiceHandler<CardAuthorizationRequest, CardAuthorizationResponse> {

    /**
     * Names reported as the missing or invalid ATTRIBUTE in failure responses; the constructor
     * registers them in parameterMap under the internal keys used by
     * checkMissingMandatoryParameters.
     */
    private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";

    private static final String PARAMETER_AMT_IN_AUTHCURRCY = "AmountInAuthorizationCurrency";

    private static final String PARAMETER_MERCHANT_ACC = "Account";

    private static final String PARAMETER_AUTH_CURRENCY = "AuthorizationCurrency";

    private static final String PARAMETER_CARD = "Card";

    private static final String PARAMETER_SOURCE = "Source";

    /**
     * Shared client for the synchronous POSTs to the payment page service and the payment intent
     * service.
     */
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private Gson gson;

    /**
     * Maps internal lookup keys to reported attribute names, e.g. "Merchant" resolves to "Account"
     * and "amount" to "AmountInAuthorizationCurrency"; "authorizationId" shares the
     * card-by-provider name.
     */
    public CardAuthorizationThreeDSecureServiceHandler() {
        parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
        parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
        parameterMap.put("amount", PARAMETER_AMT_IN_AUTHCURRCY);
        parameterMap.put("currency", PARAMETER_AUTH_CURRENCY);
        parameterMap.put("authorizationId", PARAMETER_PAYMENT_CARD_BY_PSP);
        parameterMap.put(PARAMETER_SOURCE, PARAMETER_SOURCE);
        parameterMap.put(PARAMETER_CARD, PARAMETER_CARD);
    }

    @Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
        throws ApiGatewayException {
        // Must be stored before processing, since the service URL, headers, tenant id and tid used
        // by every step are read from this field.
        this.adapterServiceRequest = adapterServiceRequest;
        // A missing payload yields HTTP 500 with a JSON body {"error": message} and no per-request
        // list.
        if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
            Map<String, String> responseMap = new HashMap<>();
            responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
            return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
        }
        CardAuthorizationThreeDSecureRequestsHolder cardAuthorizationRequests =
            gson.fromJson(adapterServiceRequest.getRequestPayload(), CardAuthorizationThreeDSecureRequestsHolder.class);
        // The parsed holder's list drives the batch; each element is answered independently.
        return processListOfAuthorizationRequests(cardAuthorizationRequests.getListOfAuthorizationRequest());

    }

    private ResponseEntity<String>
        processListOfAuthorizationRequests(List<CardAuthorizationRequest> listOfAuthorizationRequest) {
        CardAuthorizationResponses cardAuthorizationResponses = new CardAuthorizationResponses();
        List<CardAuthorizationResponse> listOfAuthorizationResponse =
            new ArrayList<CardAuthorizationResponse>(listOfAuthorizationRequest.size());
        // Responses are appended in request order, so the response at position i always answers
        // the request at position i and the list sizes match.
        for (int index = 0; index < listOfAuthorizationRequest.size(); index++) {
            CardAuthorizationRequest authorizationRequest = listOfAuthorizationRequest.get(index);
            CardAuthorizationResponse cardAuthorizationResponse = null;
            try {
                cardAuthorizationResponse = processAuthorizationRequest(authorizationRequest);
            } catch (ApiGatewayException ex) {
                ex.printStackTrace();
                cardAuthorizationResponse =
                    createFailureResponse(authorizationRequest, DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
            }
            listOfAuthorizationResponse.add(cardAuthorizationResponse);
        }
        cardAuthorizationResponses.setListOfAuthorizationResponse(listOfAuthorizationResponse);
        return ResponseEntity.ok(gson.toJson(cardAuthorizationResponses));
    }

    /**
     * Runs the checks in a fixed order and returns at the first failure: mandatory fields,
     * merchant, payment method, then bank-debit rejection. Only after all of them pass are
     * defaults filled in and the online or offline path chosen. It can also be called directly,
     * but only after handleRequest has set the adapter request.
     */
    public CardAuthorizationResponse processAuthorizationRequest(CardAuthorizationRequest authorizationRequest) {
        // Check missing mandatory attributes or parameters values
        Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest);
        if (hasError(requestParametersValidationResponse)) {
            return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
        }

        // Validate the merchant first
        Map<String, Object> merchantValidationResponse =
            validateMerchantDetails(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
                authorizationRequest.getSource().getMerchantAccount(), adapterServiceRequest.getTenantId(),
                adapterServiceRequest.getTid());

        // The merchant check above uses the second service URL entry and returns a map whose
        // "secretApiKey" is needed by both the payment-method lookup and intent creation, so it
        // must run first.
        if (hasError(merchantValidationResponse)) {
            return createFailureResponse(authorizationRequest, merchantValidationResponse);
        }

        Map<String, Object> paymentMethodResponse = null;

        try {
            // The fourth service URL entry is queried for the card's payment method, with the
            // lowercase type "card". The configured URL must therefore hold at least five
            // comma-separated entries, because index 4 is used later for the charge lookup.
            paymentMethodResponse =
                retrievePaymentMethodInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[3],
                    authorizationRequest.getSource().getPaytCardByPaytServiceProvider(), "Card".toLowerCase(),
                    (String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid());
        } catch (StripeIOException e) {
            // A Stripe-side error during lookup is turned into a failure response for this request
            // instead of propagating.
            return processStripeIOException(authorizationRequest, e.getStripeErrorInfo());
        }

        // Returns the lookup result itself when it is valid, so paymentMethodResponse keeps its
        // "Customer" value for the defaulting below.
        Map<String, Object> paymentMethodValidationResponse = validatePaymentMethod(paymentMethodResponse);

        if (hasError(paymentMethodValidationResponse)) {
            return createFailureResponse(authorizationRequest, paymentMethodValidationResponse);
        }

        // A request without a payment type defaults to "PC" before it is serialized to the
        // downstream service.
        if (Objects.isNull(authorizationRequest.getSource().getPaymentType())) {
            authorizationRequest.getSource().setPaymentType("PC");
        }

        // A caller-supplied customer id wins; otherwise the customer attached to the payment
        // method is used.
        if (Objects.isNull(authorizationRequest.getStripeCustomerId())) {
            authorizationRequest.setStripeCustomerId((String) paymentMethodResponse.get("Customer"));
        }
        // Only the exact value "ONLINE" takes the redirect path; null or any other value is
        // processed offline.
        if ("ONLINE".equals(authorizationRequest.getDigitalPaymentSessionType())) {
            return processOnlineAuthorizationRequest(authorizationRequest);
        } else {
            return processOfflineAuthorizationRequest(authorizationRequest, merchantValidationResponse);
        }
    }

    /**
     * Passes through an error already in the lookup result first, then reports a bank-debit type;
     * otherwise returns the original map unchanged.
     */
    private Map<String, Object> validatePaymentMethod(final Map<String, Object> paymentMethodInfo) {
        if (hasError(paymentMethodInfo)) {
            return paymentMethodInfo;
        }
        Map<String, Object> paymentTypeStatus = checkPaymentType(paymentMethodInfo);
        if (hasError(paymentTypeStatus)) {
            return paymentTypeStatus;
        }
        return paymentMethodInfo;
    }

    /**
     * Creates and confirms the intent synchronously, then builds the success response, which also
     * performs the fraud lookup.
     */
    private CardAuthorizationResponse processOfflineAuthorizationRequest(CardAuthorizationRequest authorizationRequest,
        final Map<String, Object> merchantValidationResponse) {
        Map<String, Object> paymentInformation = null;
        try {
            paymentInformation = createAndConfirmPI(authorizationRequest, merchantValidationResponse);

            if (hasError(paymentInformation)) {
                return createFailureResponse(authorizationRequest, paymentInformation);
            }

            return createOfflineSuccessResponse(authorizationRequest, paymentInformation);

        } catch (StripeIOException ex) {
            // StripeIOException from createAndConfirmPI carries the parsed Stripe error info used
            // to build the failure.
            return processStripeIOException(authorizationRequest, ex.getStripeErrorInfo());
        }
    }

    /**
     * Delegates the card step to the payment page service and returns an APPROVAL response instead
     * of an authorization result; no merchant key is set on the request in this path.
     */
    private CardAuthorizationResponse processOnlineAuthorizationRequest(CardAuthorizationRequest authorizationRequest) {
        try {
            // Set before serialization so the 3-D Secure requirement is part of the JSON body sent
            // to the payment page service.
            authorizationRequest.setThreedsecure("any");
            HttpEntity<String> httpEntity =
                new HttpEntity<>(gson.toJson(authorizationRequest), adapterServiceRequest.getHttpRequestHeaders());
            // The third service URL entry is the payment page endpoint.
            String paymentPageServiceUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2];

            ResponseEntity<String> authorizeResponseEntity =
                restTemplate.exchange(paymentPageServiceUrl, HttpMethod.POST, httpEntity, String.class);
            String paymentPageResponse = authorizeResponseEntity.getBody();
            // An empty body is treated as an authorization failure because no redirect URL could
            // be produced.
            if (Objects.isNull(paymentPageResponse)) {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format());
            }
            // Parsed as a raw map and read as strings; if either key is missing, the approval URL
            // or session id in the response is null.
            Map<String, String> paymentPageResponseMap = gson.fromJson(paymentPageResponse, Map.class);
            String approvalUrl = paymentPageResponseMap.get("stripeRedirectUrl");
            // The session id is returned as the temporary authorization reference so the approval
            // can later be matched to this session.
            return createOnlineSuccessResponse(authorizationRequest, approvalUrl,
                paymentPageResponseMap.get("sessionId"));
        } catch (HttpStatusCodeException e) {
            // HTTP error statuses from the payment page service are converted by the inherited
            // handler into a response for this request.
            return handleErrorFromPaymentPage(authorizationRequest, e);
        }

    }

    /**
     * Posts the request, including the merchant key, to the first service URL entry and returns
     * its JSON body as a map. Error statuses are unpacked into a StripeIOException or a
     * PaymentProcessingException.
     */
    private Map<String, Object> createAndConfirmPI(CardAuthorizationRequest authorizationRequest,
        Map<String, Object> merchantValidationResponse) {
        try {
            // Stored on the request before serialization; fraudRiskDetermination later reads the
            // same key back through getMerchantSK.
            authorizationRequest.setMerchantSK((String) merchantValidationResponse.get("secretApiKey"));
            HttpEntity<String> httpEntity =
                new HttpEntity<>(gson.toJson(authorizationRequest), adapterServiceRequest.getHttpRequestHeaders());
            ResponseEntity<Map> authorizeResponseEntity = restTemplate.exchange(
                adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0], HttpMethod.POST, httpEntity,
                Map.class);
            Map responseMap = authorizeResponseEntity.getBody();

            if (Objects.isNull(responseMap)) {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(responseMap));
            }
            return responseMap;
        } catch (HttpStatusCodeException e) {
            // The error body is JSON whose "Exception" field is itself a JSON string, so it has to
            // be parsed a second time.
            Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
            Map<String, String> errorExceptionBody = gson.fromJson(errorResponseBody.get("Exception"), Map.class);
            // If the body has no "Exception" object, a generic authorization failure is thrown
            // with the HTTP exception as the cause.
            if (!Objects.isNull(errorExceptionBody)) {
                // Only STRIPE_EXCEPTION errors carry structured Stripe info; their "message" is
                // again a JSON string parsed into a map.
                if ("STRIPE_EXCEPTION".equals(errorExceptionBody.get("error_code"))) {
                    Map<String, Object> stripeExceptionInfo = gson.fromJson(errorExceptionBody.get("message"), Map.class);
                    // "stripeError" is replaced by its parsed map only when it holds valid JSON;
                    // otherwise the plain string is kept.
                    if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
                        stripeExceptionInfo.put("stripeError",
                            gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
                    }
                    throw new StripeIOException(stripeExceptionInfo,
                        ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(errorExceptionBody.get("message")), e);
                } else {
                    // Non-Stripe error codes keep the downstream message text but lose structured
                    // info.
                    throw new PaymentProcessingException(
                        ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(errorExceptionBody.get("message")), e);
                }
            } else {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(), e);
            }
        }
    }

    /**
     * Rejects bank-debit payment methods: if "PaymentMethod" equals any BankDebitTypeEnum name
     * ignoring case, an INVALID_ATTRIBUTE error map is returned; otherwise the map is empty.
     */
    private Map<String, Object> checkPaymentType(Map<String, Object> paymentMethodResult) {
        Map<String, Object> validationResponse = new HashMap<>();

        // Bank debit payment methods are not accepted for card authorization
        if (paymentMethodResult.get("PaymentMethod") != null) {
            for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
                // The loop stops at the first match, and the error names the enum constant, not
                // the raw value sent in.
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
     * Builds a SUCCESS transaction with SUCCESSFUL authorization details taken from the confirmed
     * intent, then adds the charge's fraud rating.
     */
    private CardAuthorizationResponse createOfflineSuccessResponse(CardAuthorizationRequest authorizationRequest,
        Map<String, Object> paymentInformation) {
        CardAuthorizationResponse cardAuthorizationResponse = new CardAuthorizationResponse();

        DigitalPaymentTransaction digitalPaymentTransaction = new DigitalPaymentTransaction();
        digitalPaymentTransaction.setDigitalPaymentTransactionId(authorizationRequest.getDigitalPaymentTransaction());
        authorizationRequest.setDigitalPaymentTransactionObject(digitalPaymentTransaction);

        cardAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(
            authorizationRequest, DigitalPaymentTransactionResultCode.SUCCESS, null));

        // To use a separate object/method for Authorization, we first create an Authorization object and then call the
        // setAuthorziation Method to set the created object while adding it to the response Object.
        Authorization authorization = new Authorization();
        authorization.setAuthorizationResponseType("SUCCESSFUL");
        SuccessfulDetails successfulDetails = new SuccessfulDetails();
        // The provider's authorization reference is the payment intent id returned by the intent
        // service.
        successfulDetails.setAuthorizationByPaytSrvcPrvdr((String) paymentInformation.get("PaymentIntentId"));
        // for Stripe, the authorizationbyacquirer is always empty
        successfulDetails.setAuthorizationByAcquirer("");
        successfulDetails.setAuthorizedAmountInAuthznCrcy(authorizationRequest.getAmountInAuthorizationCurrency());
        successfulDetails.setAuthorizationCurrency(authorizationRequest.getAuthorizationCurrency());
        // The authorization time comes from the intent's creation time, not from the time this
        // response is built.
        successfulDetails.setAuthorizationDateTime(Utilities.getDateTime(paymentInformation.get("payment_intent_creation_datetime")));
        // Expiration is a fixed seven days after authorization; an intent created at 10:00 on the
        // 1st expires at 10:00 on the 8th.
        successfulDetails.setAuthorizationExpirationDateTme(
            Utilities.addTimeToExistingDate(successfulDetails.getAuthorizationDateTime(), 7, ChronoUnit.DAYS));
        authorization.setSuccessfulDetails(successfulDetails);

        // Makes one more remote call, for the charge, after the successful details are set; it
        // only adds the fraud rating to the same authorization.
        fraudRiskDetermination(authorizationRequest, paymentInformation, authorization);

        cardAuthorizationResponse.setAuthorization(authorization);
        return cardAuthorizationResponse;
    }

    /**
     * The transaction result is SUCCESS even though the card is not yet authorized; the APPROVAL
     * type tells the caller to complete 3-D Secure at the URL.
     */
    private CardAuthorizationResponse createOnlineSuccessResponse(CardAuthorizationRequest authorizationRequest,
        String approvalUrl, String sessionId) {
        CardAuthorizationResponse cardAuthorizationResponse = new CardAuthorizationResponse();

        DigitalPaymentTransaction digitalPaymentTransaction = new DigitalPaymentTransaction();
        digitalPaymentTransaction.setDigitalPaymentTransactionId(authorizationRequest.getDigitalPaymentTransaction());
        authorizationRequest.setDigitalPaymentTransactionObject(digitalPaymentTransaction);

        cardAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(
            authorizationRequest, DigitalPaymentTransactionResultCode.SUCCESS, null));

        // To use a separate object/method for Authorization, we first create an Authorization object and then call the
        // setAuthorziation Method to set the created object while adding it to the response Object.
        Authorization authorization = new Authorization();
        authorization.setAuthorizationResponseType("APPROVAL");
        ApprovalDetails approvalDetails = new ApprovalDetails();
        approvalDetails.setApprovalUrl(approvalUrl);
        // The approval URL is always flagged as a popup.
        approvalDetails.setApprovalUrlType(ApprovalURLType.POPUP.toString());
        approvalDetails.setTempAuthReference(sessionId);
        authorization.setApprovalDetails(approvalDetails);
        cardAuthorizationResponse.setAuthorization(authorization);
        return cardAuthorizationResponse;
    }

    /**
     * A null result code defaults to FAIL and a null error id to INTERNAL_ERROR. Every failure
     * carries the transaction id, the error message and the missing attribute in its transaction
     * object.
     */
    @Override
    protected CardAuthorizationResponse createFailureResponse(CardAuthorizationRequest authorizationRequest,
        DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
        A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
        String requestByPaytSrvcPrvdr) {
        if (Objects.isNull(digitalPaymentTransactionResultCode)) {
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
        }
        if (Objects.isNull(a2cErrorId)) {
            a2cErrorId = A2CErrorId.INTERNAL_ERROR;
        }
        CardAuthorizationResponse failCardAuthResponse = new CardAuthorizationResponse();

        DigitalPaymentTransaction digitalPaymentTransaction = new DigitalPaymentTransaction();
        digitalPaymentTransaction.setDigitalPaymentTransactionId(authorizationRequest.getDigitalPaymentTransaction());
        authorizationRequest.setDigitalPaymentTransactionObject(digitalPaymentTransaction);
        failCardAuthResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(authorizationRequest,
            digitalPaymentTransactionResultCode, errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));

        // With result code SUCCESS, the call itself succeeded but the card was declined, so
        // UNSUCCESSFUL authorization details are added; FAIL responses carry no authorization
        // object.
        if (digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
            failCardAuthResponse.setAuthorization(createAuthorizationObject(paymenProcessingStatus));
        }

        return failCardAuthResponse;
    }

    /**
     * Copies the decline code and description from the processing status into UNSUCCESSFUL
     * details.
     */
    private Authorization createAuthorizationObject(DPAPaymentProcessingStatus dpaPaymentProcessingStatus) {
        Authorization authorization = new Authorization();
        authorization.setAuthorizationResponseType("UNSUCCESSFUL");
        UnsuccessfulDetails unsuccessfulDetails = new UnsuccessfulDetails();
        unsuccessfulDetails.setAuthorizationFailureReasonCode(dpaPaymentProcessingStatus.getAuthorizationFailureCode());
        unsuccessfulDetails.setStatusDescription(dpaPaymentProcessingStatus.getDescription());
        authorization.setUnsuccessfulDetails(unsuccessfulDetails);
        return authorization;
    }

    /**
     * This Method should perform a check on the mandatory parameters specified in a Card Authorization Request. It
     * returns a Map<String,Object> describing the first missing parameter, or an empty map if none is missing.
     *
     * @param authorizationRequest This is a Card Authorization Request where the mandatory parameters value are passed
     *            to the function
     *
     * @return Map<String,Object> describing the missing parameter, empty if all are present
     */
    protected Map<String, Object>
        checkMissingMandatoryParameters(CardAuthorizationRequest authorizationRequest) {

        Map<String, Object> validationResponse = new HashMap<>();

        Source source = authorizationRequest.getSource();

        String missingAttr = null;

        // Fields are checked in this order, and only the first missing one is reported; e.g. with
        // the merchant present but no card, ATTRIBUTE is "PaytCardByPaytServiceProvider" even if
        // the amount is also missing.
        if (Objects.isNull(source.getMerchantAccount())) {
            missingAttr = parameterMap.get("Merchant");

        } else if (Objects.isNull(source.getPaytCardByPaytServiceProvider())) {
            missingAttr = parameterMap.get(PARAMETER_PAYMENT_CARD_BY_PSP);

        } else if (Objects.isNull(authorizationRequest.getAmountInAuthorizationCurrency())) {
            missingAttr = parameterMap.get("amount");

        } else if (Objects.isNull(authorizationRequest.getAuthorizationCurrency())) {
            missingAttr = parameterMap.get("currency");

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
     * Looks up the charge through the fifth service URL entry, using the intent's "ChargeId" and
     * the merchant key set in createAndConfirmPI, and maps Stripe's risk level onto the
     * authorization.
     */
    protected void fraudRiskDetermination(CardAuthorizationRequest authorizationRequest,
        Map<String, Object> paymentInformation, Authorization authorization) {
        Map<String, Object> chargeInformationMap =
            retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[4],
                (String) paymentInformation.get("ChargeId"), authorizationRequest.getMerchantSK(),
                adapterServiceRequest.getTid());

        // An absent risk level, or any value not listed below, leaves the fraud risk unset.
        if (chargeInformationMap.get("riskLevel") != null) {

            // The mapping is normal to NONE, elevated to ELEVATED, highest to SEVERE,
            // not_assessed_risk_level to NOT_DETERMINED and unknown to ERRONEOUS.
            if (chargeInformationMap.get("riskLevel").equals("normal")) {
                authorization.setDigitalPaymentFraudRisk("NONE");
            } else if (chargeInformationMap.get("riskLevel").equals("elevated")) {
                authorization.setDigitalPaymentFraudRisk("ELEVATED");
            } else if (chargeInformationMap.get("riskLevel").equals("highest")) {
                authorization.setDigitalPaymentFraudRisk("SEVERE");
            } else if (chargeInformationMap.get("riskLevel").equals("not_assessed_risk_level")) {
                authorization.setDigitalPaymentFraudRisk("NOT_DETERMINED");
            } else if (chargeInformationMap.get("riskLevel").equals("unknown")) {
                authorization.setDigitalPaymentFraudRisk("ERRONEOUS");
            }
        }

    }

}
