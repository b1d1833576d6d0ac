/*
 * Holds externally configured settings for the card service: three service URLs, a JWT token
 * application value and a map of Region objects keyed by string. The @ConfigurationProperties
 * annotation has no prefix, so the names bind at the root of the property namespace, for example a
 * top-level merchantUrl property. The getters and setters form the binding surface, and
 * CardServiceApplication publishes the instance as a bean.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.config;

import com.obnotec.stripe.dpa.adapter.cardservice.util.Region;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * This class is used to read the configuration properties
 */
@ConfigurationProperties
public class CardServiceConfig {
	

	private String merchantUrl;
	private String paymentServiceUrl;
	private String paymentConfigurationUrl;
	private  String jwtTokenApplication;
	/**
	 * Stays null when no regions property is bound, so getRegions can return null.
	 */
	private  Map<String,Region> regions;
	

	
	public String getMerchantUrl() {
		return merchantUrl;
	}

	public void setMerchantUrl(String merchantUrl) {
		this.merchantUrl = merchantUrl;
	}

	public String getPaymentServiceUrl() {
		return paymentServiceUrl;
	}

	public void setPaymentServiceUrl(String paymentServiceUrl) {
		this.paymentServiceUrl = paymentServiceUrl;
	}

	public String getPaymentConfigurationUrl() {
		return paymentConfigurationUrl;
	}

	public void setPaymentConfigurationUrl(String paymentConfigurationUrl) {
		this.paymentConfigurationUrl = paymentConfigurationUrl;
	}

	public String getJwtTokenApplication() {
		return jwtTokenApplication;
	}

	public void setJwtTokenApplication(String jwtTokenApplication) {
		this.jwtTokenApplication = jwtTokenApplication;
	}

	public Map<String, Region> getRegions() {
		return regions;
	}

	public void setRegions(Map<String, Region> regions) {
		this.regions = regions;
	}
}
