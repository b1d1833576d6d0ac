/*
 * Registers the two scheduler config objects and a RestTemplate as singleton beans, so every
 * injection point shares one instance of each; each is built with its no-argument constructor and
 * no further setup.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * BeanConfiguration class will configure the scheduler config beans and the RestTemplate
 */
@Configuration
public class BeanConfiguration {

	@Bean
	public FetchAdviceSchedulerConfig getFetchAdviceSchedulerConfig() {
		return new FetchAdviceSchedulerConfig();
	}

	@Bean
	public SchedulerConfig getSchedulerConfig() {
		return new SchedulerConfig();
	}

	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}
}
