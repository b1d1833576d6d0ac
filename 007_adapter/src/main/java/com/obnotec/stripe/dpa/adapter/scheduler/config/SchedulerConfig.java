package com.obnotec.stripe.dpa.adapter.scheduler.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * No prefix is given, so these three fields bind from top-level properties named
 * adviceApplication, paymentMethod and defaultRegion.
 */
@ConfigurationProperties
public class SchedulerConfig {
	
	private String adviceApplication;
	
	private String paymentMethod;
	
	private String defaultRegion;
	
	
	
	/**
	 * @return the paymentMethod
	 */
	public String getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * @param paymentMethod the paymentMethod to set
	 */
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * @return the adviceApplication
	 */
	public String getAdviceApplication() {
		return adviceApplication;
	}

	/**
	 * @param adviceApplication the adviceApplication to set
	 */
	public void setAdviceApplication(String adviceApplication) {
		this.adviceApplication = adviceApplication;
	}

	

	/**
	 * @return the defaultRegion
	 */
	public String getDefaultRegion() {
		return defaultRegion;
	}

	/**
	 * @param defaultRegion the defaultRegion to set
	 */
	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

	

	
	
}
