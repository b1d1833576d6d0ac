/*
 * Boots the Spring application, scanning components under the whole com.obnotec.stripe package
 * tree and entity classes from the card service entity package, and publishes shared beans for
 * outgoing HTTP calls, JSON conversion and configuration.
 */
package com.obnotec.stripe.dpa.adapter.cardservice;

import com.obnotec.stripe.dpa.adapter.cardservice.config.CardServiceConfig;
import com.google.gson.Gson;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * The scan base is wider than this class's own package, so components in
 * com.obnotec.stripe.dpa.util, such as the database probe the health controller injects, are found
 * too.
 */
@SpringBootApplication(scanBasePackages = {"com.obnotec.stripe"})
@EntityScan("com.obnotec.stripe.dpa.cardservice.entity")
public class CardServiceApplication {
	
	public static void main(String[] args) {
		SpringApplication.run(CardServiceApplication.class, args);
	}
	
	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}
	
	@Bean
	public Gson getGsonObject() {
		return new Gson();
	}

	@Bean
	public CardServiceConfig getCardServiceConfig() {
		return new CardServiceConfig();
	}
}
