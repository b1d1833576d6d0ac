package com.obnotec.stripe.dpa.adapter.postAdvice.config;

import com.stripe.Stripe;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * BeanConfiguration class will configure the post advice config bean and the RestTemplate
 */
@Configuration
public class BeanConfiguration {

	@Bean
	public PostAdviceConfiguration getPostAdviceConfiguration() {
		return new PostAdviceConfiguration();
	}

	/**
	 * The RestTemplate of the calls to the tenant service, token service and DPA core. Request bodies are
	 * buffered, not streamed: in streaming mode the JDK drops the body of a 401 answer, which the advice reads.
	 */
	@Bean
	public RestTemplate getRestTemplate() {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		requestFactory.setOutputStreaming(false);
		return new RestTemplate(requestFactory);
	}

	/**
	 * Points stripe-java at another Stripe API base (e.g. the Stripe stand-in) when
	 * {@code stripe.api-base} is set; unset means Stripe itself.
	 */
	@Autowired
	public void setStripeApiBase(@Value("${stripe.api-base:}") String apiBase) {
		if (!apiBase.isEmpty()) {
			Stripe.overrideApiBase(apiBase);
		}
	}
}
