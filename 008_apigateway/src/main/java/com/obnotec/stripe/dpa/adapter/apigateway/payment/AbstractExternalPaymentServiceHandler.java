/*
 * Shared helpers for payment handlers that call a payment service over HTTP with Spring's
 * RestTemplate. They fetch merchant data, payment methods and payment intents, create and confirm
 * payment intents, and check the returned data against the incoming request. The validation
 * helpers return a map that carries no "error" entry on success; on failure it holds entries under
 * keys such as "error", "A2C_ERROR_ID", "ATTRIBUTE", "DIGITAL_PAYMENT_TRANS_CODE" and
 * "DPA_PROCESSING_STATUS". hasError tests such a map, and the map form of createFailureResponse
 * turns it into the subclass's response. HTTP errors become PaymentProcessingException or
 * StripeIOException, and processStripeIOException or handleErrorFromPaymentPage turn the decoded
 * error details into failure responses. Subclasses fill parameterMap and set adapterServiceRequest
 * before using these helpers.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Constants;
import com.obnotec.stripe.dpa.adapter.apigateway.util.PaymentPageErrorCodes;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * T is the request type the subclass works on and S the response type it builds. Every failure
 * response built in this class comes from the abstract seven-argument createFailureResponse, so S
 * is whatever that implementation returns.
 */
public abstract class AbstractExternalPaymentServiceHandler<T extends IPaymentRequest, S>
        implements ServiceHandler<String> {

    /**
     * Maps logical keys such as "Merchant", "amount", "currency", "authorizationId", "PaymentType"
     * and "status" to the attribute names reported in errors; for "status" the value is a
     * PaymentStatus constant name. It starts empty and belongs to the handler instance, so a
     * subclass must fill it first. A missing key gives a null attribute name, and for "Merchant"
     * in createAdapterToCoreException or "status" in validatePaymentInformation it causes an
     * exception.
     */
    protected Map<String, String> parameterMap = new HashMap<>();

    /**
     * Keys read from the Stripe error object (code, param, type) and from the info map carried by
     * StripeIOException (statusCode, detailMessage) in processStripeIOException and its helpers.
     */
    private static final String CODE = "code";
    private static final String STATUS_CODE = "statusCode";
    private static final String DETAIL_MSG = "detailMessage";
    private static final String PARAM = "param";
    private static final String TYPE = "type";
    /**
     * Stripe error type compared case-insensitively in handleStripeErrorsWithoutErrorCode to tell
     * request errors on currency and amount from other kinds.
     */
    private static final String INVALID_REQ_ERROR = "invalid_request_error";
    /**
     * Keys under which validateAmount and validateCurrency store the requested amount or currency
     * in their error maps.
     */
    private static final String AMOUNT = "Amount";
    private static final String CURRENCY = "Currency";

    /**
     * Injected by Spring; every exchange call in this class goes through this template, so its
     * configured converters decide how response bodies become Maps.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Used both to serialise the outgoing PaymentRequest and to parse error bodies. With Gson's
     * default settings, parsing into Map.class yields nested Maps, Lists, Strings and Doubles,
     * which is why statusCode is later cast to Double.
     */
    @Autowired
    private Gson gson;

    /**
     * Supplies the HTTP headers forwarded by createAndConfirmPI; nothing in this class assigns it,
     * so a subclass must set it before that call.
     */
    protected AdapterServiceRequest adapterServiceRequest;

    /**
     * This method creates the DigitalPaymentTransaction object based on the payment
     * request and result code
     * 
     * @param iPaymentRequest
     * @param digitalPaymentTransactionResultCode
     * @param resultDesc
     * @param a2cErrorId
     * @param missingAttribute
     * @param requestByPaytSrvcPrvdr
     * @return digitalPaymentTransaction
     */
    protected DigitalPaymentTransaction createDigitalPaymentResponseObject(IPaymentRequest iPaymentRequest,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String resultDesc,
            A2CErrorId a2cErrorId, String missingAttribute, String requestByPaytSrvcPrvdr) {
        // The transaction object is taken from the request and changed in place, so the request
        // and the returned value share the same result fields.
        DigitalPaymentTransaction digitalPaymentTransactionObject = iPaymentRequest.getDigitalPaymentTransactionObject();
        digitalPaymentTransactionObject.setDigitalPaytTransResult(digitalPaymentTransactionResultCode.getCode());
        // Only non-success results get the caller's description and an AdapterToCoreException.
        // That exception is null when a2cErrorId is null, as in the three-argument overload.
        if (!digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
            digitalPaymentTransactionObject.setDigitalPaytTransRsltDesc(resultDesc);
            digitalPaymentTransactionObject
                    .setAdapterToCoreException(createAdapterToCoreException(iPaymentRequest, a2cErrorId,
                            missingAttribute, resultDesc, requestByPaytSrvcPrvdr));

        } else {
            // On success the description is the SUCCESS constant's text and any description
            // argument is ignored. The provider request id is set directly only on this branch; on
            // failure it travels inside the exception.
            digitalPaymentTransactionObject.setDigitalPaytTransRsltDesc(DigitalPaymentTransactionResultCode.SUCCESS.toString());
            digitalPaymentTransactionObject.setRequestByPaytSrvcPrvdr(requestByPaytSrvcPrvdr);
        }
        return digitalPaymentTransactionObject;
    }

    /**
     * This method creates the PaymentRequest object
     * 
     * @param ipaymentRequest
     * @param merchantValidationResponse
     * @param paymentMethodMap
     * @return paymentRequest
     */
    private PaymentRequest createPaymentRequest(IPaymentRequest ipaymentRequest,
            Map<String, Object> merchantValidationResponse, Map<String, String> paymentMethodMap) {
        // Builds the body that createAndConfirmPI posts, from the request amount and currency and
        // the merchant's key.
        PaymentRequest paymentRequest = new PaymentRequest();
        // The merchant field receives the secretApiKey that validateMerchantDetails copied from
        // the merchant record, not a merchant id; a map without that key gives null here.
        paymentRequest.setMerchant((String) merchantValidationResponse.get("secretApiKey"));
        Map<String, String> invoiceDetails = new HashMap<>();
        // The invoice gross amount and currency repeat the same request values that are also set
        // as the top-level amount and currency.
        invoiceDetails.put("InvoiceGrossAmount", ipaymentRequest.getAmount());
        invoiceDetails.put("InvoiceCurrency", ipaymentRequest.getCurrency());

        Map<String, Object> invoiceMap = new HashMap<>();
        invoiceMap.put("InvoiceDetails", invoiceDetails);
        paymentRequest.setInvoiceDetails(invoiceDetails);
        paymentRequest.setAmount(ipaymentRequest.getAmount());
        paymentRequest.setCurrency(ipaymentRequest.getCurrency());
        // Without a payment method map, only the merchant, invoice, amount and currency are set.
        // With one, the payment method, customer, type and reference are copied and capture is
        // requested.
        if (paymentMethodMap != null) {
            paymentRequest.setPaymentMethodId(paymentMethodMap.get("paymentMethodId"));
            paymentRequest.setCustomer(paymentMethodMap.get("Customer"));
            paymentRequest.setPaymentIsToBeCaptured(true);
            paymentRequest.setPaymentType(paymentMethodMap.get("PaymentType"));
            paymentRequest.setReferenceDocument(paymentMethodMap.get("ReferenceDocument"));
        }

        return paymentRequest;
    }

    /**
     * Posts the request built by createPaymentRequest as JSON to the given URL and returns the
     * decoded response body. Service errors surface as exceptions, not failure maps:
     * StripeIOException when the error body is tagged STRIPE_EXCEPTION and its message is itself
     * JSON, and PaymentProcessingException otherwise.
     */
    protected Map<String, Object> createAndConfirmPI(IPaymentRequest paymentCardRequest, Map<String, Object> merchantValidationResponse,
            Map<String, String> paymentMethodMap, String createAndConfirmPIURL) {
        try {
            PaymentRequest paymentRequest = createPaymentRequest(paymentCardRequest,
                    merchantValidationResponse, paymentMethodMap);
            // Serialises with Gson and reuses the incoming request's headers, so
            // adapterServiceRequest must be set before this runs.
            HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(paymentRequest), adapterServiceRequest.getHttpRequestHeaders());

            ResponseEntity<Map> authorizeResponseEntity = restTemplate
                    .exchange(createAndConfirmPIURL, HttpMethod.POST, httpEntity, Map.class);

            Map responseMap = authorizeResponseEntity.getBody();

            // An empty body is treated as a failure, so callers receive either a non-null map or
            // an exception.
            if (Objects.isNull(responseMap)) {
                throw new PaymentProcessingException(
                        ErrorMessages.UNABLE_TO_AUTHORIZE_CARD.format(responseMap));
            }
            return responseMap;
        } catch (HttpStatusCodeException e) {
            // Only HTTP status errors from RestTemplate reach this block; the body is expected to
            // be JSON with "error_code" and "message" fields.
            Map<String, Object> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
            if (!Objects.isNull(errorResponseBody)) {
                if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
                    // The message must itself be a JSON string. If it is not, no Stripe details
                    // can be extracted and a plain processing exception is thrown instead.
                    if (!Utilities.isValidJson((String) errorResponseBody.get("message"))) {
                        throw new PaymentProcessingException(
                                ErrorMessages.UNABLE_TO_CAPTURE_PAYMENT.format(), e);
                    }
                    // The message is decoded twice: first into the info map, then its stripeError
                    // field, also a JSON string, is replaced by the parsed map that
                    // processStripeIOException reads. For instance, a stripeError holding the text
                    // {"code":"x"} ends up as a map with code "x".
                    Map<String, Object> stripeExceptionInfo = gson.fromJson((String) errorResponseBody.get("message"),
                            Map.class);
                    stripeExceptionInfo.put("stripeError",
                            gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
                    throw new StripeIOException(stripeExceptionInfo,
                            ErrorMessages.UNABLE_TO_CAPTURE_PAYMENT.format(), e);
                }
                // An error body with any other error_code becomes a generic processing exception
                // that keeps the HTTP exception as its cause.
                throw new PaymentProcessingException(
                        ErrorMessages.UNABLE_TO_CAPTURE_PAYMENT.format(), e);
            }
            // A body that Gson parses to null, such as an empty string, takes this path.
            throw new PaymentProcessingException(
                    ErrorMessages.UNABLE_TO_CAPTURE_PAYMENT.format(), e);
        }
    }

    /**
     * This method creates the DigitalPaymentTransaction object based on the payment
     * request and result code
     * 
     * @param iPaymentRequest
     * @param digitalPaymentTransactionResultCode
     * @param resultDesc
     * @return digitalPaymentTransaction
     */
    protected DigitalPaymentTransaction createDigitalPaymentResponseObject(IPaymentRequest iPaymentRequest,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String resultDesc) {
        // Convenience form with no error id, attribute or provider request id, so a failing result
        // gets a description but no AdapterToCoreException.
        return createDigitalPaymentResponseObject(iPaymentRequest, digitalPaymentTransactionResultCode,
                resultDesc, null, null, null);
    }

    /**
     * This method invokes the PaymentMethodInformationAPI and returns the response
     * body as Map
     * 
     * @param url
     * @param paymentMethodId
     * @param paymentType
     * @param merchant
     * @param transactionId
     * @return response body
     */
    protected Map<String, Object> retrievePaymentMethodInformation(String url, String paymentMethodId,
            String paymentType, String merchant, String transactionId) {
        try {
            // Only the transactionId header is sent; the GET request carries no body.
            HttpHeaders headers = new HttpHeaders();
            headers.add("transactionId", transactionId);
            // RestTemplate fills the URL template's placeholders in argument order, so the URL
            // must list them as payment method id, payment type, merchant.
            ResponseEntity<Map> retrivePaymenMethodResponseEntity = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), Map.class,
                    paymentMethodId, paymentType, merchant);
            Map responseMap = retrivePaymenMethodResponseEntity.getBody();

            // A null body becomes an exception whose detail part is null.
            if (Objects.isNull(responseMap)) {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_METHOD_INFORMATION
                        .format(paymentMethodId, null));

            }
            return responseMap;

        } catch (HttpStatusCodeException e) {

            // The error body is parsed as a map of strings. For STRIPE_EXCEPTION, its message is a
            // JSON string holding the Stripe details, including a nested stripeError.
            Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
            if (!Objects.isNull(errorResponseBody)) {
                if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
                    Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
                    // Here only the nested stripeError is tested for JSON: when it is valid, it is
                    // replaced by its parsed map; otherwise the raw value stays in the info map.
                    if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString()))
                        stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
                    // The exception text takes the Stripe message from the decoded info, while
                    // other error bodies supply their own message field.
                    throw new StripeIOException(stripeExceptionInfo, ErrorMessages.UNABLE_TO_GET_PAYMENT_METHOD_INFORMATION
                            .format(paymentMethodId, stripeExceptionInfo.get("message")), e);
                } else {
                    throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_METHOD_INFORMATION
                            .format(paymentMethodId, errorResponseBody.get("message")), e);
                }
            } else {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_METHOD_INFORMATION
                        .format(paymentMethodId, null), e);
            }
        }
    }

    /**
     * This method retrieves the payment information and returns the response
     * body as Map
     * 
     * @param url
     * @param paymentIntentId
     * @param merchant
     * @param transactionId
     * @return response body
     */
    protected Map<String, Object> retrievePaymentInformation(String url, String paymentIntentId, String merchant,
            String transactionId) {
        // Defaults the third URL variable, isCompletePI, to the string "false".
        return retrievePaymentInformation(url, paymentIntentId, merchant, transactionId, "false");
    }

    /**
     * Same flow as retrievePaymentMethodInformation, except that the URL variables are filled in
     * the order payment intent id, merchant, isCompletePI, and a final catch covers every other
     * exception.
     */
    protected Map<String, Object> retrievePaymentInformation(String url, String paymentIntentId, String merchant,
            String transactionId, String isCompletePI) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("transactionId", transactionId);
            ResponseEntity<Map> retrivePaymentIntentResponseEntity = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity(headers), Map.class,
                    paymentIntentId, merchant, isCompletePI);
            Map responseMap = retrivePaymentIntentResponseEntity.getBody();

            // This exception is raised inside the try, so the generic catch below catches it and
            // rethrows it with the "Error hitting endpoint" detail.
            if (Objects.isNull(responseMap)) {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION
                        .format(paymentIntentId, null));
            }
            return responseMap;

        } catch (HttpStatusCodeException e) {

            // Exceptions thrown from this catch block are not caught by the sibling catch below,
            // so Stripe and HTTP errors keep their own types and messages.
            Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
            if (!Objects.isNull(errorResponseBody)) {
                if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
                    Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
                    if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString()))
                        stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
                    // The exception text here uses the outer error body's message, which for
                    // Stripe errors is the JSON text itself.
                    throw new StripeIOException(stripeExceptionInfo, ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION
                            .format(paymentIntentId, errorResponseBody.get("message")), e);
                }
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION
                        .format(paymentIntentId, errorResponseBody.get("message")), e);
            } else {
                throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION
                        .format(paymentIntentId, null), e);
            }
        } catch (Exception e) {
            // Catches anything else raised in the try, such as connection failures or the
            // empty-body exception above, and reports it as a processing failure with the original
            // as its cause.
            throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_PAYMENT_INFORMATION
                    .format(paymentIntentId, "Error hitting endpoint"), e);
        }
    }

    /**
     * The method is about creating adapter to core exception object based on the
     * A2CErrorId.
     * 
     * @param iPaymentRequest
     * @param a2cErrorId
     * @param missingAttribute
     * @param customText
     * @param requestByPaytSrvcPrvdr
     * @return the exception object, or null when no A2CErrorId is given
     */
    protected AdapterToCoreException createAdapterToCoreException(IPaymentRequest iPaymentRequest,
            A2CErrorId a2cErrorId, String missingAttribute, String customText, String requestByPaytSrvcPrvdr) {
        // No error id means there is nothing to report, so callers receive a null exception.
        if (Objects.isNull(a2cErrorId)) {
            return null;
        }
        AdapterToCoreException adapterToCoreException = new AdapterToCoreException(a2cErrorId.toString());
        // The error id decides which extra fields are filled; ids not listed here get only the
        // common fields set below.
        switch (a2cErrorId) {
        case MISSING_CONFIGURATION:
            adapterToCoreException.setAttributeName(missingAttribute);
            // parameterMap must hold a "Merchant" entry here, since its value is compared with
            // equals. When the missing attribute is the merchant name, the gap is in merchant
            // configuration; otherwise it is put down to currency configuration.
            adapterToCoreException
                    .setConfigurationArea(parameterMap.get("Merchant").equals(missingAttribute)
                            ? AdapterToCoreException.ConfigurationArea.MERCHANT.toString()
                            : AdapterToCoreException.ConfigurationArea.CURRENCY.toString());
            break;
        case AMOUNT_CURRENCY_MISMATCH:
            // Reports the request's own amount and currency, not the provider's values.
            adapterToCoreException.setCurrency(iPaymentRequest.getCurrency());
            adapterToCoreException.setAmount(iPaymentRequest.getAmount());
            break;
        case INVALID_ATTRIBUTE:
        case INCONSISTENT_ATTRIBUTE:
        case MISSING_MANDATORY_ATTRIBUTE:
            // These ids all report the affected attribute through the same missingAttribute
            // argument.
            adapterToCoreException.setAttributeName(missingAttribute);
            break;

        default:
            break;
        }
        // The original error code is the same enum name that was used to construct the exception.
        adapterToCoreException.setOriginalErrorCode(a2cErrorId.toString());
        // Single quotes become spaces, and a null text stays null. Example: "can't capture"
        // becomes "can t capture".
        adapterToCoreException.setCustomText(Objects.isNull(customText) ? null : customText.replace("'", " "));
        adapterToCoreException.setRequestByPaytSrvcPrvdr(requestByPaytSrvcPrvdr);
        return adapterToCoreException;
    }

    /**
     * Checks the amount first and then the currency, stopping at the first failure. When both
     * pass, the result is null, which hasError reads as no error.
     */
    protected Map<String, Object> validateAmountAndCurrency(IPaymentRequest iPaymentRequest,
            Map<String, Object> paymentInformation) {
        Map<String, Object> validationResponse = null;

        validationResponse = validateAmount(iPaymentRequest, paymentInformation);
        if (hasError(validationResponse))
            return validationResponse;
        validationResponse = validateCurrency(iPaymentRequest, paymentInformation);
        if (hasError(validationResponse))
            return validationResponse;

        return validationResponse;
    }

    protected Map<String, Object> validateAmount(IPaymentRequest iPaymentRequest,
            Map<String, Object> paymentInformation) {
        Map<String, Object> amountAndCurrencyValidationResponse = null;
        // Skips the check when the provider reports no amount. Amounts are compared numerically,
        // so "10.5" matches "10.50", while an unparsable value counts as a mismatch.
        if (!Objects.isNull(paymentInformation.get("amount"))
                && !isAmountEquals(iPaymentRequest.getAmount(),
                        String.valueOf(paymentInformation.get("amount")))) {
            amountAndCurrencyValidationResponse = new HashMap<>();
            // A mismatch is a failed transaction with a general payment error, and its message
            // names both the requested and the provider's amount and currency.
            amountAndCurrencyValidationResponse.put("A2C_ERROR_ID", A2CErrorId.AMOUNT_CURRENCY_MISMATCH);
            amountAndCurrencyValidationResponse.put(AMOUNT, iPaymentRequest.getAmount());
            amountAndCurrencyValidationResponse.put("error",
                    ErrorMessages.AMOUNT_MISMATCH.format(iPaymentRequest.getAmount(),
                            iPaymentRequest.getCurrency(), paymentInformation.get("amount"),
                            paymentInformation.get("currency")));
            amountAndCurrencyValidationResponse.put("DIGITAL_PAYMENT_TRANS_CODE",
                    DigitalPaymentTransactionResultCode.FAIL);
            amountAndCurrencyValidationResponse.put("DPA_PROCESSING_STATUS",
                    DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            return amountAndCurrencyValidationResponse;
        }
        return amountAndCurrencyValidationResponse;
    }

    protected Map<String, Object> validateCurrency(IPaymentRequest iPaymentRequest,
            Map<String, Object> paymentInformation) {
        Map<String, Object> amountAndCurrencyValidationResponse = null;
        // Currency codes are compared ignoring case, so "eur" matches "EUR", and no provider
        // currency means no check. The request currency must be non-null here because
        // equalsIgnoreCase is called on it.
        if (!Objects.isNull(paymentInformation.get("currency")) && !iPaymentRequest.getCurrency().equalsIgnoreCase(
                String.valueOf(paymentInformation.get("currency")))) {
            amountAndCurrencyValidationResponse = new HashMap<>();
            amountAndCurrencyValidationResponse.put("A2C_ERROR_ID", A2CErrorId.AMOUNT_CURRENCY_MISMATCH);
            amountAndCurrencyValidationResponse.put(CURRENCY, iPaymentRequest.getCurrency());
            amountAndCurrencyValidationResponse.put("error",
                    ErrorMessages.CURRENCY_MISMATCH.format(iPaymentRequest.getCurrency(),
                            paymentInformation.get("currency")));
            amountAndCurrencyValidationResponse.put("DIGITAL_PAYMENT_TRANS_CODE",
                    DigitalPaymentTransactionResultCode.FAIL);
            amountAndCurrencyValidationResponse.put("DPA_PROCESSING_STATUS",
                    DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            return amountAndCurrencyValidationResponse;
        }
        return amountAndCurrencyValidationResponse;
    }

    /**
     * Compares the provider's payment status with the status the caller expects and returns null
     * when they match.
     */
    protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest,
            Map<String, Object> paymentInformation, PaymentStatus paymentStatus) {
        Map<String, Object> paymentStatusValidationResponse = null;
        // The status text is looked up in PaymentStatus. An unknown value is treated as an invalid
        // provider response, with no transaction code or processing status set.
        Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus
                .getPaymentStatus((String) paymentInformation.get("status"));
        if (!optionalOfPaymentIntentStatus.isPresent()) {
            paymentStatusValidationResponse = new HashMap<>();
            paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
            paymentStatusValidationResponse.put("error",
                    ErrorMessages.INVALID_PAYMET_STATUS.format(iPaymentRequest.getDigitalPaymentTransactionObject()
                            .getDigitalPaymentTransactionId(), paymentInformation.get("status"),
                            iPaymentRequest.getAuthorizationId()));
            return paymentStatusValidationResponse;
        }

        // On a mismatch, setErrorCodesFromPaymentStatus uses the actual status to choose a
        // processing status and a transaction code.
        if (!paymentStatus.equals(optionalOfPaymentIntentStatus.get())) {
            paymentStatusValidationResponse = new HashMap<>();
            setErrorCodesFromPaymentStatus(optionalOfPaymentIntentStatus.get(), paymentStatusValidationResponse);

            // A SUCCESS code means the payment is in another known state; the error text is then
            // the processing status description. For example, a SUCCEEDED intent when another
            // status was expected yields AUTH_ALREADY_CHARGED's description, and the "error" entry
            // makes hasError report it.
            if (paymentStatusValidationResponse.get("DIGITAL_PAYMENT_TRANS_CODE")
                    .equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
                String errorMessage = Objects
                        .isNull(paymentStatusValidationResponse.get("DPA_PROCESSING_STATUS"))
                                ? ErrorMessages.PAYMENT_STATUS_INFO
                                        .format(optionalOfPaymentIntentStatus.get().getValue())
                                : ((DPAPaymentProcessingStatus) paymentStatusValidationResponse
                                        .get("DPA_PROCESSING_STATUS")).getDescription();
                paymentStatusValidationResponse.put("error", errorMessage);
                return paymentStatusValidationResponse;
            }

            // Statuses that map to FAIL are reported as an invalid provider response, keeping the
            // FAIL code and TEMP_PROCESSING_ERROR set above.
            paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
            paymentStatusValidationResponse.put("error",
                    ErrorMessages.INVALID_PAYMET_STATUS.format(iPaymentRequest.getDigitalPaymentTransactionObject()
                            .getDigitalPaymentTransactionId(), paymentInformation.get("status"),
                            iPaymentRequest.getAuthorizationId()));
            return paymentStatusValidationResponse;
        }
        return paymentStatusValidationResponse;
    }

    /**
     * Checks that the request's payment type is known and that its Stripe equivalent is among the
     * types the provider reports for this payment.
     */
    protected Map<String, Object> validatePaymentType(IPaymentRequest iPaymentRequest,
            Map<String, Object> paymentInformation) {
        Map<String, Object> paymentTypeValidationResponse = null;
        Optional<PaymentType> optionalOfPaymentType = PaymentType
                .getPaymentTypeFromDPACode(iPaymentRequest.getPaymentType());

        // An unknown request type is rejected before the provider data is read, with no
        // transaction code or processing status.
        if (!optionalOfPaymentType.isPresent()) {
            paymentTypeValidationResponse = new HashMap<>();
            paymentTypeValidationResponse.put("error",
                    ErrorMessages.PAYMENT_TYPE_NOTSUPPORTED.format(
                            iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
                            iPaymentRequest.getPaymentType()));
            paymentTypeValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            paymentTypeValidationResponse.put("ATTRIBUTE",
                    parameterMap.get("PaymentType"));
            return paymentTypeValidationResponse;
        }

        PaymentType paymentTypeFromDPA = optionalOfPaymentType.get();
        // Expects the provider data to hold a list of payment type names under "PaymentType".
        ArrayList<String> paymentTypes = ArrayList.class.cast(paymentInformation.get("PaymentType"));
        boolean isPaymentTypeValid = false;
        // A case-insensitive scan that stops at the first match. Example: a request type whose
        // Stripe type is "card" matches a provider list ["CARD"].
        for (int index = 0; index < paymentTypes.size(); index++) {
            if (paymentTypeFromDPA.getStripePaymentType().equalsIgnoreCase(paymentTypes.get(index))) {
                isPaymentTypeValid = true;
                break;
            }
        }

        // No match means the type is not allowed for this payment; it is reported as an invalid
        // attribute with a temporary processing error.
        if (!isPaymentTypeValid) {
            paymentTypeValidationResponse = new HashMap<>();
            paymentTypeValidationResponse.put("error",
                    ErrorMessages.INVALID_PAYMET_TYPE.format(iPaymentRequest.getPaymentType()));
            paymentTypeValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            paymentTypeValidationResponse.put("ATTRIBUTE",
                    parameterMap.get("PaymentType"));
            paymentTypeValidationResponse.put("DPA_PROCESSING_STATUS",
                    DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR);
            return paymentTypeValidationResponse;
        }
        return paymentTypeValidationResponse;

    }

    /**
     * Fills the given map with the processing status and transaction code for an actual payment
     * status; both entries are set for every status.
     */
    protected void setErrorCodesFromPaymentStatus(PaymentStatus paymentIntentStatus,
            Map<String, Object> paymentStatusValidationResponse) {
        DPAPaymentProcessingStatus dpaPaymentProcessingStatus = null;
        DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode = null;
        // Every listed status keeps the SUCCESS code and lets the processing status carry the
        // outcome; statuses not listed get FAIL with a temporary processing error.
        switch (paymentIntentStatus) {
        case SUCCEEDED:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.AUTH_ALREADY_CHARGED;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
            break;
        case CANCELED:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.AUTH_CANCLED;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
            break;
        case PROCESSING:
        case CHARGE_PENDING:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.PROCESSING_PENDING;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
            break;
        // Statuses that still wait for customer action, confirmation or a payment method are all
        // reported as no authorization provided.
        case REQUIRES_ACTION:
        case REQUIRES_CONFIRMATION:
        case REQUIRES_PAYMENT_METHOD:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.NO_AUTH_PROVIDED;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
            break;
        case CHARGE_FAILED:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
            break;
        default:
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR;
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
            break;
        }
        paymentStatusValidationResponse.put("DPA_PROCESSING_STATUS", dpaPaymentProcessingStatus);
        paymentStatusValidationResponse.put("DIGITAL_PAYMENT_TRANS_CODE", digitalPaymentTransactionResultCode);
    }

    /**
     * Fetches merchant data for a tenant. It returns either an error map (MISSING_CONFIGURATION on
     * the Merchant attribute) or a map with secretApiKey, currency and L2L3. HTTP status errors
     * become an error map instead of an exception.
     */
    protected Map<String, Object> validateMerchantDetails(String url, String merchant,
            String tenantId, String transactionId) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("transactionId", transactionId);
        Map<String, Object> merchantValidationMap = new HashMap<>();
        ResponseEntity<Map> merchantDetailsResponseEntity = null;
		try {
			// URL placeholders are filled in the order tenant id, merchant.
			merchantDetailsResponseEntity = restTemplate.exchange(url, HttpMethod.GET,
    				new HttpEntity(headers), Map.class,
    				tenantId, merchant);
		}catch(HttpStatusCodeException e) {
			// The error body's errorMsg, when present, is added to the message; a body that parses
			// to null leaves it null.
			Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
			String response = null;
			if (!Objects.isNull(errorResponseBody)) {
					response =  errorResponseBody.get("errorMsg");
			}
			merchantValidationMap.put("A2C_ERROR_ID", A2CErrorId.MISSING_CONFIGURATION);
			merchantValidationMap.put("error",
	                ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchant, tenantId, response));
	        merchantValidationMap.put("ATTRIBUTE",
	                parameterMap.get("Merchant"));
	        return merchantValidationMap;
		}
        
        // Reached only after a successful exchange, so the entity is non-null here.
        Map merchantDetails = merchantDetailsResponseEntity.getBody();

        if (Objects.isNull(merchantDetails)) {
            merchantValidationMap.put("A2C_ERROR_ID", A2CErrorId.MISSING_CONFIGURATION);
            merchantValidationMap.put("error",
                    ErrorMessages.UNABLE_TO_GET_MERCHANT_INFORMATION.format(merchant, tenantId,
                            merchantDetailsResponseEntity.getBody()));
            merchantValidationMap.put("ATTRIBUTE",
                    parameterMap.get("Merchant"));
            return merchantValidationMap;
        }
        // The body must hold the merchant record under "Merchant". A merchant without a
        // secretApiKey is treated as not onboarded.
        Map<String, String> merchantDetailsMap = (Map) merchantDetails.get("Merchant");
        if (Objects.isNull(merchantDetailsMap.get("secretApiKey"))) {
            merchantValidationMap.put("A2C_ERROR_ID", A2CErrorId.MISSING_CONFIGURATION);
            merchantValidationMap.put("error",
                    ErrorMessages.MERCHANT_NOT_ONBOARDED.format(merchant));
            merchantValidationMap.put("ATTRIBUTE",
                    parameterMap.get("Merchant"));
            return merchantValidationMap;
        }
        // Only these three fields are passed on; createPaymentRequest later reads secretApiKey
        // from this map.
        merchantValidationMap.put("secretApiKey", merchantDetailsMap.get("secretApiKey"));
        merchantValidationMap.put("currency", merchantDetailsMap.get("currency"));
        merchantValidationMap.put("L2L3", merchantDetailsMap.get(Constants.L2L3_DATA));
        return merchantValidationMap;
    }

    /**
     * Implemented by subclasses to build their response type; every other createFailureResponse
     * overload funnels into it.
     */
    protected abstract S createFailureResponse(T t,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
            A2CErrorId a2cErrorId, DPAPaymentProcessingStatus dpaPaymentProcessingStatus,
            String a2cExceptionObjectAttributeName, String requestByPaytSrvcPrvdr);

    /**
     * Defaults the error id to INTERNAL_ERROR; the next overload then defaults the processing
     * status to TEMP_PROCESSING_ERROR.
     */
    protected S createFailureResponse(T t,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage) {
        return createFailureResponse(t, digitalPaymentTransactionResultCode, errorMessage,
                A2CErrorId.INTERNAL_ERROR);
    }

    protected S createFailureResponse(T t,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
            A2CErrorId a2cErrorId) {
        return createFailureResponse(t, digitalPaymentTransactionResultCode, errorMessage, a2cErrorId,
                DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR);
    }

    /**
     * Supplies null for the attribute name and the provider request id.
     */
    protected S createFailureResponse(T t,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
            A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus) {
        return createFailureResponse(t, digitalPaymentTransactionResultCode, errorMessage, a2cErrorId,
                paymenProcessingStatus, null, null);
    }

    /**
     * Equality is numeric and ignores scale, following compareAmount.
     */
    protected boolean isAmountEquals(String requestAmount, String piAmount) {
        return compareAmount(requestAmount, piAmount) == 0;
    }

    // Unparsable amounts are treated as not equal
    protected int compareAmount(String requestAmount, String piAmount) {

        // BigDecimal.compareTo ignores scale: "5.0" against "5.00" gives 0, and "5" against "4.99"
        // gives 1. A null or malformed value throws inside the try and yields 1.
        try {
            BigDecimal requestAmountBD = new BigDecimal(requestAmount);
            BigDecimal piAmountBD = new BigDecimal(piAmount);
            return requestAmountBD.compareTo(piAmountBD);
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * A validation result counts as an error only when it is non-null and holds an "error" entry;
     * a null or empty map, or one with data but no "error", passes.
     */
    protected final boolean hasError(Map<String, Object> validationResponse) {
        return !Objects.isNull(validationResponse) && !Objects.isNull(validationResponse.get("error"));
    }

    /**
     * Unpacks a validation map by its fixed keys, and absent keys become nulls; a map from
     * validateMerchantDetails, for example, supplies no transaction code. The provider request id
     * is read from "requestId".
     */
    protected S createFailureResponse(T t, Map<String, Object> valildationResponse) {
        return createFailureResponse(t,
                (DigitalPaymentTransactionResultCode) valildationResponse.get("DIGITAL_PAYMENT_TRANS_CODE"),
                (String) valildationResponse.get("error"),
                (A2CErrorId) valildationResponse.get("A2C_ERROR_ID"),
                (DPAPaymentProcessingStatus) valildationResponse.get("DPA_PROCESSING_STATUS"),
                (String) valildationResponse.get("ATTRIBUTE"),
                (String) valildationResponse.get("requestId"));
    }

    /**
     * Passes no request type, so amount errors are never read as refund errors.
     */
    protected S processStripeIOException(T t, Map<String, Object> stripeIOExceptionInfo) {
        return processStripeIOException(t, stripeIOExceptionInfo, null);
    }

    /**
     * Turns the info map of a StripeIOException into a failure response, based on the HTTP status
     * the provider returned. The transaction code starts as SUCCESS and becomes FAIL only in the
     * branches that set it, so declines and other business errors come back with SUCCESS and a
     * processing status.
     */
    protected S processStripeIOException(T t, Map<String, Object> stripeIOExceptionInfo, String paymentRequestType) {
        DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.SUCCESS;
        A2CErrorId a2cErrorId = null;
        DPAPaymentProcessingStatus dpaPaymentProcessingStatus = null;
        String a2cExceptionObjectAttributeName = null;
        // detailMessage is preferred as the error text, with "message" as the fallback below.
        String errorMessage = (String) stripeIOExceptionInfo.get(DETAIL_MSG);
        String requestByPaytSrvcPrvdr = (String) stripeIOExceptionInfo.get("requestId");

        Map<String, String> stripeErrorObject = (Map<String, String>) stripeIOExceptionInfo.get("stripeError");
        // Gson decodes JSON numbers as Double, so the status code arrives as, for example, 402.0,
        // and intValue gives 402.
        Double statusCode = (Double) stripeIOExceptionInfo.get(STATUS_CODE);
        switch (statusCode.intValue()) {
        // Request and payment errors are classified by the Stripe error code first, and by param
        // and type when the code is not recognised.
        case HttpURLConnection.HTTP_BAD_REQUEST:
        case 402:

            // An unknown or absent code gives an empty Optional, which becomes null here.
            StripeErrorCodes stripeErrorCode = (StripeErrorCodes) StripeErrorCodes.getStripeErrorCodeEnum(stripeErrorObject.get(CODE))
                    .orElseGet(() -> null);
            if (!Objects.isNull(stripeErrorCode)) {
                // Technical codes fail the transaction and take the error id, attribute and
                // processing status from processErrorCodeForTechnicalError. Other known codes keep
                // SUCCESS and set only a processing status.
                if (stripeErrorCode.isTechnicalError()) {

                    Map<String, Object> errorCodeProcessingResult = processErrorCodeForTechnicalError(stripeErrorCode,
                            stripeErrorObject);
                    a2cErrorId = (A2CErrorId) errorCodeProcessingResult.get("A2C_ERROR_ID");
                    a2cExceptionObjectAttributeName = (String) errorCodeProcessingResult.get("ATTRIBUTE");
                    digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
                    dpaPaymentProcessingStatus = (DPAPaymentProcessingStatus) errorCodeProcessingResult
                            .get("DPA_PROCESSING_STATUS");
                    break;
                }
                dpaPaymentProcessingStatus = getDPAPaymentProessingStatusforNonTechnicalErrors(stripeErrorCode);
                break;
            }
            // Each entry from the helper replaces the default only when present. For example, a
            // "currency" param with a non-request error type leaves the code at SUCCESS and sets
            // GENERAL_PAYMENT_ERROR.
            Map<String, Object> handleStripeErrorsWithoutErrorCodeResponse = handleStripeErrorsWithoutErrorCode(
                    stripeErrorObject, paymentRequestType);
            if (!Objects.isNull(handleStripeErrorsWithoutErrorCodeResponse.get("A2C_ERROR_ID"))) {
                a2cErrorId = (A2CErrorId) handleStripeErrorsWithoutErrorCodeResponse.get("A2C_ERROR_ID");
            }
            if (!Objects.isNull(handleStripeErrorsWithoutErrorCodeResponse.get("ATTRIBUTE"))) {
                a2cExceptionObjectAttributeName = (String) handleStripeErrorsWithoutErrorCodeResponse
                        .get("ATTRIBUTE");
            }
            if (!Objects.isNull(handleStripeErrorsWithoutErrorCodeResponse.get("DIGITAL_PAYMENT_TRANS_CODE"))) {
                digitalPaymentTransactionResultCode = (DigitalPaymentTransactionResultCode) handleStripeErrorsWithoutErrorCodeResponse
                        .get("DIGITAL_PAYMENT_TRANS_CODE");
            }
            if (!Objects.isNull(handleStripeErrorsWithoutErrorCodeResponse.get("DPA_PROCESSING_STATUS"))) {
                dpaPaymentProcessingStatus = (DPAPaymentProcessingStatus) handleStripeErrorsWithoutErrorCodeResponse
                        .get("DPA_PROCESSING_STATUS");
            }
            break;
        // Authentication and permission errors name the merchant attribute under incorrect
        // credentials.
        case HttpURLConnection.HTTP_UNAUTHORIZED:
        case HttpURLConnection.HTTP_FORBIDDEN:
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
            a2cErrorId = A2CErrorId.INCORRECT_CREDENTIALS;
            a2cExceptionObjectAttributeName = parameterMap.get("Merchant");
            break;
        // Example: statusCode 404.0 gives FAIL and INVALID_ATTRIBUTE on the authorizationId
        // attribute, with GENERAL_PAYMENT_ERROR.
        case HttpURLConnection.HTTP_NOT_FOUND:
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
            a2cErrorId = A2CErrorId.INVALID_ATTRIBUTE;
            a2cExceptionObjectAttributeName = parameterMap.get("authorizationId");
            dpaPaymentProcessingStatus = DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR;
            break;
        case HttpURLConnection.HTTP_CONFLICT:
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
            a2cErrorId = A2CErrorId.INTERNAL_ERROR;
            break;
        // Provider-side errors and 429 responses fail with an invalid-response id and no
        // processing status.
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
        case HttpURLConnection.HTTP_BAD_GATEWAY:
        case HttpURLConnection.HTTP_UNAVAILABLE:
        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
        case 429:
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
            a2cErrorId = A2CErrorId.INVALID_RESPONSE_FROM_PSP;
            break;
        // Any other status keeps SUCCESS, with no error id or processing status.
        default:
            break;
        }

        if (Objects.isNull(errorMessage)) {
            errorMessage = (String) stripeIOExceptionInfo.get("message");
        }
        return createFailureResponse(t, digitalPaymentTransactionResultCode, errorMessage, a2cErrorId,
                dpaPaymentProcessingStatus, a2cExceptionObjectAttributeName, requestByPaytSrvcPrvdr);
    }

    /**
     * Classifies a Stripe error without a recognised code by its param and type fields. The
     * returned map holds only the entries the caller should override.
     */
    private Map<String, Object> handleStripeErrorsWithoutErrorCode(Map<String, String> stripeErrorObject,
            String paymentRequestType) {
        String param = stripeErrorObject.get(PARAM);
        String type = stripeErrorObject.get(TYPE);
        Map<String, Object> responseMap = new HashMap<>();
        // Without a param, no attribute can be named, so the error is an invalid provider response
        // and a failed transaction.
        if (Objects.isNull(param)) {
            responseMap.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
            responseMap.put("DIGITAL_PAYMENT_TRANS_CODE", DigitalPaymentTransactionResultCode.FAIL);
            return responseMap;
        }

        switch (param) {
        case "currency":
            // Only an invalid_request_error on currency names the currency attribute; any other
            // type there is a general payment error. The type must be present, because
            // equalsIgnoreCase is called on it.
            if (type.equalsIgnoreCase(INVALID_REQ_ERROR)) {
                responseMap.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
                responseMap.put("ATTRIBUTE",
                        parameterMap.get("currency"));
                responseMap.put("DIGITAL_PAYMENT_TRANS_CODE", DigitalPaymentTransactionResultCode.FAIL);
                return responseMap;
            } else {
                responseMap.put("DPA_PROCESSING_STATUS",
                        DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
                return responseMap;
            }
        case "amount":
            // An invalid amount is read as a refund larger than the original only for REFUND
            // requests; in every other case it is a general payment error.
            if (type.equalsIgnoreCase(INVALID_REQ_ERROR)
                    && "REFUND".equals(paymentRequestType)) {
                responseMap.put("DPA_PROCESSING_STATUS",
                        DPAPaymentProcessingStatus.REFUND_AMT_MORE_THAN_ORIGINAL_AMT);
            } else {
                responseMap.put("DPA_PROCESSING_STATUS",
                        DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            }
            return responseMap;
        default:
            responseMap.put("DPA_PROCESSING_STATUS",
                    DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            return responseMap;
        }
    }

    /**
     * Maps non-technical Stripe codes to a processing status; codes not listed become
     * GENERAL_PAYMENT_ERROR.
     */
    private DPAPaymentProcessingStatus getDPAPaymentProessingStatusforNonTechnicalErrors(StripeErrorCodes stripeErrorCode) {
        switch (stripeErrorCode) {
        case CHARGE_ALREADY_REFUNDED:
            return DPAPaymentProcessingStatus.PAYMENT_WAS_REFUNDED;
        case CARD_DECLINED:
            return DPAPaymentProcessingStatus.CC_ACC_DECLINED;
        case CHARGE_EXPIRED_FOR_CAPTURE:
            return DPAPaymentProcessingStatus.AUTH_CANCLED;
        case CHARGE_ALREADY_CAPTURED:
            return DPAPaymentProcessingStatus.AUTH_ALREADY_CHARGED;
        case EXPIRED_CARD:
            return DPAPaymentProcessingStatus.CC_EXPIRED;
        case PROCESSING_ERROR:
            return DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR;
        // Card data errors, such as a wrong number, CVC, expiry or card type, all become a card
        // validation failure.
        case INVALID_CARD_TYPE:
        case INCORRECT_CVC:
        case INVALID_CVC:
        case INVALID_EXPIRY_MONTH:
        case INVALID_EXPIRY_YEAR:
        case INCORRECT_NUMBER:
            return DPAPaymentProcessingStatus.CC_VALIDATION_FAIL;
        case PAYMENT_INTENT_AUTHENTICATION_FAILURE:
            return DPAPaymentProcessingStatus.APPROVAL_FAILED;
        default:
            return DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR;
        }

    }

    /**
     * Maps technical Stripe codes to an error id and an attribute, and for some groups a
     * processing status.
     */
    private Map<String, Object> processErrorCodeForTechnicalError(StripeErrorCodes stripeErrorCode,
            Map<String, String> stripeErrorObject) {
        Map<String, Object> response = new HashMap<>();
        switch (stripeErrorCode) {
        case PARAMETER_INVALID_EMPTY:
        case PARAMETER_INVALID_INTEGER:
        case PARAMETER_INVALID_STRING_BLANK:
        case PARAMETER_INVALID_STRING_EMPTY:
        case PARAMETER_MISSING:
        case PARAMETER_UNKNOWN:
        case CHARGE_INVALID_PARAMETER:
        case PAYMENT_INTENT_INVALID_PARAMETER:
        case PAYMENT_METHOD_INVALID_PARAMETER:
        case PAYMENT_METHOD_INVALID_PARAMETER_TESTMODE:
        case SETUP_INTENT_INVALID_PARAMETER:
        case INVALID_CHARGE_AMOUNT:
        case INVALID_CHARACTERS:
        case EMAIL_INVALID:
        case INCORRECT_ADDRESS:
        case INCORRECT_ZIP:
        case CARDHOLDER_PHONE_NUMBER_REQUIRED:
            response.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            String param = stripeErrorObject.get(PARAM);
            String attribute = null;
            // The "amount" param is translated to this adapter's amount attribute name. Any other
            // param name is reported as Stripe sent it, and a missing param leaves the attribute
            // null.
            if (!Objects.isNull(param)) {
                switch (param) {
                case "amount":
                    attribute = parameterMap.get("amount");
                    break;
                default:
                    attribute = param;
                    break;
                }
            }
            response.put("ATTRIBUTE", attribute);
            response.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            break;
        case AMOUNT_TOO_LARGE:
        case AMOUNT_TOO_SMALL:
            response.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            response.put("ATTRIBUTE", parameterMap.get("amount"));
            response.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            break;
        // API key problems name the merchant attribute and set no processing status.
        case SECRET_KEY_REQUIRED:
        case API_KEY_EXPIRED:
        case PLATFORM_API_KEY_EXPIRED:
            response.put("A2C_ERROR_ID", A2CErrorId.INCORRECT_CREDENTIALS);
            response.put("ATTRIBUTE", parameterMap.get("Merchant"));
            break;
        case RESOURCE_MISSING:
            // A missing resource is reported against the authorizationId attribute as an invalid
            // attribute with a general payment error.
            response.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR);
            response.put("A2C_ERROR_ID", DigitalPaymentTransactionResultCode.FAIL);
            response.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            response.put("ATTRIBUTE", parameterMap.get("authorizationId"));
            break;
        default:
            // Any other technical code is an internal error with no attribute or processing
            // status.
            response.put("A2C_ERROR_ID", A2CErrorId.INTERNAL_ERROR);
        }
        return response;
    }
    
    /**
     * Runs the amount, currency, payment type and status checks in that order and returns the
     * first failing result, or else the status check's result, which is null when the status
     * matches.
     */
    protected Map<String, Object> validatePaymentInformation(IPaymentRequest iPaymentRequest, Map<String, Object> paymentInformation) {

        Map<String, Object> validationResponse = null;
        validationResponse = validateAmountAndCurrency(iPaymentRequest, paymentInformation);
        if (hasError(validationResponse))
            return validationResponse;
        validationResponse = validatePaymentType(iPaymentRequest, paymentInformation);
        if (hasError(validationResponse))
            return validationResponse;
        // The expected status comes from parameterMap's "status" entry, which must be an exact
        // PaymentStatus constant name; otherwise valueOf throws.
        validationResponse = validatePaymentStatus(iPaymentRequest, paymentInformation,
                PaymentStatus.valueOf(parameterMap.get("status")));
        if (hasError(validationResponse))
            return validationResponse;
        return validationResponse;
    }

    /**
     * Returns an empty map when every field is present and the type is known, so hasError lets it
     * pass.
     */
    protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {
        Map<String, Object> validationResponse = new HashMap<>();
        String missingAttr = null;
        // Only the first missing field is reported, in the order amount, currency, authorization
        // id, payment type, merchant. For example, with both amount and currency null, only
        // amount's attribute name appears.
        if (Objects.isNull(iPaymentRequest.getAmount())) {
            missingAttr = parameterMap.get("amount");
        } else if (Objects.isNull(iPaymentRequest.getCurrency())) {
            missingAttr = parameterMap.get("currency");
        } else if (Objects.isNull(iPaymentRequest.getAuthorizationId())) {
            missingAttr = parameterMap.get("authorizationId");
        } else if (Objects.isNull(iPaymentRequest.getPaymentType())) {
            missingAttr = parameterMap.get("PaymentType");
        } else if (Objects.isNull(iPaymentRequest.getMerchant())) {
            missingAttr = parameterMap.get("Merchant");
        }
        
        if (!Objects.isNull(missingAttr)) {
            validationResponse.put("ATTRIBUTE", missingAttr);
            validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
            validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
            return validationResponse;
        }
        // Reached only when all five fields are present; a payment type without a DPA mapping is
        // an invalid attribute.
        if (!PaymentType.getPaymentTypeFromDPACode(iPaymentRequest.getPaymentType()).isPresent()) {
            validationResponse.put("ATTRIBUTE", "PaymentType");
            validationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
            validationResponse.put("error",
                    ErrorMessages.PAYMENT_TYPE_NOTSUPPORTED.format(iPaymentRequest.getPaymentType()));
        }
        return validationResponse;
    }

    /**
     * Decodes an error from the payment page service into a failure response. Every branch uses
     * FAIL except the Stripe branch, where processStripeIOException decides.
     */
    protected S handleErrorFromPaymentPage(T t, HttpStatusCodeException e) {
        // A non-JSON body is reported as an internal error carrying the HTTP exception's message.
        if (!Utilities.isValidJson(e.getResponseBodyAsString())) {
            return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, e.getMessage(),
                    A2CErrorId.INTERNAL_ERROR);
        }
        Map<String, Object> errorJsonMap = gson.fromJson(e.getResponseBodyAsString(), Map.class);
        String originalErrorCode = (String) errorJsonMap.get("error_code");
        String errorMessage = (String) errorJsonMap.get("error");
        String parameter = (String) errorJsonMap.get("PARAMETER_NAME");
        // Without an error_code, the page's error text and parameter are reported as an internal
        // error.
        if (Objects.isNull(originalErrorCode)) {
            return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                    A2CErrorId.INTERNAL_ERROR, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        }
        // valueOf needs the exact constant name and throws for anything else.
        PaymentPageErrorCodes paymentPageErrorCodes = PaymentPageErrorCodes.valueOf(originalErrorCode);
        return handlePaymentPageErrorCodes(t, paymentPageErrorCodes, errorJsonMap);

    }
    
    protected S handlePaymentPageErrorCodes(T t, PaymentPageErrorCodes paymentPageErrorCodes,
            Map<String, Object> errorJsonMap) {
        String errorMessage = (String) errorJsonMap.get("error");
        String parameter = (String) errorJsonMap.get("PARAMETER_NAME");
        // Each page error code sets its own error id; all of them use TEMP_PROCESSING_ERROR, the
        // page's error text and parameter name, and no provider request id.
        switch (paymentPageErrorCodes) {
        case MERCHANT_NOT_ONBOARDED: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                A2CErrorId.MISSING_CONFIGURATION, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        case INVALID_REQUEST_PARAMETER: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL,
                errorMessage, A2CErrorId.INVALID_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter,
                null);
        case MISSING_MANDATORY_PARAMETER: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL,
                errorMessage, A2CErrorId.MISSING_MANDATORY_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter,
                null);
        case FETCH_MERCHANT_ERROR: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                A2CErrorId.MISSING_MANDATORY_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        case FETCH_PI_ERROR: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                A2CErrorId.INVALID_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        case CREATE_PM_ERROR: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                A2CErrorId.MISSING_MANDATORY_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        case CREATE_PI_ERROR: return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                A2CErrorId.MISSING_MANDATORY_ATTRIBUTE, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        // The stripeError field is a JSON string holding the info map that
        // processStripeIOException expects, including statusCode; it is handled with no request
        // type.
        case STRIPE_ERROR: {
            Map<String, Object> stripeErrorObject = gson.fromJson((String) errorJsonMap.get("stripeError"),
                    Map.class);
            return processStripeIOException(t, stripeErrorObject);
        }
        default:
            return createFailureResponse(t, DigitalPaymentTransactionResultCode.FAIL, errorMessage,
                    A2CErrorId.INTERNAL_ERROR, DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR, parameter, null);
        }
    }

}
