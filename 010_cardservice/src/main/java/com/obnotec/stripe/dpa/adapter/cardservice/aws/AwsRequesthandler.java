/*
 * Adapts AWS Lambda invocations to the Spring Boot application. A static initializer builds one
 * container handler for CardServiceApplication when the class loads. Each invocation then streams
 * the raw proxy event through that handler and writes the proxy response to the output stream.
 * Because the handler is static, every invocation served by the same loaded class shares it.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.aws;

import com.amazonaws.serverless.exceptions.ContainerInitializationException;
import com.amazonaws.serverless.proxy.model.AwsProxyRequest;
import com.amazonaws.serverless.proxy.model.AwsProxyResponse;
import com.amazonaws.serverless.proxy.spring.SpringBootLambdaContainerHandler;
import com.amazonaws.serverless.proxy.spring.SpringBootProxyHandlerBuilder;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.obnotec.stripe.dpa.adapter.cardservice.CardServiceApplication;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.ErrorMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * This class is used internally by AWS for Lambda
 */
public class AwsRequesthandler  implements RequestStreamHandler {

	  /**
	   * Assigned only in the static block; if building it fails, the rethrown exception makes
	   * class initialization fail, so handleRequest is never reached with a null handler.
	   */
	  private static  SpringBootLambdaContainerHandler<AwsProxyRequest, AwsProxyResponse> handler;
	  
	  static {
	        try {
	        	SpringBootProxyHandlerBuilder<AwsProxyRequest> springBootProxyHandlerBuilder = new SpringBootProxyHandlerBuilder<AwsProxyRequest>();
	        	handler= springBootProxyHandlerBuilder.defaultProxy().asyncInit().springBootApplication(CardServiceApplication.class).buildAndInitialize();
	        } catch (ContainerInitializationException e) {
	            e.printStackTrace();
	            throw new RuntimeException(ErrorMessage.AWS_HANDLER_ERROR_MSG.format(),e);
	        }
	  }

	  @Override
	  public void handleRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
	      handler.proxyStream(inputStream, outputStream, context);
	  }
	
}
