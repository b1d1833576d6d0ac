/*
 * Forwards a capabilities request to the configured service URL with the caller's HTTP method and
 * headers and no body. It logs before and after the call, then returns the downstream body wrapped
 * in a new 200 OK response.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.service.handler.ServiceHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * class is used to handle the <i>Capabilities</i> request and forward it to
 * respective external digital payment service and return its response back to
 * the caller
 */
@Service("getCapabilitiesHandler")
public class CapabilitiesServiceHandler implements ServiceHandler<Object> {

	private static final String METHOD_HANDLE_REQ = "handleRequest()";

	@Autowired
	private RestTemplate restTemplate;

	@Override
	public ResponseEntity<Object> handleRequest(AdapterServiceRequest adapterServiceRequest) {
		String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl();
		HttpMethod httpMethod = adapterServiceRequest.getHttpMethod();

		adapterServiceRequest.getLogger().info(ApiGwMessages.SENDING_SERVICE_REQUEST.format(
				adapterServiceRequest.getServiceInfo().getHandlerBeanName(), serviceUrl, httpMethod, null, null),
				METHOD_HANDLE_REQ);

		// The body is read as a plain Object, so the downstream JSON is not bound to a fixed type.
		ResponseEntity<Object> capabilitiesService = restTemplate.exchange(serviceUrl, httpMethod,
				new HttpEntity<>(adapterServiceRequest.getHttpRequestHeaders()), Object.class);

		adapterServiceRequest.getLogger().info(
				ApiGwMessages.SERVICE_RESPONSE.format(adapterServiceRequest.getServiceInfo().getHandlerBeanName(),
						capabilitiesService.getStatusCode(), capabilitiesService.getBody()),
				METHOD_HANDLE_REQ);

		// Only the body is passed on. The downstream status is just logged, and the caller sees
		// 200 whenever exchange returns.
		return ResponseEntity.ok(capabilitiesService.getBody());
	}

}
