/*
 * Forwards a tenant create or update request to the tenant service over HTTP and turns that
 * service's reply into the gateway's response. handleRequest sends the caller's headers and, when
 * there is a body, re-serializes it with tenant_region added. It takes the tenantId path variable
 * from the incoming URI and uses it to fill the service URL template in RestTemplate.exchange. It
 * then reads "Code" and "ResponseObject" from the JSON reply and hands them to Builder. The bean
 * keeps only injected collaborators and constants, so concurrent calls share no per-request state.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.obnotec.stripe.dpa.adapter.responsebuilder.Builder;
import com.obnotec.stripe.dpa.adapter.responsebuilder.ResponseCode;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * This Class handles the request sent for tenancy operation. Calls the actual underlying service and prepare response back from raw response recieved from tenant-service
 */
@Service("tenantServiceHandler")
public class TenantServiceHandler implements ServiceHandler<String> {

    /**
     * Name of the template variable read from the incoming URI; its value is passed as the URI
     * variable that expands serviceUrl.
     */
    private static final String TENANT_ID = "tenantId";

    private static final String METHOD_HANDLE_REQUEST = "handleRequest()";

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private Gson gson;

    /**
     * Method to handle incoming create/update tenant request
     * 
     * @param adapterServiceRequest {@link AdapterServiceRequest} Request to be
     *                              processed.
     * 
     * @return {@link ResponseEntity} response built from the code and response
     *         object returned by the tenant service
     */
    @Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) {

        String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl();
        var httpMethod = adapterServiceRequest.getHttpMethod();
        HttpHeaders headers = adapterServiceRequest.getHttpRequestHeaders();
        HttpEntity<String> httpEntity = null;

        if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
            // With no payload only headers are sent, so the body logged below is null.
            httpEntity = new HttpEntity<>(headers);
        } else {
            // Gson maps JSON numbers in an untyped Map to doubles, so a payload value 5 is sent on
            // as 5.0.
            Map<String, Object> requestPayloadMap = gson.fromJson(adapterServiceRequest.getRequestPayload(), Map.class);
            // Overwrites any tenant_region the caller supplied.
            requestPayloadMap.put("tenant_region", adapterServiceRequest.getTenantRegion());
            httpEntity = new HttpEntity<>(gson.toJson(requestPayloadMap), headers);
        }

        // Matches the request URI against the configured endpoint pattern, e.g.
        // "/tenants/{tenantId}" with "/tenants/t1" yields "t1"; AntPathMatcher throws
        // IllegalStateException if the URI does not match the pattern.
        var pathVariable = Utilities.ANT_PATH_MATCHER
                .extractUriTemplateVariables(adapterServiceRequest.getServiceInfo().getDpaEndpoint(),
                        adapterServiceRequest.getRequestURI())
                .get(TENANT_ID);

        adapterServiceRequest.getLogger().info(ApiGwMessages.SENDING_SERVICE_REQUEST.format(
                adapterServiceRequest.getServiceInfo().getHandlerBeanName(), serviceUrl, httpMethod,
                httpEntity.getBody(), pathVariable), METHOD_HANDLE_REQUEST);

        // call to tenant service
        var tenantServiceResponse = restTemplate.exchange(serviceUrl, httpMethod, httpEntity, JSONObject.class,
                pathVariable);
        adapterServiceRequest.getLogger().info("Response from tenantservice " + tenantServiceResponse.getBody(),
                METHOD_HANDLE_REQUEST);

        // construct new response entity
        Builder builder = new Builder();
        JSONObject responseOfTenantService = (JSONObject) tenantServiceResponse.getBody();
        // Enum.valueOf throws IllegalArgumentException for an unknown code name and
        // NullPointerException when "Code" is absent.
        var code = ResponseCode.valueOf((String) responseOfTenantService.get("Code"));
        JSONObject responseJson = new JSONObject();
        // Copies ResponseObject into a new JSONObject; a missing ResponseObject makes putAll throw
        // NullPointerException.
        responseJson.putAll((Map) (responseOfTenantService).get("ResponseObject"));
        var responseTenant = builder.buildResponse(code, responseJson);
        adapterServiceRequest.getLogger().info(ApiGwMessages.SERVICE_RESPONSE.format(
                adapterServiceRequest.getServiceInfo().getHandlerBeanName(), responseTenant.getStatusCode(),
                responseTenant.getBody()), METHOD_HANDLE_REQUEST);
        return responseTenant;
    }
}
