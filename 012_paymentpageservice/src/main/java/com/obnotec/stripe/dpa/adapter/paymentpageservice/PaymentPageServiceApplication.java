package com.obnotec.stripe.dpa.adapter.paymentpageservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
public class PaymentPageServiceApplication {

	public static void main(String[] args) {
		SpringApplication.run(PaymentPageServiceApplication.class, args);
	}

	/**
	 * The RestTemplate the handlers call the merchant, payment configuration and payment intent services with.
	 * @return RestTemplate
	 */
	@Bean
	public RestTemplate getRestTemplate() {
		// A plain RestTemplate with default settings. The controller injects this one bean and
		// hands it to every request object.
		return new RestTemplate();
	}

}
