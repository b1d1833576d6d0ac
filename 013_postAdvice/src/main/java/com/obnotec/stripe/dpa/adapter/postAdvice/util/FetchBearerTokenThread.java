/*
 * Looks up the tenant's bearer token. call sends a GET to the configured token URL, filling its
 * single URI variable with the tenant id and sending the tenantRegion header. It returns the Token
 * field of the JSON body. The configuration, RestTemplate and advice request are fixed at
 * construction, so the request must already carry its tenant and logger. Every failure is logged
 * and rethrown as a PostAdviceException with DEPENDENT_SERVICE_ERROR.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.util;

import com.obnotec.stripe.dpa.adapter.postAdvice.config.PostAdviceConfiguration;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;

import java.util.concurrent.Callable;

import org.json.simple.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches the bearer token for the calls to the DPA core from the token service
 * ({@code GET /jwtgeneration/gettoken/tenantid/{tenantId}}); answers the value for the
 * Authorization header ("Bearer ...").
 */
public class FetchBearerTokenThread implements Callable<String> {

	private final PostAdviceConfiguration postAdviceConfig;
	private final RestTemplate restTemplate;
	private final AdviceRequest adviceRequest;

	public FetchBearerTokenThread(PostAdviceConfiguration postAdviceConfig, RestTemplate restTemplate,
			AdviceRequest adviceRequest) {
		this.postAdviceConfig = postAdviceConfig;
		this.restTemplate = restTemplate;
		this.adviceRequest = adviceRequest;
	}

	@Override
	public String call() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			// The transactionId header is sent only when the request has one.
			if (adviceRequest.getTrxId() != null)
				httpHeaders.add("transactionId", adviceRequest.getTrxId());
			httpHeaders.add("tenantRegion", adviceRequest.getTenant().getTenantRegion());
			JSONObject token = restTemplate.exchange(postAdviceConfig.getJwtTokenApplication(), HttpMethod.GET,
					new HttpEntity<>(httpHeaders), JSONObject.class, adviceRequest.getTenant().getTenantId()).getBody();
			// A body without Token gives null. A null body throws NullPointerException here, which
			// the catch below converts.
			return (String) token.get("Token");
		} catch (Exception e) {
			// Catching Exception turns HTTP errors, a null body and a non-string Token into the
			// one error type callers see.
			adviceRequest.getiLogger().error(ErrorMessage.ERROR_FETCH_JWT.format(), "call()", e);
			throw new PostAdviceException(PostAdviceErrorCode.DEPENDENT_SERVICE_ERROR, ErrorMessage.ERROR_FETCH_JWT.format(), e);
		}
	}
}
