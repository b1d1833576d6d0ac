/*
 * Serves as the AWS Lambda entry point that passes each raw proxy event to the Spring Boot
 * application TenantApplication. A static initializer builds the container once per class load,
 * and every later handleRequest call streams through that one shared handler.
 */
package com.obnotec.stripe.dpa.adapter.tenant.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.tenant.TenantApplication;
import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * AwsRequesthandler class handles proxy request from AWS
 * by passing the request/response streams to the Spring Boot container
 * 
 *
 */
public class AwsRequesthandler implements RequestStreamHandler {
	
	/**
	 * Assigned only in the static block and reused by every invocation in the same Lambda
	 * instance.
	 */
	private static SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;
	static {
		try {
			SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder=new SpringBootProxyHandlerBuilder<>();
			// asyncInit lets the Spring context start in the background so the build call can
			// return before startup finishes.
			handler=springBootProxyHandlerBuilder.defaultProxy().asyncInit().springBootApplication(TenantApplication.class).buildAndInitialize();
		} catch (ContainerInitializationException e) {
			
			e.printStackTrace();
			// TenantException must be unchecked to be thrown here, so class loading fails and
			// handleRequest is never reached with a null handler.
			throw new TenantException(TenantErrorCode.INTERNAL_ERROR,ErrorMessage.ERROR_PROCESSING_REQUEST.format(),e);
		}
	}
	
	@Override
	public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
		// Parses the proxy request from the input stream, routes it through Spring and writes the
		// serialized response to the output stream.
		handler.proxyStream(inputStream, outputStream, context);
		
	}
	
	

}
