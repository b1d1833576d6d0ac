/*
 * Bridges AWS Lambda to the Spring Boot application. The static block builds one Spring container
 * each time the class loads, and every invocation shares it. handleRequest streams each raw API
 * Gateway proxy event through that container and writes the proxy response back.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.ApigatewayApplication;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AWS Lambda stream handler that proxies API Gateway requests to the Spring Boot application.
 *
 */
public class AwsRequesthandler implements RequestStreamHandler {

	/**
	 * Assigned once in the static block; after that it is only read by handleRequest.
	 */
	private static SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;

	static {
		try {
			SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder = new SpringBootProxyHandlerBuilder<>();
			handler = springBootProxyHandlerBuilder.defaultProxy().springBootApplication(ApigatewayApplication.class)
					.buildAndInitialize();
		} catch (ContainerInitializationException e) {
			e.printStackTrace();
			throw new ApiGatewayException(e);
		}
	}

	@Override
	public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {

		// proxyStream reads the proxy event from the input, dispatches it into the Spring
		// application and writes the serialized response to the output.
		handler.proxyStream(inputStream, outputStream, context);

	}

}
