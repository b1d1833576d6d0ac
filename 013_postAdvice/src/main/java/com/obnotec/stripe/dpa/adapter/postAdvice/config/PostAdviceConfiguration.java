package com.obnotec.stripe.dpa.adapter.postAdvice.config;

import java.util.Collection;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the post advice service (root keys of application.yml)
 */
@ConfigurationProperties
public class PostAdviceConfiguration {

	/** Region of a tenant subdomain without a _REGION suffix */
	private String defaultRegion;
	/** URL of the tenant service that finds a tenant by subdomain and region */
	private String tenantSubdomainRegionUrl;
	/** URL of the token service, {tenantId} standing for the tenant */
	private String jwtTokenApplication;
	/** Balance transactions read from Stripe per page */
	private Long transactionLimit;
	private int corePoolSize;
	private int maximumPoolSize;
	/** Advices per page of /list/advices */
	private int paginationSize;
	/** Stripe payment method types that are advised */
	private Collection<String> payment;
	private Collection<String> zeroDecimalCurrencies;
	/** DPA financial transaction type per Stripe balance transaction type */
	private Map<String, Integer> financialTransactionTpye;
	/** DPA payment type per Stripe payment method type or wallet type */
	private Map<String, String> paymentType;
	/** DPA payment method per Stripe payment method type or wallet type */
	private Map<String, String> paymentMethod;
	/** Payment service provider code of the advices */
	private String psp;
	/** Per region: postAdviceUrl, the advice endpoint of the DPA core */
	private Map<String, Object> regions;

	public String getDefaultRegion() {
		return defaultRegion;
	}

	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

	public String getTenantSubdomainRegionUrl() {
		return tenantSubdomainRegionUrl;
	}

	public void setTenantSubdomainRegionUrl(String tenantSubdomainRegionUrl) {
		this.tenantSubdomainRegionUrl = tenantSubdomainRegionUrl;
	}

	public String getJwtTokenApplication() {
		return jwtTokenApplication;
	}

	public void setJwtTokenApplication(String jwtTokenApplication) {
		this.jwtTokenApplication = jwtTokenApplication;
	}

	public Long getTransactionLimit() {
		return transactionLimit;
	}

	public void setTransactionLimit(Long transactionLimit) {
		this.transactionLimit = transactionLimit;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public int getPaginationSize() {
		return paginationSize;
	}

	public void setPaginationSize(int paginationSize) {
		this.paginationSize = paginationSize;
	}

	public Collection<String> getPayment() {
		return payment;
	}

	public void setPayment(Collection<String> payment) {
		this.payment = payment;
	}

	public Collection<String> getZeroDecimalCurrencies() {
		return zeroDecimalCurrencies;
	}

	public void setZeroDecimalCurrencies(Collection<String> zeroDecimalCurrencies) {
		this.zeroDecimalCurrencies = zeroDecimalCurrencies;
	}

	public Map<String, Integer> getFinancialTransactionTpye() {
		return financialTransactionTpye;
	}

	public void setFinancialTransactionTpye(Map<String, Integer> financialTransactionTpye) {
		this.financialTransactionTpye = financialTransactionTpye;
	}

	public Map<String, String> getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Map<String, String> paymentType) {
		this.paymentType = paymentType;
	}

	public Map<String, String> getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Map<String, String> paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPsp() {
		return psp;
	}

	public void setPsp(String psp) {
		this.psp = psp;
	}

	public Map<String, Object> getRegions() {
		return regions;
	}

	public void setRegions(Map<String, Object> regions) {
		this.regions = regions;
	}
}
