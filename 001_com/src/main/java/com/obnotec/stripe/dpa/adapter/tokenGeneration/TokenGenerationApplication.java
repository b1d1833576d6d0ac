package com.obnotec.stripe.dpa.adapter.tokenGeneration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * This class is the Entry point of the token generation application and used to start spring boot application.
 */
@SpringBootApplication(scanBasePackages = "com.obnotec.stripe")
public class TokenGenerationApplication {

	public static void main(String[] args) {
		SpringApplication.run(TokenGenerationApplication.class, args);
	}

	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}
}
