/*
 * Holds values that Spring Boot binds from the application's properties, with no key prefix,
 * because the class carries @ConfigurationProperties and BeanConfiguration registers it as a bean.
 * Binding goes through the setters, so each field stays null until its key is present.
 * CapabilitiesController reads cspResponse from it for the getCSPs endpoint.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.config;

import com.obnotec.stripe.dpa.adapter.capabilities.pojo.CSPResponse;
import com.obnotec.stripe.dpa.adapter.capabilities.pojo.Capabilities;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * POJO Class for CapabilitiesConfig properties.
 */
@ConfigurationProperties
public class CapabilitiesConfig {

	private List<Capabilities> supportedPaymentTypeProperties;
	
	/**
	 * Returned as JSON by CapabilitiesController.getCSPs; if no cspResponse key is bound it stays
	 * null, and Gson then writes the text null.
	 */
	private CSPResponse cspResponse;

	/**
	 * ep and cc are bound as untyped lists; their keys match Constants.EXTERNAL_PAYMENT and
	 * Constants.CREDIT_CARD.
	 */
	private List<Object> ep;
	private List<Object> cc;
	
	public List<Capabilities> getSupportedPaymentTypeProperties() {
		return supportedPaymentTypeProperties;
	}

	public void setSupportedPaymentTypeProperties(List<Capabilities> supportedPaymentTypeProperties) {
		this.supportedPaymentTypeProperties = supportedPaymentTypeProperties;
	}
	public List<Object> getEp() {
		return ep;
	}

	public void setEp(List<Object> ep) {
		this.ep = ep;
	}

	public List<Object> getCc() {
		return cc;
	}

	public void setCc(List<Object> cc) {
		this.cc = cc;
	}

	public CSPResponse getCspResponse() {
		return cspResponse;
	}

	public void setCspResponse(CSPResponse cspResponse) {
		this.cspResponse = cspResponse;
	}
	
	
}
