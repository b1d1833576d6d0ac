package com.obnotec.stripe.dpa.adapter.merchantlifecyclemanagement;

import com.obnotec.stripe.dpa.adapter.merchant.utility.MerchantServiceConfig;
import com.google.gson.Gson;
import com.stripe.Stripe;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * This class is the Entry point of the application and used to start spring boot application.
 */
@SpringBootApplication(scanBasePackages = "com.obnotec.stripe")
@EntityScan("com.obnotec.stripe.dpa.adapter.merchant.repository")
public class MerchantlifecyclemanagementApplication {

	/**
	 * This method is used to start spring application
	 * @param args
	 */
	public static void main(String[] args) {
		SpringApplication.run(MerchantlifecyclemanagementApplication.class, args);
	}

	/**
	 * 	Defining the RestTemplate as a Bean, so it can be auto-wired from anywhere of the application
	 * @return RestTemplate
	 */
	@Bean
	public RestTemplate getRestTemplate() {
		// Default settings, shared by every class that injects it.
		return new RestTemplate();
	}
	
	/**
	 *  Converting the object to JSON string using Gson
	 * @return Gson
	 */
	@Bean
	public Gson getGsonObject() {
		// Default Gson leaves out null fields when serializing.
		return new Gson();
	}
	
	/**
	 * Defining the MerchantServiceConfig as a Bean, so it can be auto-wired from anywhere of the application
	 * @return MerchantServiceConfig
	 */
	@Bean
	public MerchantServiceConfig getMerchantServiceConfig() {
		// Returned as a bean so the @ConfigurationProperties binding fills its fields from the
		// application properties.
		return new MerchantServiceConfig();
	}

	/**
	 * Points stripe-java at another Stripe API base (e.g. the Stripe stand-in) when
	 * {@code stripe.api-base} is set; unset means Stripe itself.
	 */
	@Autowired
	public void setStripeApiBase(@Value("${stripe.api-base:}") String apiBase) {
		// The empty default lets startup succeed without stripe.api-base. The override is JVM-wide
		// for stripe-java and applies only to calls made after this runs.
		if (!apiBase.isEmpty()) {
			Stripe.overrideApiBase(apiBase);
		}
	}
}
