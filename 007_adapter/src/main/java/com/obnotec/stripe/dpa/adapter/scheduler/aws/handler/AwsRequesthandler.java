/*
 * Passes AWS Lambda stream invocations to the Spring Boot scheduler application. A static
 * initializer builds one proxy container when the class loads, and every later invocation reuses
 * it. Each call streams the raw proxy event in, routes it through Spring, and writes the proxied
 * response to the output stream.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.scheduler.SchedulerApplication;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerErrorCode;
import com.obnotec.stripe.dpa.adapter.scheduler.exception.SchedulerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AwsRequesthandler implements RequestStreamHandler {
	private static SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;
	static {
		try {
			SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder = new SpringBootProxyHandlerBuilder<>();
			// asyncInit lets the library start the application in the background during Lambda
			// initialization. buildAndInitialize returns the handler that proxyStream uses on
			// every request.
			handler = springBootProxyHandlerBuilder.defaultProxy().asyncInit()
					.springBootApplication(SchedulerApplication.class).buildAndInitialize();
		} catch (ContainerInitializationException e) {
			e.printStackTrace();
			// The failure is rethrown as a SchedulerException, so loading the class fails instead
			// of leaving handler null.
			throw new SchedulerException(SchedulerErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_AWS_MSG.format(), e);
		}
	}

	@Override
	public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {

		handler.proxyStream(inputStream, outputStream, context);
	}
}
