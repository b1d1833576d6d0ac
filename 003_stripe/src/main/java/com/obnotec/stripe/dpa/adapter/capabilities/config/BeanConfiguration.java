package com.obnotec.stripe.dpa.adapter.capabilities.config;

import com.google.gson.Gson;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * BeanConfiguration class will configure the capabilities config bean and Gson
 */
@Configuration
public class BeanConfiguration {

	/**
	 * CapabilitiesConfig has no component annotation of its own, so it becomes a bean only through
	 * this method.
	 */
	@Bean
	public CapabilitiesConfig getCapabilitiesGatewayConfig() {
		return new CapabilitiesConfig();
	}
	
	@Bean
	public Gson getGson() {
		return  new Gson();
	}
}
