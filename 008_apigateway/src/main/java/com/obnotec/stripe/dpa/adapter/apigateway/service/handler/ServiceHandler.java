/*
 * Single-method contract that turns an AdapterServiceRequest into a typed ResponseEntity or throws
 * ApiGatewayException; being functional, it can be supplied as a lambda.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;

import org.springframework.http.ResponseEntity;

@FunctionalInterface
public interface ServiceHandler<T> {

	public ResponseEntity<T> handleRequest(AdapterServiceRequest requestObj) throws ApiGatewayException;
	
}
