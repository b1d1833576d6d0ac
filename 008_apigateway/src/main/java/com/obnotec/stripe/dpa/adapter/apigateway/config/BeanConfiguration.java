/*
 * Registers the shared beans the gateway injects: an HTTP client, the configuration holder, a
 * Log4j-backed logger, a Gson variant and the JWT authorization filter.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.config;

import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.obnotec.stripe.dpa.adapter.apigateway.security.filter.JwtAuthorizationFilter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * The Class BeanConfiguration.
 *
 */
@Configuration
public class BeanConfiguration {

	public BeanConfiguration() {
		super();
	}

	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}

	@Bean
	public ApiGatewayConfig getApiGatewayConfig() {
		return new ApiGatewayConfig();
	}

	@Bean
	public ILogger getLogger() {
		return LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
	}

	@Bean("GsonWithoutHtmlEscapeCharacters")
	public Gson getGsonWithoutHtmlEscapeCharacters() {
		return new GsonBuilder().disableHtmlEscaping().create();
	}

	/** The authorization filter, as a bean so that its fields are injected and it runs on every request. */
	@Bean
	public JwtAuthorizationFilter getJwtAuthorizationFilter() {
		return new JwtAuthorizationFilter();
	}
}
