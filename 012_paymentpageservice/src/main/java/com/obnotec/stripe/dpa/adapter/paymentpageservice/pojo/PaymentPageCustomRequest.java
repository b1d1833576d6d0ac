package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.config.PaymentPageServiceConfig;
import com.common.logging.ILogger;
import com.google.gson.Gson;

import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

/**
 * One payment page request as the handlers see it: the DPA payload with its decoded custom
 * payload, the caller's transaction and tenant, and what the handlers call other services with.
 */
public class PaymentPageCustomRequest {

	private Map<String, Object> requestPayload;
	private Map<String, Object> customData;
	private ILogger logger;
	private String tid;
	private String tenantId;
	private Gson gson;
	private RestTemplate restTemplate;
	private PaymentPageServiceConfig paymentPageServiceConfig;
	private HttpHeaders httpHeaders;

	/**
	 * @return the DPA request payload; handlers add the values they gather to it
	 */
	public Map<String, Object> getRequestPayload() {
		return requestPayload;
	}

	public void setRequestPayload(Map<String, Object> requestPayload) {
		this.requestPayload = requestPayload;
	}

	/**
	 * @return the decoded CustomPayload ({@code type}, {@code jsonObject} or {@code jsonObjectString})
	 */
	public Map<String, Object> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, Object> customData) {
		this.customData = customData;
	}

	public ILogger getLogger() {
		return logger;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * @return the transaction id of the caller
	 */
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Gson getGson() {
		return gson;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PaymentPageServiceConfig getPaymentPageServiceConfig() {
		return paymentPageServiceConfig;
	}

	public void setPaymentPageServiceConfig(PaymentPageServiceConfig paymentPageServiceConfig) {
		this.paymentPageServiceConfig = paymentPageServiceConfig;
	}

	/**
	 * @return the headers (content type, transactionId, tenantId) of the calls to other services
	 */
	public HttpHeaders getHttpHeaders() {
		return httpHeaders;
	}

	public void setHttpHeaders(HttpHeaders httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
}
