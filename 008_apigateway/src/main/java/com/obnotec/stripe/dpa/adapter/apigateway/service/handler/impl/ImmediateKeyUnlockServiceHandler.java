/*
 * Forwards a key-unlock request to the configured service URL using the caller's HTTP method and
 * payload, and returns the downstream response as is. A tenant_region header taken from the
 * request is set on the caller's headers before sending. Both the outgoing request and the
 * response body are logged.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Default singleton scope suits this handler, since its only field is the injected RestTemplate
 * and it keeps no per-request state.
 */
@Service(value = "immediateKeyUnlockServiceHandler")
public class ImmediateKeyUnlockServiceHandler implements ServiceHandler<String> {

	@Autowired
	private RestTemplate restTemplate;

	private static final String METHOD_HANDLE_REQUEST = "handleRequest()";

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {

		String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl();
		HttpMethod httpMethod = adapterServiceRequest.getHttpMethod();
		HttpHeaders headers = adapterServiceRequest.getHttpRequestHeaders();
		// set replaces any tenant_region value already present, so the downstream service sees the
		// region of this request.
		headers.set("tenant_region", adapterServiceRequest.getTenantRegion());
		HttpEntity<String> httpEntity = new HttpEntity<>(adapterServiceRequest.getRequestPayload(), headers);
		adapterServiceRequest.getLogger()
				.info(ApiGwMessages.SENDING_SERVICE_REQUEST.format(adapterServiceRequest.getServiceInfo().getHandlerBeanName(),
						serviceUrl, httpMethod, httpEntity.getBody()), METHOD_HANDLE_REQUEST);
		// Exceptions from exchange are not caught here and propagate to the caller; the response
		// is returned without inspecting its status.
		ResponseEntity<String> plannedKeyRotationResponse = restTemplate.exchange(serviceUrl, httpMethod, httpEntity, String.class);
		adapterServiceRequest.getLogger()
				.info("Response from authorization service " + plannedKeyRotationResponse.getBody(), METHOD_HANDLE_REQUEST);
		return plannedKeyRotationResponse;
	}

}
