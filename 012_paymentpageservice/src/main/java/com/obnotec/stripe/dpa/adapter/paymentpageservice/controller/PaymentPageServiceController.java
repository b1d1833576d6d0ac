/*
 * Exposes two POST endpoints that take a JSON body as a map, a required tenant header and an
 * optional transaction header, and pass them on to the payment page service. Each handler first
 * builds a per-request object holding the payload, a newly initialized logger, the shared Gson,
 * RestTemplate and config, and headers for outgoing calls. It then logs the request, calls the
 * service, logs the returned map and serializes it with Gson. A map that Util.hasError flags
 * becomes a 400 reply; any other map becomes a 200.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.controller;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.SupportedEndpoints;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.config.PaymentPageServiceConfig;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.service.PaymentPageService;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.PaymentPageMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.Util;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.google.gson.Gson;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class PaymentPageServiceController {

    /**
     * Service name given to each logger's initialize call along with the transaction id and URI.
     */
    private static final String PAYMENT_PAGE_SERVICE = "paymentpageservice";

    /**
     * Method labels passed as the second argument of each log call, so entries show which handler
     * wrote them.
     */
    private static final String METHOD_CUSTOM_CONFIGURATION_REQUEST = "customConfigurationRequest()";
    private static final String METHOD_CUSTOM_REQUEST = "customRequest()";

    @Autowired
    private PaymentPageService paymentPageService;

    @Autowired 
    private PaymentPageServiceConfig paymentPageServiceConfig;

    @Autowired
    private Gson gson;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The tenantId header is required, so Spring rejects a request without it before this runs;
     * transactionId may be null.
     */
    @PostMapping(value = SupportedEndpoints.CUSTOM_CONFIGURATION)
    public ResponseEntity<String> customConfigurationRequest(
            @RequestHeader(required = false) String transactionId,
            @RequestBody Map<String, Object> requestPayload, @RequestHeader String tenantId) {

        // The URI passed here goes into the logger's context, so this endpoint's log entries carry
        // its path.
        PaymentPageCustomRequest paymentPageCustomRequest = createPaymentPageCustomRequestObject(requestPayload,
                transactionId, tenantId, SupportedEndpoints.CUSTOM_CONFIGURATION);

        paymentPageCustomRequest.getLogger().info(
                PaymentPageMessages.REQUEST_RECEIVED_CUSTOM_CONFIGURATION.format(requestPayload),
                METHOD_CUSTOM_CONFIGURATION_REQUEST);

        // The service returns one flat string map for both success and error details.
        Map<String, String> response = paymentPageService.handleCustomConfigurationRequest(paymentPageCustomRequest);

        paymentPageCustomRequest.getLogger().info(
                PaymentPageMessages.RESPONSE_CUSTOM_CONFIGURATION.format(response),
                METHOD_CUSTOM_CONFIGURATION_REQUEST);

        // Error and success replies share the same JSON serialization; only the status code
        // differs.
        if (Util.hasError(response)) {
            return ResponseEntity.badRequest().body(gson.toJson(response));
        }
        return ResponseEntity.ok(gson.toJson(response));
    }

    /**
     * Same flow as the configuration endpoint, but dispatched to handleCustomRequest and logged
     * with its own message keys.
     */
    @PostMapping(value = SupportedEndpoints.CUSTOM_REQUEST)
    public ResponseEntity<String> customRequest(
            @RequestHeader(required = false) String transactionId,
            @RequestBody Map<String, Object> requestPayload, @RequestHeader String tenantId) {

        PaymentPageCustomRequest paymentPageCustomRequest = createPaymentPageCustomRequestObject(requestPayload,
                transactionId, tenantId, SupportedEndpoints.CUSTOM_REQUEST);

        paymentPageCustomRequest.getLogger().info(
                PaymentPageMessages.REQUEST_RECEIVED_CUSTOM_REQUEST.format(requestPayload),
                METHOD_CUSTOM_REQUEST);

        Map<String, String> response = paymentPageService.handleCustomRequest(paymentPageCustomRequest);

        paymentPageCustomRequest.getLogger().info(
				PaymentPageMessages.RESPONSE_CUSTOM_REQUEST.format(response),
                METHOD_CUSTOM_REQUEST);
        
        if(Util.hasError(response)){
			return ResponseEntity.badRequest().body(gson.toJson(response));
        }
        return ResponseEntity.ok(gson.toJson(response));
    }

    /**
     * Builds a new request context for every call; the logger and headers are created fresh each
     * time, while the Gson, RestTemplate and config are the injected beans.
     */
    private PaymentPageCustomRequest createPaymentPageCustomRequestObject(Map<String, Object> requestPayload,
            String transactionId, String tenantId, String uri) {

        PaymentPageCustomRequest paymentPageCustomRequest = new PaymentPageCustomRequest();
        // A new LOG4J-backed logger per request, initialized before use so its entries carry the
        // transaction id, service name and URI.
        ILogger iLogger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        iLogger.initialize(transactionId, PAYMENT_PAGE_SERVICE, uri);
        paymentPageCustomRequest.setRequestPayload(requestPayload);
        paymentPageCustomRequest.setLogger(iLogger);
        paymentPageCustomRequest.setTid(transactionId);
        paymentPageCustomRequest.setTenantId(tenantId);
        paymentPageCustomRequest.setGson(gson);
        paymentPageCustomRequest.setRestTemplate(restTemplate);
        paymentPageCustomRequest.setPaymentPageServiceConfig(paymentPageServiceConfig);

        // Headers for downstream calls: JSON content type plus the transaction and tenant ids
        // taken from the incoming request.
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
        // Reads back the id set on the request object above; when the incoming header was absent,
        // this value is null.
        httpHeaders.add("transactionId", paymentPageCustomRequest.getTid());
        httpHeaders.add("tenantId", tenantId);
        paymentPageCustomRequest.setHttpHeaders(httpHeaders);

        return paymentPageCustomRequest;
    }
}
