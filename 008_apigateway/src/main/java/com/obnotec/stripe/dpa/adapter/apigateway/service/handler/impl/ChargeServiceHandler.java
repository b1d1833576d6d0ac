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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentServiceHandlerFactory;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentType;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Charge;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeRequestHolder.ChargeRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.util.BankDebitTypeEnum;
import com.obnotec.stripe.dpa.adapter.apigateway.util.PaymentCardTypeEnum;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * The Class ChargeServiceHandler.
 */
@Service("ChargeServiceHandler")
@Scope("prototype")
public class ChargeServiceHandler extends AbstractExternalPaymentServiceHandler<ChargeRequestHolder.ChargeRequest, ChargeResponse>
{

    // Private Static Constants
    /** The Constant AMOUNT_PARAMETER. */
    private static final String AMOUNT_PARAMETER = "AmountInPaymentCurrency";

    /** The Constant CURRENCY_PARAMETER. */
    private static final String CURRENCY_PARAMETER = "PaymentCurrency";

    /** The Constant MERCHANT_PARAMETER. */
    private static final String MERCHANT_PARAMETER = "Account";

    /** The Constant AUTHORIZATION_PARAMETER. */
    private static final String AUTHORIZATION_PARAMETER = "AuthorizationByPaytSrvcPrvdr";

    /** The Constant PAYMENT_TYPE_PARAMETER. */
    private static final String PAYMENT_TYPE_PARAMETER = "PaymentType";

    /** The Constant PAYMENT_CARD_BY_PAYMENT_SERVICE_PROVIDER. */
    private static final String PAYMENT_CARD_BY_PAYMENT_SERVICE_PROVIDER = "PaytCardByPaytServiceProvider";

    /** The Constant CHARGE_CREATION_DATETIME. */
    private static final String CHARGE_CREATION_DATETIME = "charge_creation_datetime";

    /** The Constant CHARGE_ID. */
    private static final String CHARGE_ID = "ChargeId";

    // Private Static Final Field(s)
    /** refers to the name of the method being used:processChargeRequest() */
    private static final String METHOD_PROCESS_CHARGE = "processChargeRequest()";

    /** refers to the name of the method being used:sendRequestForCharging() */
    private static final String METHOD_SEND_REQ_FOR_CHARGIND = "sendRequestForCharging()";

    // Private Field(s)
    /** Charge Response Map holding the external service call response */
    private Map<String, Object> chargeResponseMap;

    /**
     * Payment information of the current list item, filled by retrievePaymentInformation;
     * createCharge falls back to its ChargeId list when the charge response has no ChargeId.
     */
    private Map<String, Object> paymentInformation;

    @Autowired
    private Gson gson;
    /** factory providing the payment service handler for invoking various services. */
    @Autowired
    private PaymentServiceHandlerFactory paymentServiceHandlerFactory;

    /**
     * Injected as a lazy proxy, so the target bean is only resolved when it is first called.
     */
    @Autowired
    @Lazy
    private PaymentCardChargesServiceHandler paymentCardChargesServiceHandler;


    /**
     * Instantiates a new charge service handler.
     */
    public ChargeServiceHandler()
    {
        parameterMap.put("amount", AMOUNT_PARAMETER);
        parameterMap.put("currency", CURRENCY_PARAMETER);
        parameterMap.put("Merchant", MERCHANT_PARAMETER);
        parameterMap.put("authorizationId", AUTHORIZATION_PARAMETER);
        parameterMap.put("PaymentType", PAYMENT_TYPE_PARAMETER);
        parameterMap.put("Source", "Source");
        parameterMap.put("Card", "Card");
        parameterMap.put(PAYMENT_CARD_BY_PAYMENT_SERVICE_PROVIDER, PAYMENT_CARD_BY_PAYMENT_SERVICE_PROVIDER);

        // Unlike the other entries, this value is a payment status, not a parameter name.
        parameterMap.put("status", PaymentStatus.REQUIRES_CAPTURE.toString());
    }

    /**
     * Service invocation handler for Charge Service.
     *
     * @param adapterServiceRequest
     *            AdapterServiceRequest class holding the request parameters provided by client(ApplicationGateway)
     * @return the response entity holding the charge responses
     * @throws ApiGatewayException
     *             if anything goes wrong, an exception is thrown
     */
    @Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException
    {
        // Stored before anything else, because every later step reads the service URL, tenant, tid
        // and logger from this field.
        this.adapterServiceRequest = adapterServiceRequest;
        // Without a payload no charge is processed and a 500 with a JSON error body is returned.
        if (Objects.isNull(adapterServiceRequest.getRequestPayload()))
        {
            Map<String, String> responseMap = new HashMap<>();
            responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
            return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
        }
        ChargeRequestHolder chargeRequestHolder =
            gson.fromJson(adapterServiceRequest.getRequestPayload(), ChargeRequestHolder.class);
        return processListOfChargeRequests(chargeRequestHolder.getCharges());
    }

    /**
     * processes list of charge request.
     *
     * @param listOfChargeRequests contains the list of chargeRequests
     * @return the response entity
     */
    private ResponseEntity<String> processListOfChargeRequests(List<ChargeRequest> listOfChargeRequests)
    {
        ChargeResponseHolder chargeResponseHolder = new ChargeResponseHolder();
        for (int index = 0; index < listOfChargeRequests.size(); index++)
        {
            ChargeRequest chargeRequest = listOfChargeRequests.get(index);
            ChargeResponse chargeResponse = null;
            // These fields hold state for one item only and are read later by createCharge, so
            // they are renewed before each charge request is processed.
            chargeResponseMap = new HashMap<>();
            paymentInformation = new HashMap<>();
            // The direct-charge branch below switches this mapping to
            // PaytCardByPaytServiceProvider, so it is reset for every item; without this, the next
            // item in the list would inherit the switched name.
            parameterMap.put("authorizationId", AUTHORIZATION_PARAMETER);
            try
            {
                // Only a request with PaymentIsToBeCaptured equal to "true" (any case) and a card
                // takes the direct path; every other request, including one with "false" or no
                // value, goes through the stored payment information.
                if("true".equalsIgnoreCase(chargeRequest.getPaymentIsToBeCaptured())  && chargeRequest.getSource().getCard()!=null){

                    // The service URL is a comma-separated list: index 2 is used for merchant
                    // validation, 0 for payment information, 3 for creating and confirming the
                    // payment intent and 4 for payment method information, so the direct path
                    // needs at least five entries.
                    Map<String, Object> merchantValidationResponse = this.validateMerchantDetails(
                        adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2], chargeRequest.getSource().getMerchant().getAccount(),
                        adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());
                    parameterMap.put("authorizationId", PAYMENT_CARD_BY_PAYMENT_SERVICE_PROVIDER);
                    chargeResponse = processDirectChargeRequest(chargeRequest, merchantValidationResponse);
                }else {
                    chargeResponse = processChargeRequest(chargeRequest);
                }
            }
            catch (ApiGatewayException ex)
            {
                ex.printStackTrace();
                // A failed item becomes a FAIL entry in the list and the loop continues;
                // exceptions that are not ApiGatewayException propagate and end the whole batch.
                chargeResponse = createFailureResponse(chargeRequest, DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
            }
            chargeResponseHolder.getListOfChargeReponse().add(chargeResponse);
        }
        // The status is always 200 once the loop finishes; failures of single items are only
        // visible inside the body.
        return ResponseEntity.ok(gson.toJson(chargeResponseHolder));
    }

    /**
     * Processes the incoming charge request directly with the payment method of the card.
     *
     * @param chargeRequest
     *            contains the incoming charge request
     * @param merchantValidationResponse
     *            result of the merchant validation
     * @return the charge response
     */
    protected ChargeResponse processDirectChargeRequest(ChargeRequest chargeRequest,Map<String, Object> merchantValidationResponse)
    {

        // In the direct path the payment type is derived from the card type and stays null when
        // the card type matches no known card or bank debit type.
        if (Objects.isNull(chargeRequest.getPaymentType()) && chargeRequest.getSource().getCard()!=null)
        {
            chargeRequest.getSource().setPaymentType(getPaymentType(chargeRequest.getSource().getCard().getPaymentCardType()));
        }

        // Check Mandatory parameters
        Map<String, Object> missingMandatoryParameter = this.paymentCardChargesServiceHandler.checkMissingMandatoryParameters(chargeRequest);
        // This uses the mandatory check of PaymentCardChargesServiceHandler, not the override in
        // this class that also demands a ReferenceDocument.
        if (hasError(missingMandatoryParameter))
        {
            return createFailureResponse(chargeRequest, missingMandatoryParameter);
        }


        // In this path the merchant was validated by the caller before the mandatory check, but
        // its result is only acted on here, after the parameters are known to be present.
        if (hasError(merchantValidationResponse))
        {
            return createFailureResponse(chargeRequest, merchantValidationResponse);
        }


        // if validation passed, will set the merchant account
        chargeRequest.getSource().getMerchant().setAccount((String) merchantValidationResponse.get("secretApiKey"));

        Map<String, Object> paymentMethodInformation = null;
        try
        {
            // The merchant account now holds the secretApiKey from validation;
            // "Card".toLowerCase() passes "card" as the payment method type.
            paymentMethodInformation = retrievePaymentMethodInformation(
                adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[4], chargeRequest.getSource().getCard().getPaymentCardByPaymentServiceProvider(),
                 "Card".toLowerCase(), chargeRequest.getSource().getMerchant().getAccount(),adapterServiceRequest.getTid());
        }
        catch (StripeIOException e)
        {
            return processStripeIOException(chargeRequest, e.getStripeErrorInfo());
        }

        // Customer and PaymentMethod are copied only when present; PaymentMethod is stored under
        // the key "PaymentType".
        Map<String, String> paymentMethodMap = new HashMap<>();

        if (paymentMethodInformation.get("Customer") != null)
        {
            paymentMethodMap.put("Customer", paymentMethodInformation.get("Customer").toString());
        }

        if (paymentMethodInformation.get("PaymentMethod") != null)
        {
            paymentMethodMap.put("PaymentType", paymentMethodInformation.get("PaymentMethod").toString());
        }
        paymentMethodMap.put("ReferenceDocument", chargeRequest.getReferenceDocument());
        paymentMethodMap.put("paymentMethodId", chargeRequest.getSource().getCard().getPaymentCardByPaymentServiceProvider());


        Map<String, Object> paymentIntentResponse = null;

        try
        {
            paymentIntentResponse = createAndConfirmPI(chargeRequest,
                merchantValidationResponse, paymentMethodMap,
                adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[3]);

            // The charge response map is replaced by these keys so that createCharge can read
            // ChargeId and charge_creation_datetime; the payment method is stored under
            // "payment_method".
            if(paymentIntentResponse != null)
            {
                Map<String, Object> responseMap = new HashMap<>();
                responseMap.put("PaymentIntentId", paymentIntentResponse.get("PaymentIntentId"));
                responseMap.put("payment_method", paymentIntentResponse.get("PaymentMethod"));
                responseMap.put("status", paymentIntentResponse.get("status"));
                responseMap.put("ChargeId", paymentIntentResponse.get("ChargeId"));
                responseMap.put("charge_creation_datetime", paymentIntentResponse.get("charge_creation_datetime"));
                chargeResponseMap = responseMap;
            }

        }
        catch (StripeIOException e)
        {
            return processStripeIOException(chargeRequest, e.getStripeErrorInfo());
        }

        if (hasError(paymentIntentResponse))
        {
            return createFailureResponse(chargeRequest, paymentIntentResponse);
        }

        // The provider request id comes from the payment method information, not from the payment
        // intent response.
        return createChargeSuccessResponse(chargeRequest, DPAPaymentProcessingStatus.SUCCESS,(String) paymentMethodInformation.get("requestByPaytSrvcPrvdr"));

    }

    /**
     * Returns the payment type for the given card type: CARD, or the matching bank debit type.
     *
     * @param paymentCardType incoming request payment card type
     * @return the payment type, or null if none matches
     */
    private String getPaymentType(String paymentCardType)
    {
        // A null card type yields null.
        if (paymentCardType != null)
        {
            // check if payment type is card
            for (PaymentCardTypeEnum paymentCardTypeEnum : PaymentCardTypeEnum.values())
            {
                // Card names are checked first and matched case-insensitively, so a value naming a
                // card type always yields CARD, even if it also matches a bank debit type.
                if (paymentCardTypeEnum.name().equalsIgnoreCase(paymentCardType))
                {
                    return PaymentType.CARD.getValue();
                }
            }
            for (BankDebitTypeEnum enumValue : BankDebitTypeEnum.values())
            {
                // Bank debit types are matched by their response text, and that same text is
                // returned.
                if (enumValue.getResponse().equalsIgnoreCase(paymentCardType))
                {
                    return enumValue.getResponse();
                }
            }

        }
        return null;
    }


    /**
     * Processes the incoming charge request.
     *
     * @param chargeRequest
     *            contains the incoming charge request
     * @return the charge response
     */
    private ChargeResponse processChargeRequest(ChargeRequest chargeRequest)
    {

        // Unlike the direct path, any card here is treated as CARD, whatever its card type.
        if (Objects.isNull(chargeRequest.getPaymentType()) && chargeRequest.getSource().getCard()!=null)
        {
            chargeRequest.getSource().setPaymentType(PaymentType.CARD.getValue());
        }

        // Check Mandatory parameters
        Map<String, Object> missingMandatoryParameter = this.checkMissingMandatoryParameters(chargeRequest);
        if (hasError(missingMandatoryParameter))
        {
            return createFailureResponse(chargeRequest, missingMandatoryParameter);
        }

        // validate merchant
        Map<String, Object> merchantValidationResponse = this.validateMerchantDetails(
            adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2], chargeRequest.getSource().getMerchant().getAccount(),
            adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());

        if (hasError(merchantValidationResponse))
        {
            return createFailureResponse(chargeRequest, merchantValidationResponse);
        }

        // If validation passed, will set the merchant account
        chargeRequest.getSource().getMerchant().setAccount((String) merchantValidationResponse.get("secretApiKey"));

        // check if the given authorization exists? only if yes, send charges
        try
        {
            // Stored in the field, not a local, so createCharge can fall back to its charge ids.
            paymentInformation = retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
                chargeRequest.getAuthorizationId(), chargeRequest.getSource().getMerchant().getAccount(),
                adapterServiceRequest.getTid());
        }
        catch (StripeIOException e)
        {
            return processStripeIOException(chargeRequest, e.getStripeErrorInfo(), "CHARGE");
        }

        adapterServiceRequest.getLogger().info(
            ApiGwMessages.PAYMENT_INFORMATION.format(chargeRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
                chargeRequest.getAuthorizationId(), gson.toJson(paymentInformation)),
            ChargeServiceHandler.METHOD_PROCESS_CHARGE);
        // validate the status of this payment
        Map<String, Object> paymentStatusValidationResult = validatePaymentInformation(chargeRequest, paymentInformation);
        if (hasError(paymentStatusValidationResult))
        {
            // The provider request id is added so the failure response can carry it.
            paymentStatusValidationResult.put("requestId", paymentInformation.get("requestByPaytSrvcPrvdr"));
            return createFailureResponse(chargeRequest, paymentStatusValidationResult);
        }

        // payment information is valid; sending charge request

        return sendRequestForCharging(chargeRequest, merchantValidationResponse, paymentInformation);
    }

    /**
     * This method will send request for charging to the external service(Payment Gateway).
     *
     * @param chargeRequest
     *            charge request received from client
     * @param merchantValidationResponse
     *            this contains the merchant details of the successfully validated merchant details from merchants
     *            controller handler class
     * @param paymentInformation
     *            payment information received from the payment service provider
     * @return the charge response
     */
    protected ChargeResponse sendRequestForCharging(ChargeRequest chargeRequest,
                                                    Map<String, Object> merchantValidationResponse, Map<String, Object> paymentInformation)
    {
        // An unknown payment type throws here, before the try block, so it is not handled by the
        // StripeIOException catch below.
        IPaymentServiceHandler<ResponseEntity<Map>, AdapterServiceRequest, IPaymentRequest> paymentServiceHandler = this.paymentServiceHandlerFactory
            .getPaymentServiceHandler(PaymentType.getPaymentTypeFromDPACode(chargeRequest.getPaymentType()).orElseThrow(
                () -> new PaymentProcessingException(ErrorMessages.PAYMENT_TYPE_NOTSUPPORTED.format(chargeRequest.getPaymentType()))));
        adapterServiceRequest.getLogger()
            .info(ApiGwMessages.INITIATING_CHARGE_REQUEST
                .format(chargeRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), chargeRequest.getAuthorizationId()),
                ChargeServiceHandler.METHOD_SEND_REQ_FOR_CHARGIND);

        ResponseEntity<Map> chargeRequestResponseEntity = null;

        try
        {
            /* merchant's level 2 and 3 data setting */
            if (merchantValidationResponse.get("L2L3") != null)
            {
                String levelData = merchantValidationResponse.get("L2L3").toString();
                // Level 2 and 3 data is dropped only when the merchant flag equals "0" (any case);
                // a missing flag or any other value keeps it.
                if (chargeRequest.getL2l3Data() != null && levelData.equalsIgnoreCase("0"))
                {
                    //level 2 and 3 data is turned off for the merchant, so it is dropped
                    chargeRequest.setL2l3Data(null);
                }
            }
            chargeRequestResponseEntity = paymentServiceHandler.charge(adapterServiceRequest, chargeRequest);
        }
        catch (StripeIOException ex)
        {
            return processStripeIOException(chargeRequest, ex.getStripeErrorInfo(), "CHARGE");
        }

        // Only exactly 200 counts as success; any other status, including other 2xx codes, is
        // treated as a declined transaction.
        if (HttpStatus.OK.equals(chargeRequestResponseEntity.getStatusCode()))
        {
            // Kept so that createCharge can take ChargeId and charge_creation_datetime from the
            // gateway response.
            chargeResponseMap = chargeRequestResponseEntity.getBody();
            // log success
            adapterServiceRequest.getLogger()
                .info(
                    ApiGwMessages.CHARGE_REQUEST_SUCCESS.format(chargeRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
                        chargeRequestResponseEntity.getStatusCode(), chargeRequestResponseEntity.getBody()),
                    ChargeServiceHandler.METHOD_SEND_REQ_FOR_CHARGIND);

            return createChargeSuccessResponse(chargeRequest, DPAPaymentProcessingStatus.SUCCESS, (String) paymentInformation.get("requestByPaytSrvcPrvdr"));
        }
        else
        {

            // log the technical error
            adapterServiceRequest.getLogger()
                .error(
                    ErrorMessages.CHARGE_REQUEST_FAILED.format(
                        chargeRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), chargeRequestResponseEntity.getStatusCode(),
                        chargeRequestResponseEntity.getBody()),
                    ChargeServiceHandler.METHOD_SEND_REQ_FOR_CHARGIND,
                    new PaymentProcessingException(String.valueOf(chargeRequestResponseEntity.getStatusCode())));
            return createFailureResponse(chargeRequest, DigitalPaymentTransactionResultCode.FAIL, chargeRequestResponseEntity.getBody().toString(),
                A2CErrorId.INVALID_RESPONSE_FROM_PSP, DPAPaymentProcessingStatus.TRANSACTION_DECLINED, null, paymentInformation.get("requestByPaytSrvcPrvdr").toString());
        }
    }

    /**
     * This Method creates ChargeResponse for successfully charged/captured cases.
     *
     * @param chargeRequest
     *            charge request received from client
     * @param dpaPaymentProcessingStatus
     *            processing status of the payment
     * @param requestByPaytSrvcPrvdr
     *            request id by payment service provider
     * @return the charge response
     */
    private ChargeResponse createChargeSuccessResponse(ChargeRequest chargeRequest, DPAPaymentProcessingStatus dpaPaymentProcessingStatus, String requestByPaytSrvcPrvdr)
    {
        ChargeResponse chargeResponse = new ChargeResponse();
        // The transaction part is always marked SUCCESS here, whatever processing status is
        // passed.
        chargeResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(chargeRequest, DigitalPaymentTransactionResultCode.SUCCESS,
            DigitalPaymentTransactionResultCode.SUCCESS.toString(), null, null, requestByPaytSrvcPrvdr));


        // A null status is treated as SUCCESS.
        if (Objects.isNull(dpaPaymentProcessingStatus))
        {
            // setting success code
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.SUCCESS;
        }
        chargeResponse.setCharge(createCharge(chargeRequest, dpaPaymentProcessingStatus));
        return chargeResponse;

    }

    /**
     * Creates the failure response with provided digital payment transaction result code.
     *
     * @param chargeRequest
     *            charge request received from client
     * @param digitalPaymentTransactionResultCode
     *            status of transaction
     * @param errorMessage
     *            error message
     * @param a2cErrorId
     *            A2C error id
     * @param paymenProcessingStatus
     *            status of Payment
     * @param missingAttribute
     *            identifying the missing attribute in incoming request
     * @param requestByPaytSrvcPrvdr
     *            contains the response by payment service provider
     * @return the charge response
     */
    @Override
    protected ChargeResponse createFailureResponse(ChargeRequest chargeRequest,
                                                   DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
                                                   A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr)
    {
        ChargeResponse chargeResponse = new ChargeResponse();

        // in case of failure
        if (Objects.isNull(paymenProcessingStatus))
        {
            paymenProcessingStatus = DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR;
        }

        if (Objects.isNull(digitalPaymentTransactionResultCode))
        {
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
        }

        if (Objects.isNull(a2cErrorId))
        {
            a2cErrorId = A2CErrorId.INTERNAL_ERROR;
        }

        chargeResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(chargeRequest, digitalPaymentTransactionResultCode,
            errorMessage, a2cErrorId, missingAttribute,requestByPaytSrvcPrvdr));
        // Any result code other than SUCCESS yields an empty Charge; only SUCCESS builds a full
        // charge, with the error message as its status text.
        if (!digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS))
        {
            chargeResponse.setCharge(new Charge());
        }
        else
        {
            chargeResponse.setCharge(createCharge(chargeRequest, paymenProcessingStatus, errorMessage));
        }
        return chargeResponse;
    }

    /**
     * Creates the Charge object.
     *
     * @param chargeRequest
     *            contains the charge request object provided by the client
     * @param paymenProcessingStatus
     *            processing status
     * @param customText
     *            optional status text
     * @return the charge object
     */
    private Charge createCharge(ChargeRequest chargeRequest, DPAPaymentProcessingStatus paymenProcessingStatus, String customText)
    {

        Charge charge = new Charge();
        Object chargeId = chargeResponseMap.get(CHARGE_ID);
        // without a charge id in the response, fall back to the first charge id of the payment information
        if (chargeId == null)
        {
            try
            {
                // ChargeId in the payment information is expected to be a list; a missing value or
                // a different type falls through to the catch and leaves the charge id null.
                ArrayList<String> chargeArray = (ArrayList) paymentInformation.get(CHARGE_ID);
                chargeId = chargeArray.size() > 0 ? chargeArray.get(0) : null;
            }
            catch (Exception ex)
            {
                chargeId = null;
            }
        }
        // A ChargeId that is not a String fails here with ClassCastException.
        charge.setPaymentByPaymentServicePrvdr(Objects.isNull(chargeId) ? null : String.class.cast(chargeId));
        charge.setAmountInPaymentCurrency(chargeRequest.getAmount());
        charge.setPaymentCurrency(chargeRequest.getCurrency());
        // The payment date is optional; without a creation time in the response it stays null.
        charge.setPaymentDateTime(Objects.isNull(chargeResponseMap.get(CHARGE_CREATION_DATETIME)) ? null:Utilities.getDateTime(chargeResponseMap.get(CHARGE_CREATION_DATETIME)));

        charge.setDetailedPaymentStatus(paymenProcessingStatus.getId());
        // A null custom text falls back to the status description.
        charge.setPaymentStatusName(Objects.isNull(customText) ? paymenProcessingStatus.getDescription() : customText);
        return charge;
    }

    /**
     * Creates the Charge object with the description of the processing status.
     *
     * @param chargeRequest
     *            contains the charge request object provided by the client
     * @param paymenProcessingStatus
     *            processing status
     * @return the charge object
     */
    private Charge createCharge(ChargeRequest chargeRequest, DPAPaymentProcessingStatus paymenProcessingStatus)
    {
        // Passing the description as custom text gives the same status name as passing null.
        return createCharge(chargeRequest, paymenProcessingStatus, paymenProcessingStatus.getDescription());
    }

    /**
     * Validate amount between payment information and charge request, returns null if validation successes.
     *
     * @param iPaymentRequest
     *            contains the charge request object provided by the client
     * @param paymentInformation
     *            contains payment information received from external payment gateway
     * @return map containing error information
     */
    @Override
    protected Map<String, Object> validateAmount(IPaymentRequest iPaymentRequest, Map<String, Object> paymentInformation)
    {
        Map<String, Object> amountAndCurrencyValidationResponse = null;
        // A missing amount in the payment information skips the check; only a positive
        // compareAmount result is an error, and null is returned when the check passes.
        if (!Objects.isNull(paymentInformation.get("amount"))
            && compareAmount(iPaymentRequest.getAmount(), (String) paymentInformation.get("amount")) > 0)
        {
            amountAndCurrencyValidationResponse = new HashMap<>();
            amountAndCurrencyValidationResponse.put("A2C_ERROR_ID", A2CErrorId.AMOUNT_CURRENCY_MISMATCH);
            amountAndCurrencyValidationResponse.put("error", ErrorMessages.AMOUNT_MISMATCH.format(iPaymentRequest.getAmount(),
                iPaymentRequest.getCurrency(), paymentInformation.get("amount"), paymentInformation.get("currency")));
            amountAndCurrencyValidationResponse.put("DIGITAL_PAYMENT_TRANS_CODE", DigitalPaymentTransactionResultCode.FAIL);
            amountAndCurrencyValidationResponse.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
        }
        return amountAndCurrencyValidationResponse;
    }

    /**
     * Adds a ReferenceDocument check after the inherited checks; when the document is present an
     * empty map is returned.
     */
    @Override
    protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest)
    {
        // calling super class method
        Map<String, Object> response = super.checkMissingMandatoryParameters(iPaymentRequest);
        if (hasError(response))
        {
            return response;
        }
        // checking reference Document parameter
        String referenceDocument = ((ChargeRequest) iPaymentRequest).getReferenceDocument();
        Map<String, Object> validationResponse = new HashMap<>();
        // An empty string counts as missing, but a string of only spaces passes.
        if (Objects.isNull(referenceDocument) || referenceDocument.equals(""))
        {
            validationResponse.put("ATTRIBUTE", "ReferenceDocument");
            validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
            validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(referenceDocument));
        }
        return validationResponse;

    }
}
