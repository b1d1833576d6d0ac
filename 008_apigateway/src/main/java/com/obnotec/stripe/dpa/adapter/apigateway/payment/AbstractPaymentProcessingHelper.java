/*
 * Sends the adapter's payment calls to a remote payment service over HTTP. Each method picks one
 * endpoint from the request's service URL, which is a comma-separated list read by position. It
 * serializes a body with the shared Gson and sends it through the shared RestTemplate, using the
 * request's own headers and HTTP method. The response's JSON body comes back as a raw Map.
 * Position 0 serves payment method creation and refunds, position 1 serves payment intent creation
 * and capture, and position 2 serves confirmation, so all calls need three entries.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.RefundRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * No method here is abstract, so a subclass inherits the full HTTP behaviour; the service handler
 * selects the bean named defaultPaymentProcessingHelper.
 */
public abstract class AbstractPaymentProcessingHelper {

    @Autowired
    private Gson gson;

    /**
     * Performs the blocking HTTP exchange; HttpStatusCodeException is not caught here but in the
     * service handler's charge and refund.
     */
    @Autowired
    private RestTemplate restTemplate;

    protected ResponseEntity<Map> createPaymentMethod(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        // Position 0 of the service URL; with "a,b,c" the request goes to a.
        String createPaymentIntentUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
        // The whole request is serialized by its runtime class, so fields of the concrete request
        // type appear in the body.
        HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(paymentRequest), adapterServiceRequest.getHttpRequestHeaders());
        adapterServiceRequest.getLogger().info(httpEntity.getBody(), "createPaymentMethod()");
        // Map.class makes the JSON response arrive as an untyped map, from which the handler reads
        // keys such as paymentMethodId.
        return restTemplate.exchange(createPaymentIntentUrl, adapterServiceRequest.getHttpMethod(), httpEntity, Map.class);
    }

    protected ResponseEntity<Map> createPaymentIntent(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        // Position 1, the same endpoint that capturePayment uses; a service URL with one entry
        // throws ArrayIndexOutOfBoundsException here.
        String createPaymentIntentUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1];
        HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(paymentRequest), adapterServiceRequest.getHttpRequestHeaders());
        adapterServiceRequest.getLogger().info(httpEntity.getBody(), "createPaymentIntent()");
        return restTemplate.exchange(createPaymentIntentUrl, adapterServiceRequest.getHttpMethod(), httpEntity, Map.class);
    }

    protected ResponseEntity<Map> confirmPaymentIntent(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        String confirmPaymentIntentUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2];
        HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(paymentRequest), adapterServiceRequest.getHttpRequestHeaders());
        adapterServiceRequest.getLogger().info(httpEntity.getBody(), "confirmPaymentIntent()");
        return restTemplate.exchange(confirmPaymentIntentUrl, adapterServiceRequest.getHttpMethod(), httpEntity, Map.class);
    }


    /**
     * Throws ClassCastException unless the request is a ChargeRequestHolder.ChargeRequest; the
     * intent id and merchant account are lifted to top-level keys.
     */
    public ResponseEntity<Map> capturePayment(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {

        String capturePaymentIntentUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1];
        Map<String,Object> captureRequestMap = new HashMap<>();
        captureRequestMap.put("PaymentIntentId", ((ChargeRequestHolder.ChargeRequest) paymentRequest).getAuthorizationId());
        captureRequestMap.put("Merchant", ((ChargeRequestHolder.ChargeRequest) paymentRequest).getSource().getMerchant().getAccount());
        // The full charge request is also nested under ChargeRequest.
        captureRequestMap.put("ChargeRequest",paymentRequest);
        HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(captureRequestMap), adapterServiceRequest.getHttpRequestHeaders());
        adapterServiceRequest.getLogger().info(httpEntity.getBody(), "capturePayment()");
        return restTemplate.exchange(capturePaymentIntentUrl, adapterServiceRequest.getHttpMethod(), httpEntity, Map.class);
    }



    /**
     * The authorization id is sent as ChargeId; merchant, reference document and description
     * require a RefundRequestHolder.RefundRequest.
     */
    public ResponseEntity<Map> refundPayment(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {

        String capturePaymentIntentUrl = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0];
        Map<String,Object> refundRequestMap = new HashMap<>();
        refundRequestMap.put("ChargeId", paymentRequest.getAuthorizationId());
        refundRequestMap.put("Merchant", ((RefundRequestHolder.RefundRequest) paymentRequest).getSource().getMerchant().getAccount());
        refundRequestMap.put("amount", paymentRequest.getAmount());
        refundRequestMap.put("currency", paymentRequest.getCurrency());
        refundRequestMap.put("ReferenceDocument", ((RefundRequestHolder.RefundRequest) paymentRequest).getReferenceDocument());
        refundRequestMap.put("PaymentTransactionDescription", ((RefundRequestHolder.RefundRequest) paymentRequest).getPaymentTransactionDescription());
        refundRequestMap.put("RefundRequest",paymentRequest);
        HttpEntity<String> httpEntity = new HttpEntity<>(gson.toJson(refundRequestMap), adapterServiceRequest.getHttpRequestHeaders());
        return restTemplate.exchange(capturePaymentIntentUrl, adapterServiceRequest.getHttpMethod(), httpEntity, Map.class);
    }

}
