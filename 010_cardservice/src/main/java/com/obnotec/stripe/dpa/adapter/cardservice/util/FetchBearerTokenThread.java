package com.obnotec.stripe.dpa.adapter.cardservice.util;

import com.obnotec.stripe.dpa.adapter.cardservice.config.CardServiceConfig;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.simple.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches from the token service the bearer token for a call to the core of the
 * tenant's region: the value of the Authorization header
 */
public class FetchBearerTokenThread implements Callable<String> {

	private final CardServiceConfig config;
	private final RestTemplate restTemplate;
	private final JSONObject request;

	/**
	 * @param request holds logger, transactionId, tenantId and tenant_region
	 */
	public FetchBearerTokenThread(CardServiceConfig config, RestTemplate restTemplate, JSONObject request) {
		this.config = config;
		this.restTemplate = restTemplate;
		this.request = request;
	}

	@Override
	public String call() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", (String) request.get("transactionId"));
		headers.add("tenantRegion", (String) request.get("tenant_region"));
		Map<?, ?> token = restTemplate.exchange(config.getJwtTokenApplication(), HttpMethod.GET,
				new HttpEntity<>(headers), Map.class, request.get("tenantId")).getBody();
		return (String) token.get("Token");
	}

}
