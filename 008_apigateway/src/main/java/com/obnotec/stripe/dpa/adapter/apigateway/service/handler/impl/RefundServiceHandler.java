package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.RefundException;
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Refund;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.RefundRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.RefundRequestHolder.RefundRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.RefundResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.RefundResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * 
 * This class provides implementation required for handling the Refund Request and generating Refund Response 
 *
 */
@Service("RefundServiceHandler")
@Scope("prototype")
public class RefundServiceHandler extends AbstractExternalPaymentServiceHandler<RefundRequestHolder.RefundRequest, RefundResponse> {

    /**
     * Internal constant for RefundResponseMap key 'RefundID'
     */
    private static final String REFUND_ID = "RefundId";

    /**
     * Internal constant for Refund DateTime reported in Response by stripe
     */
    private static final String REFUND_CREATION_DATETIME = "refund_creation_datetime";
    
    /**
     * Internal constant for name of the method handleRequest()
     */
    private static final String METHOD_HANDLE_REQ = "handleRequest()";

    /**
     * Internal constant for name of the method  sendRequestForRefund()
     */
    private static final String METHOD_SEND_REQUEST_FOR_REFUND = "sendRequestForRefund()";

    /**
     * Name of amount parameter in request/response helper map object
     */
    private static final String AMOUNT_PARAMETER = "AmountInRefundCurrency";

    /**
     * Name of currency parameter in request/response helper map object
     */
    private static final String CURRENCY_PARAMETER = "RefundCurrency";

    /**
     * Name of merchant parameter in request/response helper map object
     */
    private static final String MERCHANT_PARAMETER = "Account";

    /**
     * Name of authorization parameter in request/response helper map object
     */
    private static final String AUTHORIZATION_PARAMETER = "PaymentByPaymentServicePrvdr";

    /**
     * Name of paymentType parameter in request/response helper map object
     */
    private static final String PAYMENT_TYPE_PARAMETER = "PaymentType";

    /**
     * {@link Map} object used as a helper object for mapping Stripe specific values to attribute from Request/Response 
     * and conversely
     */
    private Map<String, Object> refundResponseMap;
    
    /**
     * {@link Map} object used as a helper object for mapping REFUND DATETIME to Refund Under/Over Credited Response
     */
    private Map<String, Object> overCreditRefundDateTime;

    /**
     * Instance of {@link Gson} injected by Spring for parsing JSON from or to an object
     */
    @Autowired
    private Gson gson;

    /**
     * Instance of {@link PaymentServiceHandlerFactory} autowired for creating PaymentServiceHandler
     */
    @Autowired
    private PaymentServiceHandlerFactory paymentServiceHandlerFactory;

    /**
     * Initializes the helperMap by adding required name-value pairs for mapping Stripe specific values to attribute from 
     * Request/Response and conversely.<br>>
     * Provides minimum bindings required for parsing the incoming requests and generating required response 
     * for and from outside world
     */
    public RefundServiceHandler() {
        // These keys map request field names to the attribute names reported in error responses.
        // For example, "currency" resolves to "RefundCurrency" for the currency-mismatch error.
        // The "status" entry maps to the SUCCEEDED status text.
        parameterMap.put("amount", AMOUNT_PARAMETER);
        parameterMap.put("currency", CURRENCY_PARAMETER);
        parameterMap.put("Merchant", MERCHANT_PARAMETER);
        parameterMap.put("authorizationId", AUTHORIZATION_PARAMETER);
        parameterMap.put("PaymentType", PAYMENT_TYPE_PARAMETER);
        parameterMap.put("status", PaymentStatus.SUCCEEDED.toString());
    }

    /**
     * Method to parse the incoming payment request JSON and forward it for further processing
     * 
     *  @param adapterServiceRequest  {@link AdapterServiceRequest} Request needs to be processed.
     *  
     *  @return {@link ResponseEntity} Success response containing the response object generated; otherwise Error Response(if Refund
     *  Request Object is missing null from the request)
     */
    @Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
        // The request is stored on the instance because later steps read it. This works because
        // the bean is prototype-scoped, so each handler instance serves one request.
        this.adapterServiceRequest = adapterServiceRequest;

        if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
            Map<String, String> responseMap = new HashMap<>();
            adapterServiceRequest.getLogger().error(ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format(),
                    METHOD_HANDLE_REQ, new PaymentProcessingException(ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format()));
            responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
            // When there is no payload, no refund is attempted. The caller gets a 500 whose body
            // is a JSON object with a single "error" entry.
            return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
        }

        var refundRequestHolder = gson.fromJson(adapterServiceRequest.getRequestPayload(), RefundRequestHolder.class);

        return processListOfRefundRequests(refundRequestHolder.getRefunds());
    }

    /**
     * Method receives the list of Refund requests from the payment request JSON and then processes each of the refund request 
     * and creates appropriate reposne for it and then finally returns the complete Refund holder object containing individual 
     * {@link RefundResponse} for each refund request processed.
     * 
     * @param refundRequestList {@link List<RefundRequest>} List of refunds to be processed
     * @return {@link ResponseEntity}
     */
    private ResponseEntity<String> processListOfRefundRequests(List<RefundRequest> refundRequestList) {

        RefundResponseHolder refundResponseHolder = new RefundResponseHolder();

        // getRefunds() must return a list, not null. Responses are added in the same order as the
        // requests.
        for (int i = 0; i < refundRequestList.size(); i++) {

            var refundRequest = refundRequestList.get(i);
            RefundResponse refundResponse = null;

            // The instance fields are reset for every refund because createRefund reads them.
            // Without the reset, the refund ID, creation time or error timestamp from the previous
            // list entry would appear in this entry's response.
            refundResponseMap = new HashMap<>();
            overCreditRefundDateTime = null;

            try {
                // The exception is caught per refund so that one failure becomes a FAIL entry and
                // the loop continues with the rest. Exception types other than ApiGatewayException
                // are not caught here and end the whole request.
                refundResponse = processRefundRequest(refundRequest);
            } catch (ApiGatewayException ex) {
                ex.printStackTrace();
                refundResponse = createFailureResponse(refundRequest, DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
            }
            refundResponseHolder.getListOfRefundReponse().add(refundResponse);
        }

        // The status is always 200 once the list is processed. Success or failure is reported per
        // entry in the holder, and an empty list gives a holder with no entries.
        return ResponseEntity.ok(gson.toJson(refundResponseHolder));
    }

    /**
     * Method to process the Refund Request and generate appropriate response based on processing result
     * 
     *  @param refundRequest  {@link RefundRequest} Request a single refund request to be processed
     *  
     *  @return {@link RefundResponse} Success response containing the response object generated; otherwise Error Response(if
     *  mandatory parameters are missing or the merchant validation fails)
     */
    private RefundResponse processRefundRequest(RefundRequest refundRequest)  {

        // When the payment type is absent and the source carries a card, the type is set to CARD.
        // The handler lookup below then resolves the card handler instead of rejecting the
        // request.
        if (Objects.isNull(refundRequest.getPaymentType()) && refundRequest.getSource().getCard() != null)
            refundRequest.getSource().setPaymentType(PaymentType.CARD.getValue());

        Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(refundRequest);
        if (hasError(requestParametersValidationResponse)) {
            return createFailureResponse(refundRequest, requestParametersValidationResponse);
        }

        // This takes the third comma-separated element of the service URL, so that URL must hold
        // at least three elements. Mandatory parameters are checked first because this step
        // dereferences the request's source and merchant.
        Map<String, Object> merchantValidationResponse = validateMerchantDetails(
                adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2],
                refundRequest.getSource().getMerchant().getAccount(),
                adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());

        if (hasError(merchantValidationResponse)) {
            return createFailureResponse(refundRequest, merchantValidationResponse);
        }
        // The merchant account is overwritten with the "secretApiKey" from the validation result.
        // The refund call that follows sends this value instead of the account the client
        // supplied.
        refundRequest.getSource().getMerchant().setAccount((String) merchantValidationResponse.get("secretApiKey"));
        return sendRequestForRefund(refundRequest);
    }

    /**
     * Method gets the corresponding {@link IPaymentServiceHandler} instance and sends the refund requests to that handler for
     * processing. Based on the response generated from {@link IPaymentServiceHandler} a success or failure reponse is generated
     * otherwise. In additon unique handling of {@link StripeIOException}($Exception to DPA and Stripe interaction failures) and
     * {@link RefundException}($Exception to denote the verification failure) is also performed.
     *  
     * @param refundRequest {@link RefundRequest} request containing the refund details for which the refund needs to be initiated
     * @return  {@link RefundResponse} Success Response containing the response object generated; otherwise Error Response
     */
    private RefundResponse sendRequestForRefund(RefundRequest refundRequest) {

        // A payment type with no known DPA code raises PaymentProcessingException with the
        // unsupported-type message before any refund call is made.
        IPaymentServiceHandler<ResponseEntity<Map>, AdapterServiceRequest, IPaymentRequest> paymentServiceHandler = paymentServiceHandlerFactory
                .getPaymentServiceHandler(
                        PaymentType.getPaymentTypeFromDPACode(refundRequest.getPaymentType())
                                .orElseThrow(() -> new PaymentProcessingException(
                                        ErrorMessages.PAYMENT_TYPE_NOTSUPPORTED.format(refundRequest.getPaymentType()))));

        ResponseEntity<Map> refundRequestResponseEntity = null;
        try {
            refundRequestResponseEntity = paymentServiceHandler.refund(adapterServiceRequest, refundRequest);
        } catch (RefundException refundException) {
            return processRefundException(refundRequest, refundException);
        } catch (StripeIOException ex) {
            // Instant.parse needs an ISO-8601 instant in the "timestamp" entry of the error info.
            // The value is formatted here and kept in overCreditRefundDateTime. createRefund uses
            // it as the refund date only when the response map has no creation datetime. The map
            // is always empty on this path because it was reset in the loop.
            var dateTimeForOverCreditRefund = ex.getStripeErrorInfo().get("timestamp");
            overCreditRefundDateTime = new HashMap<>();
            overCreditRefundDateTime.put("timestamp",Utilities.getDateTime(Instant.parse(dateTimeForOverCreditRefund.toString())));
            return processStripeIOException(refundRequest, ex.getStripeErrorInfo(), "REFUND");
        }

        adapterServiceRequest.getLogger().info(ApiGwMessages.REFUND_RESPONSE.format(refundRequestResponseEntity.getBody()),
                METHOD_SEND_REQUEST_FOR_REFUND);

        // Only an exact 200 OK counts as success, so other 2xx statuses go to the declined path.
        // The body replaces refundResponseMap so that createRefund can read "RefundId" and
        // "refund_creation_datetime" from it.
        if (HttpStatus.OK.equals(refundRequestResponseEntity.getStatusCode())) {
            refundResponseMap = refundRequestResponseEntity.getBody();
            return createRefundSuccessResponse(refundRequest,DPAPaymentProcessingStatus.SUCCESS);
        }

        // For a non-OK response, the body's text becomes the error message, or null when there is
        // no body. The failure is marked as an invalid PSP response with the transaction declined.
        return createFailureResponse(refundRequest, DigitalPaymentTransactionResultCode.FAIL,
                Objects.isNull(refundRequestResponseEntity.getBody()) ? null : refundRequestResponseEntity.getBody().toString()
                    ,A2CErrorId.INVALID_RESPONSE_FROM_PSP,
                    DPAPaymentProcessingStatus.TRANSACTION_DECLINED);

    }

    /**
     * Incase of any {@link RefundException} exception processing is done on the {@link RefundException} exception received. 
     * Based on the errorCode received in the exception {@link RefundException} differential processing is done and appropriate 
     * response is created and returned.
     * @param refundRequest {@link RefundRequest} Request for which the error response is to be generated
     * @param refundException {@link RefundException} an exception received while processing the {@link RefundRequest}
     * @return {@link RefundResponse} the response generated for the given error code
     */
    private RefundResponse processRefundException(RefundRequest refundRequest, RefundException refundException) {

        // The error code must not be null, because a switch on a null String throws
        // NullPointerException. Unlisted codes fall back to a plain FAIL carrying the exception
        // message.
        switch (refundException.getErrorCode()) {
            case "CURRENCY_MISMATCH":
                return createFailureResponse(refundRequest, DigitalPaymentTransactionResultCode.FAIL,
                        refundException.getMessage(), A2CErrorId.INVALID_ATTRIBUTE,
                        DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR, parameterMap.get("currency"), null);
            // An invalid charge status is reported with result code SUCCESS, so
            // createFailureResponse builds a filled Refund rather than an empty one. Its status
            // name is the GENERAL_PAYMENT_ERROR description, followed by a space and the exception
            // message when there is one.
            case "INVALID_CHARGE_STATUS":
                var refundErrorMessage = new StringBuilder(DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR.getDescription());
                if(!Objects.isNull(refundException.getMessage())) refundErrorMessage.append(' ').append(refundException.getMessage());
                return createFailureResponse(refundRequest, DigitalPaymentTransactionResultCode.SUCCESS,
                        refundErrorMessage.toString(), null, DPAPaymentProcessingStatus.GENERAL_PAYMENT_ERROR, null, null);
            default:
                return createFailureResponse(refundRequest, DigitalPaymentTransactionResultCode.FAIL,
                        refundException.getMessage());
        }
    }

    /**
     * Helper method to create appropriate Refund Success Response object {@link RefundResponse}. It uses {@link RefundResponse},
     * {@link DigitalPaymentTransactionResultCode} and {@link DPAPaymentProcessingStatus} objects along with given 
     * {@link RefundRequest} to create response.
     * Internally it invokes {@link AbstractExternalPaymentServiceHandler#createDigitalPaymentResponseObject(RefundRequest, DigitalPaymentTransactionResultCode, String)} 
     * and {@link RefundServiceHandler#createRefund(RefundRequest, DPAPaymentProcessingStatus)} to create the 
     * DigitalPaymentTransaction and Refund object respectively and sets it in the response.
     * 
     * @param chargeRequest {@link RefundRequest} base refund request objet for which the response needs to be generated
     * @param dpaPaymentProcessingStatus {@link DPAPaymentProcessingStatus} Payment processing status object
     * @return {@link RefundResponse} a new payment refund response object.
     */
    private RefundResponse createRefundSuccessResponse(RefundRequest chargeRequest,
            DPAPaymentProcessingStatus dpaPaymentProcessingStatus) {
        RefundResponse refundResponse = new RefundResponse();

        // A success response carries SUCCESS as both the result code and the message text.
        refundResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(chargeRequest,
                DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString()));
        refundResponse.setRefund(createRefund(chargeRequest, dpaPaymentProcessingStatus));
        return refundResponse;
    }

    /**
     * Helper method to create appropriate Refund Failure Response object {@link RefundResponse }. It uses {@link RefundResponse},
     * {@link DigitalPaymentTransactionResultCode}, error code details and {@link DPAPaymentProcessingStatus} objects along with 
     * given {@link RefundRequest} to create response.
     * Internally it invokes {@link AbstractExternalPaymentServiceHandler#createDigitalPaymentResponseObject(RefundRequest, DigitalPaymentTransactionResultCode, String, A2CErrorId, String, String)} 
     * and {@link RefundServiceHandler#createRefund(RefundRequest, DPAPaymentProcessingStatus, String)} to create the 
     * DigitalPaymentTransaction and Refund object respectively and sets it in the response.
     * 
     * @param refundRequest {@link RefundRequest} base refund request for which the response needs to be generated
     * @param digitalPaymentTransactionResultCode {@link DigitalPaymentTransactionResultCode} resultCode for the response
     * @param errorMessage String error message which needs to added in the response
     * @param a2cErrorId {@link A2CErrorId} required by some error codes additionally by {@link AbstractExternalPaymentServiceHandler#createDigitalPaymentResponseObject(RefundRequest, DigitalPaymentTransactionResultCode, String, A2CErrorId, String, String)}
     * @param paymenProcessingStatus {@link DPAPaymentProcessingStatus} response processing status for the response
     * @param missingAttribute String name of attribute in case of error ids {@link A2CErrorId#MISSING_MANDATORY_ATTRIBUTE} and {@link A2CErrorId#INVALID_ATTRIBUTE}
     * @param requestByPaytSrvcPrvdr String authorization Id required by some error codes additionally by {@link AbstractExternalPaymentServiceHandler#createDigitalPaymentResponseObject(RefundRequest, DigitalPaymentTransactionResultCode, String, A2CErrorId, String, String)}
     * @return {@link RefundResponse} a new payment refund response Failure object.
     */
    @Override
    protected RefundResponse createFailureResponse(RefundRequest refundRequest,
            DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage, A2CErrorId a2cErrorId,
            DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {

        RefundResponse refundResponse = new RefundResponse();

        // Null arguments default to TEMP_PROCESSING_ERROR, FAIL and INTERNAL_ERROR, so the lines
        // below never see a null status, result code or error ID.
        if (Objects.isNull(paymenProcessingStatus))
            paymenProcessingStatus = DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR;

        if (Objects.isNull(digitalPaymentTransactionResultCode))
            digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;

        if (Objects.isNull(a2cErrorId))
            a2cErrorId = A2CErrorId.INTERNAL_ERROR;

        refundResponse
                .setDigitalPaymentTransaction(
                        createDigitalPaymentResponseObject(refundRequest, digitalPaymentTransactionResultCode,
                                errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));

        // Only the SUCCESS result code yields a filled Refund. Every other code gets an empty
        // Refund object, so no amount, currency or date is reported for it.
        if (!digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
            refundResponse.setRefund(new Refund());
        } else {
            refundResponse.setRefund(createRefund(refundRequest, paymenProcessingStatus, errorMessage));
        }

        return refundResponse;
    }

    /**
     * Helper method to create {@link Refund} object using the given {@link RefundRequest} 
     * and {@link DPAPaymentProcessingStatus}
     * 
     * @param refundRequest {@link RefundRequest} base refund request for which the response needs to be generated
     * @param paymenProcessingStatus {@link DPAPaymentProcessingStatus} payment processing status object
     * @param customText String text to be set in the refundStatusName
     * @return {@link Refund} a new refund object.
     */
    private Refund createRefund(RefundRequest refundRequest, DPAPaymentProcessingStatus paymenProcessingStatus, String customText) {

        var refund = new Refund();

        refund.setPaymentByPaymentServicePrvdr(refundRequest.getAuthorizationId());
        // When the provider response has no "RefundId", as on every failure path, the provider
        // refund ID is null.
        refund.setRefundByPaymentServiceProvider(Objects.isNull(refundResponseMap.get(REFUND_ID)) ? null : refundResponseMap.get(REFUND_ID).toString());
        refund.setAmountInRefundCurrency(refundRequest.getAmount());
        refund.setRefundCurrency(refundRequest.getCurrency());
        // The refund date is chosen in this order: the provider's creation datetime, then the
        // timestamp kept from a StripeIOException, then null. The cast to String holds because the
        // timestamp was already formatted when it was stored.
        refund.setRefundDateTime(Objects.isNull(refundResponseMap.get(REFUND_CREATION_DATETIME)) ? 
                Objects.isNull(overCreditRefundDateTime)? null : (String) overCreditRefundDateTime.get("timestamp")  : Utilities.getDateTime(refundResponseMap.get(REFUND_CREATION_DATETIME)));
        refund.setDetailedRefundStatus(paymenProcessingStatus.getId());
        // A null customText falls back to the status description.
        refund.setRefundStatusName(Objects.isNull(customText) ? paymenProcessingStatus.getDescription() : customText);

        return refund;
    }

    /**
     * Helper method to create {@link Refund} object using the given {@link RefundRequest} 
     * and {@link DPAPaymentProcessingStatus}
     * 
     * @param refundRequest {@link RefundRequest} base refund request for which the response needs to be generated
     * @param paymenProcessingStatus {@link DPAPaymentProcessingStatus} payment processing status object
     * @return {@link Refund} a new refund object.
     */
    private Refund createRefund(RefundRequest refundRequest, DPAPaymentProcessingStatus paymenProcessingStatus) {
        // Passing the description explicitly gives the same status name as a null customText
        // would.
        return createRefund(refundRequest, paymenProcessingStatus, paymenProcessingStatus.getDescription());
    }

    /**
     * Helper method to perform required null and empty checks on Mandatory attributes present in the incoming request.
     * <br>>
     * It internally invokes super class implementation and appends the referenceDocument check(which is specific to REFUND operation).
     * @param iPaymentRequest a IPaymentRequest base request object which needs to be validated for null values
     * @return the super class error map if it reports an error; otherwise a map holding the error details for a missing
     * referenceDocument, or an empty map.
     */
    @Override
    protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {

        // An error from the shared checks is returned unchanged, so referenceDocument is only
        // checked once they pass.
        Map<String, Object> response = super.checkMissingMandatoryParameters(iPaymentRequest);
        if (hasError(response)) {
            return response;
        }

        var referenceDocument = ((RefundRequest) iPaymentRequest).getReferenceDocument();
        Map<String, Object> validationResponse = new HashMap<>();

        // Both null and "" count as missing, but a whitespace-only value passes. The error message
        // is formatted with the missing value itself.
        if (Objects.isNull(referenceDocument) || referenceDocument.equals("")) {
            validationResponse.put("ATTRIBUTE", "ReferenceDocument");
            validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
            validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(referenceDocument));

        }
        // The map is empty when a reference document is present.
        return validationResponse;
    }
}
