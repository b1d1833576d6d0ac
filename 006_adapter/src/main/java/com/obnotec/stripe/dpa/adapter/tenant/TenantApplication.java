package com.obnotec.stripe.dpa.adapter.tenant;

import com.obnotec.stripe.dpa.adapter.utility.TenantServiceConfig;
import com.google.gson.Gson;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * This class is the Entry point of the application and used to start spring boot application.
 */
@SpringBootApplication(scanBasePackages = "com.obnotec.stripe")
@EntityScan("com.obnotec.stripe.dpa.adapter.tenant.repository")
public class TenantApplication {

	/**
	 * This method is used to start spring application
	 * @param args
	 */
	public static void main(String[] args) {
		SpringApplication.run(TenantApplication.class, args);
	}

	/**
	 * 	Defining the RestTemplate as a Bean, so it can be auto-wired from anywhere of the application
	 * @return RestTemplate
	 */
	@Bean
	public RestTemplate getRestTemplate() {
		return new RestTemplate();
	}

	/**
	 *  Converting the object to JSON string using Gson
	 * @return Gson
	 */
	@Bean
	public Gson getGsonObject() {
		return new Gson();
	}

	/**
	 * Defining the TenantServiceConfig as a Bean, so it can be auto-wired from anywhere of the application
	 * @return TenantServiceConfig
	 */
	@Bean
	public TenantServiceConfig getTenantServiceConfig() {
		return new TenantServiceConfig();
	}
}
