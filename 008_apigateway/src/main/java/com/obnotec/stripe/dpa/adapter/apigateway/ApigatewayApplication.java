package com.obnotec.stripe.dpa.adapter.apigateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring Boot entry point of the API gateway adapter.
 *
 */
@SpringBootApplication
public class ApigatewayApplication {

	/**
	 * Standalone start; under Lambda, AwsRequesthandler starts this same application class
	 * instead.
	 */
	public static void main(String[] args) {
		SpringApplication.run(ApigatewayApplication.class, args);
	}


}
