/*
 * Adapts AWS Lambda stream invocations to the Spring Boot application. A static initializer builds
 * one proxy container around AuthorizationApplication when the class loads. Each invocation
 * streams the raw API Gateway proxy event through that container and writes the response to the
 * output stream. Because the container is held in a static field, later invocations in the same
 * runtime reuse the started application context instead of booting it again.
 */
package com.obnotec.stripe.dpa.adapter.auth.aws.handler;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.auth.AuthorizationApplication;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * Request Handler for all AWS requests
 */
public class AwsRequesthandler implements RequestStreamHandler {

	
    private static SpringBootLambdaContainerHandler<AwsProxyRequest,AwsProxyResponse> handler;

    static {
        // A failed start is rethrown unchecked, so class initialization itself fails and the
        // handler is never used with a null container.
        try {
        	SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder = new SpringBootProxyHandlerBuilder<>();
            handler = springBootProxyHandlerBuilder
                        .defaultProxy()
                        .springBootApplication(AuthorizationApplication.class)
                        .buildAndInitialize();
        } catch (ContainerInitializationException e) {
            e.printStackTrace();
    		throw new AuthorizationException(AuthorizationErrorCode.INTERNAL_ERROR, ErrorMessage.ERROR_INIT_AWS_HANDLER.format(), e);
        }
    }

    @Override
    public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
        // Depends on the static container built above; the request and the response are in API
        // Gateway proxy format.
        handler.proxyStream(inputStream, outputStream, context);
    }
}
