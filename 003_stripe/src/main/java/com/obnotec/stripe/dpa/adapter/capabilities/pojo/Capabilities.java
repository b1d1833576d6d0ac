/*
 * Describes one supported payment type. Spring binds it as an element of CapabilitiesConfig's
 * supportedPaymentTypeProperties list, matching each property key to a setter. It records which
 * digital authorisation and capture modes and which payment-page transaction types are supported,
 * where that payment type's page plugin lives, and which properties the payment type needs.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.pojo;

import java.util.List;

/**
 * Pojo for Capabilities details of the dpa service.
 */

public class Capabilities {

	private String paymentType;
	/**
	 * The six flags default to false when their key is missing, so a partial entry reports those
	 * features as unsupported rather than failing.
	 */
	private boolean supportsDigitalPaymentAuthorization;
	private boolean supportsDigitalPaymentCapture;
	private boolean supportsExternalDigitalPaymentAuthorization;
	private boolean supportsExternalDigitalPaymentCapture;
	private boolean supportsPaymentPageTransactionTypeAuthorization;
	private boolean supportsPaymentPageTransactionTypeDirectCapture;
	/**
	 * Stays null when no plugin path is bound.
	 */
	private String paymentPagePluginPath;
	/**
	 * Null, not an empty list, when the key is absent.
	 */
	private List<String> paymentTypeRequiredProperties;

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * The boolean getters use the is prefix, so their JavaBean property names match the field
	 * names, for example supportsDigitalPaymentAuthorization.
	 */
	public boolean isSupportsDigitalPaymentAuthorization() {
		return supportsDigitalPaymentAuthorization;
	}

	public void setSupportsDigitalPaymentAuthorization(boolean supportsDigitalPaymentAuthorization) {
		this.supportsDigitalPaymentAuthorization = supportsDigitalPaymentAuthorization;
	}

	public boolean isSupportsDigitalPaymentCapture() {
		return supportsDigitalPaymentCapture;
	}

	public void setSupportsDigitalPaymentCapture(boolean supportsDigitalPaymentCapture) {
		this.supportsDigitalPaymentCapture = supportsDigitalPaymentCapture;
	}

	public boolean isSupportsExternalDigitalPaymentAuthorization() {
		return supportsExternalDigitalPaymentAuthorization;
	}

	public void setSupportsExternalDigitalPaymentAuthorization(boolean supportsExternalDigitalPaymentAuthorization) {
		this.supportsExternalDigitalPaymentAuthorization = supportsExternalDigitalPaymentAuthorization;
	}

	public boolean isSupportsExternalDigitalPaymentCapture() {
		return supportsExternalDigitalPaymentCapture;
	}

	public void setSupportsExternalDigitalPaymentCapture(boolean supportsExternalDigitalPaymentCapture) {
		this.supportsExternalDigitalPaymentCapture = supportsExternalDigitalPaymentCapture;
	}

	public boolean isSupportsPaymentPageTransactionTypeAuthorization() {
		return supportsPaymentPageTransactionTypeAuthorization;
	}

	public void setSupportsPaymentPageTransactionTypeAuthorization(boolean supportsPaymentPageTransactionTypeAuthorization) {
		this.supportsPaymentPageTransactionTypeAuthorization = supportsPaymentPageTransactionTypeAuthorization;
	}

	public boolean isSupportsPaymentPageTransactionTypeDirectCapture() {
		return supportsPaymentPageTransactionTypeDirectCapture;
	}

	public void setSupportsPaymentPageTransactionTypeDirectCapture(
			boolean supportsPaymentPageTransactionTypeDirectCapture) {
		this.supportsPaymentPageTransactionTypeDirectCapture = supportsPaymentPageTransactionTypeDirectCapture;
	}

	public String getPaymentPagePluginPath() {
		return paymentPagePluginPath;
	}

	public void setPaymentPagePluginPath(String paymentPagePluginPath) {
		this.paymentPagePluginPath = paymentPagePluginPath;
	}

	public List<String> getPaymentTypeRequiredProperties() {
		return paymentTypeRequiredProperties;
	}

	public void setPaymentTypeRequiredProperties(List<String> paymentTypeRequiredProperties) {
		this.paymentTypeRequiredProperties = paymentTypeRequiredProperties;
	}
}
