package com.obnotec.stripe.adapter.capabilities.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.capabilities.CapabilitiesApplication;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.CapabilityErrorCode;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.CapabilityException;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.ErrorMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AwsRequestHandler class to handle aws spring boot requests via lambda function.
 */

public class AwsRequesthandler implements RequestStreamHandler {

	// Static container handler, built once when the class is loaded
	private static SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;
	static {
		// The Spring context is built in a static block, so it starts once when the class loads.
		// Warm invocations then reuse the same handler instead of starting Spring for each
		// request.
		try {
			// Create and initialize the container handler
			SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder = new SpringBootProxyHandlerBuilder<AwsProxyRequest>();
			// With defaultProxy the handler reads the event as an AwsProxyRequest and writes an
			// AwsProxyResponse. It routes into the application context started from
			// CapabilitiesApplication.
			handler = springBootProxyHandlerBuilder.defaultProxy().springBootApplication(CapabilitiesApplication.class)
					.buildAndInitialize();
		} catch (ContainerInitializationException e) {
			// Initialization failed: rethrow as a CapabilityException
			e.printStackTrace();
			// CapabilityException is unchecked, so it can leave a static initializer. The class
			// then fails to load and handleRequest never runs in that instance.
			throw new CapabilityException(CapabilityErrorCode.AWS_INSTANCE_ERROR,
					ErrorMessage.AWS_LAMBDA_ERROR.format(), e);
		}
	}

	/**
	 * One of the methods of RequestStreamHandler class,we need to override 
	 * this method with suitable logic for reading and writing request and response parameters.
	 * @param inputStream request stream
	 * @param outputStream response stream
	 * @param context lambda context
	 * @throws IOException
	 */
	@Override
	public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
		// Pass the request stream, response stream and context
		// to the proxy handler instance
		handler.proxyStream(inputStream, outputStream, context);
	}
}
