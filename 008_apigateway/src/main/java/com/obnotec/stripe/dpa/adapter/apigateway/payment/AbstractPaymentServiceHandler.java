/*
 * Drives the payment flow against the remote payment service and turns its HTTP errors into
 * adapter exceptions. initiate creates a payment method and then, if that call answered 200 with a
 * body, a payment intent, carrying the returned paymentMethodId into the request between the two
 * calls. execute confirms the intent, charge captures it and refund sends a refund. Each operation
 * logs its target endpoint and the request JSON, then passes the HTTP work to the injected
 * processing helper. charge and refund catch HttpStatusCodeException and map the error body's
 * error_code and message to StripeIOException, RefundException or PaymentProcessingException.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.RefundException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;

@Service
public abstract class AbstractPaymentServiceHandler implements IPaymentServiceHandler<ResponseEntity<Map>, AdapterServiceRequest, IPaymentRequest> {

    /**
     * Method labels passed to the logger with each message.
     */
    private static final String METHOD_INITIATE = "initiate()";
    private static final String METHOD_EXECUTE = "execute()";
    private static final String METHOD_CHARGE = "charge()";
    private static final String METHOD_REFUND = "refund()";

    @Autowired
    private Gson gson;

    /**
     * The qualifier picks the bean named defaultPaymentProcessingHelper;
     * setPaymentProcessingHelper can replace it after injection.
     */
    @Autowired
    @Qualifier(value = "defaultPaymentProcessingHelper")
    private AbstractPaymentProcessingHelper paymentProcessingHelper;



    // =================================================================
    // Public functions
    // =================================================================

    @Override
    public ResponseEntity<Map> initiate(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        adapterServiceRequest.getLogger().info(ApiGwMessages.CREATING_PAYMENT_METHOD.format(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0], gson.toJson(paymentRequest)), METHOD_INITIATE);
        ResponseEntity<Map> paymentMethodCreationResponse = paymentProcessingHelper.createPaymentMethod(adapterServiceRequest, paymentRequest);
        adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_METHOD_CREATION_RESPONSE.format(gson.toJson(paymentMethodCreationResponse)), METHOD_INITIATE);
        // Only exactly 200 OK with a non-null body counts as success, so a 201 or a null body
        // reaches the UNABLE_TO_CREATE_PAYMENT_METHOD exception. On success the request must be a
        // PaymentPageCustomRequest to take the paymentMethodId.
        if (HttpStatus.OK.equals(paymentMethodCreationResponse.getStatusCode()) && !Objects.isNull(paymentMethodCreationResponse.getBody())) {
           ((PaymentPageCustomRequest) paymentRequest).setPaymentMethodId((String) paymentMethodCreationResponse.getBody().get("paymentMethodId"));
            adapterServiceRequest.getLogger().info(ApiGwMessages.CREATING_PAYMENT_INTENT.format(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], gson.toJson(paymentRequest)), METHOD_INITIATE);
            ResponseEntity<Map> paymentIntentCreationResponse = paymentProcessingHelper.createPaymentIntent(adapterServiceRequest, paymentRequest);
            adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INTENT_CREATION_RESPONSE.format(gson.toJson(paymentIntentCreationResponse)), METHOD_INITIATE);
            // Unlike the first step, the body is not checked here; any 200 response is returned as
            // is.
            if (HttpStatus.OK.equals(paymentIntentCreationResponse.getStatusCode()) ) {
                return paymentIntentCreationResponse;
            }
            throw new ApiGatewayException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponse.getStatusCode(), paymentIntentCreationResponse.getBody()));
        }
        // The status and body of the failed payment method call go into the message.
        throw new ApiGatewayException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_METHOD.format(paymentMethodCreationResponse.getStatusCode(), paymentMethodCreationResponse.getBody()));
    }

    @Override
    public ResponseEntity<Map> execute(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        adapterServiceRequest.getLogger().info(ApiGwMessages.CONFIRMING_PAYMENT_INTENT.format(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2], gson.toJson(paymentRequest)), METHOD_EXECUTE);
        // No status check or error mapping here, so the helper's response or exception reaches the
        // caller unchanged.
        return paymentProcessingHelper.confirmPaymentIntent(adapterServiceRequest, paymentRequest);
    }

    @Override
    public ResponseEntity<Map> charge(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        try {
            adapterServiceRequest.getLogger().info(ApiGwMessages.CAPTURING_PAYMENT_INTENT.format(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], gson.toJson(paymentRequest)), METHOD_CHARGE);
            return paymentProcessingHelper.capturePayment(adapterServiceRequest, paymentRequest);
        } catch(HttpStatusCodeException ex) {
            // The error body is expected to be a JSON object with error_code and message keys;
            // Gson returns null for an empty body, which leads to the generic
            // CHARGE_REQUEST_FAILED message.
            @SuppressWarnings("unchecked")
            Map<String, String> errorResponseBody = gson.fromJson(ex.getResponseBodyAsString(), Map.class);
            if (!Objects.isNull(errorResponseBody)) {
                // For STRIPE_EXCEPTION the message field holds a JSON object as text, which is
                // parsed a second time into the map carried by StripeIOException.
                if (("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code")))) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
                    throw new StripeIOException(stripeExceptionInfo, ex.getMessage(), ex);
                }
                // Any other error code, or none at all, keeps only the service's message text.
                throw new PaymentProcessingException(errorResponseBody.get("message"), ex);
            }
            throw new PaymentProcessingException(ErrorMessages.CHARGE_REQUEST_FAILED.format(paymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), ex.getStatusCode(), ex.getResponseBodyAsString()), ex);
        }
    }

    @Override
    public ResponseEntity<Map> refund(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        try {
            adapterServiceRequest.getLogger().info(ApiGwMessages.SEND_REFUND_REQUEST.format(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], gson.toJson(paymentRequest)), METHOD_REFUND);
            return paymentProcessingHelper.refundPayment(adapterServiceRequest, paymentRequest);
        } catch (HttpStatusCodeException ex) {
            @SuppressWarnings("unchecked")
            Map<String, String> errorResponseBody = gson.fromJson(ex.getResponseBodyAsString(), Map.class);
            if (!Objects.isNull(errorResponseBody)) {
                // Read up front so the STRIPE_EXCEPTION branch can add it to the parsed error
                // details.
                String timeStamp = errorResponseBody.get("timestamp");
                // Objects.toString turns a missing error_code into a non-null value, so the switch
                // goes to default instead of throwing NullPointerException on a null string.
                final String errorCodeFromPIService = Objects.toString(errorResponseBody.get("error_code"), "");
                switch (errorCodeFromPIService) {
                    case "STRIPE_EXCEPTION":
                        @SuppressWarnings("unchecked")
                        Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
                        stripeExceptionInfo.put("timestamp", timeStamp);
                        throw new StripeIOException(stripeExceptionInfo, ex.getMessage(), ex);
                    // Currency mismatch and invalid charge status become a RefundException that
                    // carries the code and the service's message.
                    case "CURRENCY_MISMATCH":
                        throw new RefundException("CURRENCY_MISMATCH", errorResponseBody.get("message"));
                    case "INVALID_CHARGE_STATUS":
                        throw new RefundException("INVALID_CHARGE_STATUS", errorResponseBody.get("message"));
                    default:
                        throw new PaymentProcessingException(errorResponseBody.get("message"), ex);
                }
            }
            // Reached when the error body parses to null; the transaction id, status and raw body
            // go into the message.
            throw new PaymentProcessingException(ErrorMessages.REFUND_REQUEST_FAILED.format(paymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), ex.getStatusCode(), ex.getResponseBodyAsString()), ex);
        }
    }

    /**
     * Replaces the payment processing helper.
     *
     * @param paymentProcessingHelper
     */
    protected void setPaymentProcessingHelper(AbstractPaymentProcessingHelper paymentProcessingHelper) {
        // Replaces the injected helper for this instance, so all four operations go through the
        // new one.
        this.paymentProcessingHelper = paymentProcessingHelper;
    }
}
