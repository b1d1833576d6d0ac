/*
 * Starts the Spring Boot application with the JDBC data source and Hibernate JPA
 * auto-configurations turned off. It registers a plain RestTemplate bean and, while the context is
 * being built, can point the Stripe client library at a configured API base.
 */
package com.obnotec.stripe.dpa;

import com.stripe.Stripe;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * With these exclusions the context starts without any database or JPA settings.
 */
@EnableAutoConfiguration(exclude = {DataSourceAutoConfiguration.class,
		HibernateJpaAutoConfiguration.class })
@SpringBootApplication
public class PaymentConfigurationApplication {

	public static void main(String[] args) {
		SpringApplication.run(PaymentConfigurationApplication.class, args);
	}
	
	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}

	/**
	 * Points stripe-java at another Stripe API base (e.g. the Stripe stand-in) when
	 * {@code stripe.api-base} is set; unset means Stripe itself.
	 */
	@Autowired
	public void setStripeApiBase(@Value("${stripe.api-base:}") String apiBase) {
		// The property defaults to an empty string rather than null, so this check is enough;
		// overrideApiBase changes a static setting that all later stripe-java calls in the process
		// use.
		if (!apiBase.isEmpty()) {
			Stripe.overrideApiBase(apiBase);
		}
	}

}
