/*
 * Forwards a merchant lookup to a configured downstream service and reshapes the reply so callers
 * see only each merchant's publishable key. handleRequest builds the outbound call from the
 * incoming AdapterServiceRequest (URL, method, headers and payload), fills the tenant id into the
 * URL template and logs the raw response. The body's "Merchants" list is mapped item by item into
 * single-entry "Account" maps and serialised back to JSON with the injected Gson. A downstream
 * error status and an empty body both become a 500 response carrying the UNABLE_TO_GET_MERCHANTS
 * message instead of an exception.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * The container registers this bean under this explicit name, so renaming the class does not
 * change it.
 */
@Service("MerchantServiceHandler")
public class MerchantServiceHandler implements ServiceHandler<String> {

    /**
     * Method label passed to the request logger with each message.
     */
    private static final String METHOD_HANDLE_REQ = "handleRequest()";
    @Autowired
    private RestTemplate restTemplate;
    
    @Autowired
    private Gson gson;

    @SuppressWarnings("rawtypes")
    @Override
    public ResponseEntity<String> handleRequest(final AdapterServiceRequest adapterServiceRequest)
            throws ApiGatewayException {
        // Get Service information
        final String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl();
        final HttpMethod httpMethod = adapterServiceRequest.getHttpMethod();
        final HttpHeaders headers = adapterServiceRequest.getHttpRequestHeaders();
        // The payload is wrapped with the caller's headers so the downstream call receives them as
        // given.
        final HttpEntity<String> httpEntity = new HttpEntity<>(adapterServiceRequest.getRequestPayload(), headers);
        // tenantId is the only URI variable passed to exchange, so it fills the placeholder in the
        // configured service URL.
        final String tenantId = getTenantId(adapterServiceRequest);
        // Typed with raw Map so the JSON body deserialises into generic maps and lists, which is
        // why rawtypes warnings are suppressed.
        final ResponseEntity<Map> merchantServiceResponse;


        // Call merchant service.
        try {
            // Only HttpStatusCodeException, meaning a 4xx or 5xx reply, is caught; other failures
            // such as I/O errors propagate to the caller.
            merchantServiceResponse = restTemplate.exchange(serviceUrl, httpMethod, httpEntity, Map.class, tenantId);
        } catch (HttpStatusCodeException ex) {
            // Any downstream error status, including a 4xx, is reported as 500, with the tenant id
            // and the downstream error body in the message.
            return ResponseEntity.internalServerError()
                    .body(ErrorMessages.UNABLE_TO_GET_MERCHANTS.format(tenantId, ex.getResponseBodyAsString()));
        }
        // Logging merchantservice response
        adapterServiceRequest.getLogger().info(ApiGwMessages.SERVICE_RESPONSE.format(adapterServiceRequest.getRequestURI(), merchantServiceResponse.getStatusCode(),
                        merchantServiceResponse.getBody()),
                METHOD_HANDLE_REQ);
        
        Map  merchantResponse = merchantServiceResponse.getBody();
        // A null body yields 500 with no downstream detail in the message.
        if(Objects.isNull(merchantResponse)) {
            return ResponseEntity.internalServerError()
                    .body(ErrorMessages.UNABLE_TO_GET_MERCHANTS.format(tenantId,null));
        }
        // Unchecked cast: each element of "Merchants" is expected to be a map of string fields.
        List<Map<String,String>> listOfMerchants = (List<Map<String,String>>)merchantResponse.get("Merchants");
        // Each merchant becomes a map with the single key "Account" holding its publishableApiKey,
        // and all other fields are dropped; for example [{"id":"m1","publishableApiKey":"pk1"}]
        // becomes [{"Account":"pk1"}], and a merchant without the key gets a null value.
        List<Map<String,String>> responselistOfMerchants = listOfMerchants.stream().map( merchant -> {
             Map<String, String> accountMap = new HashMap<>();
             accountMap.put("Account", merchant.get("publishableApiKey"));
             return accountMap;
        }).collect(Collectors.toList());
        
        // Rewrapped under the same "Merchants" key so the response keeps the downstream shape.
        Map<String,List<Map<String,String>>> responseMap = new HashMap<>();
        responseMap.put("Merchants",responselistOfMerchants);
        // Returned as a JSON string with 200 OK, whatever non-error status the downstream service
        // gave.
        return ResponseEntity.ok(gson.toJson(responseMap));
    }

    /**
     * Single place where the tenant id is read from the request.
     */
    private String getTenantId(AdapterServiceRequest adapterServiceRequest) {
        return adapterServiceRequest.getTenantId();
    }

}
