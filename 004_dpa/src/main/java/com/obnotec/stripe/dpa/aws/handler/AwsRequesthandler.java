/*
 * Serves as the AWS Lambda entry point and runs the Spring Boot application inside a proxy
 * container. The container is built once in a static initializer when the class is loaded, so
 * every invocation of handleRequest reuses the same initialized Spring context. handleRequest
 * streams the raw Lambda event into that container and writes the proxied response to the output
 * stream.
 */
package com.obnotec.stripe.dpa.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.PaymentConfigurationApplication;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The AwsRequesthandler Class.
 * 
 */
public class AwsRequesthandler implements RequestStreamHandler {

	private static SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;

	static {
		try {
			SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder =
					new SpringBootProxyHandlerBuilder<AwsProxyRequest>();

			handler = springBootProxyHandlerBuilder
					.defaultProxy()
					.springBootApplication(PaymentConfigurationApplication.class).buildAndInitialize();

		} catch (ContainerInitializationException e) {
			e.printStackTrace();
			// Rethrowing as an unchecked exception makes class initialization fail, so a failed
			// start-up surfaces as an error instead of leaving handler null.
			throw new RuntimeException(ErrorMessage.AWS_HANDLER_ERROR_MSG.toString(), e);
		}
	}

	@Override
	public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
		handler.proxyStream(inputStream, outputStream, context);  
	}

}
