/*
 * Servlet filter run once per request that tags each request with a new transaction ID and lets a
 * fixed list of paths through unchecked. Any other request is authorized by sending its headers in
 * a GET to a URL derived from the request URI and ApiGatewayConfig. An exact 200 answer copies
 * tenantId and tenant_region from the response body into request attributes and continues the
 * chain. Any other status, or an HTTP error thrown by the call, is written to the response and the
 * chain stops; other exceptions give 500.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.security.filter;

import com.obnotec.stripe.dpa.adapter.apigateway.config.ApiGatewayConfig;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.UrlPathHelper;

public class JwtAuthorizationFilter extends OncePerRequestFilter {

	private static final String METHOD_NAME = "doFilterInternal()";

	@Autowired
	private ApiGatewayConfig apiGatewayConfig;

	@Autowired
	private RestTemplate restTemplate;
	
	/**
	 * Paths let through without calling the authorization service; matchesEndpoint decides the
	 * match, so "/qatest/run" passes but "/qatestx" does not.
	 */
	private List<String> listOfAllowedEndpoints = Arrays.asList("/qatest", "/core/v1/pingNoAuth");

	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		String tid = Utilities.generateTransactionID();
		request.setAttribute("transactionId", tid);

		ILogger ilogger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		ilogger.initialize(tid, "ADAPTER_SERVICE", request.getRequestURI());

		try {
			
			// cleanPath resolves segments such as "..", so "/qatest/../secure" becomes "/secure"
			// before the allow-list check and is authorized normally.
			String requestPath = StringUtils.cleanPath(new UrlPathHelper().getRequestUri(request));
			if(listOfAllowedEndpoints.stream().anyMatch(element -> matchesEndpoint(requestPath, element))) {
				
				filterChain.doFilter(request, response);
				
			} else {
				
				ilogger.info(ApiGwMessages.AUTHORIZATION_REQUEST.format(request.getRequestURI()), METHOD_NAME);

				HttpHeaders headers = Utilities.getHeadersFromRequest(request);
				// The same ID stored as a request attribute is sent on the authorization call,
				// tying both log trails together.
				headers.add("transactionId", tid);
				// credentials are kept out of the logged headers
				HttpHeaders loggedHeaders = new HttpHeaders();
				loggedHeaders.putAll(headers);
				loggedHeaders.remove(HttpHeaders.AUTHORIZATION);
				loggedHeaders.remove(HttpHeaders.COOKIE);
				ilogger.debug(ApiGwMessages.REQUEST_HEADERS.format(loggedHeaders.toString()), METHOD_NAME, new JSONObject());

				String authorizationApiUrl = Utilities.getAuthorizationApiUrl(request.getRequestURI(), apiGatewayConfig);

				ResponseEntity<Map> responseEntity = restTemplate.exchange(authorizationApiUrl, HttpMethod.GET,
						new HttpEntity<Object>(headers), Map.class);

				ilogger.debug(
						ApiGwMessages.AUTHORIZATION_RESPONSE.format(responseEntity.getStatusCode(),
								responseEntity.getBody()),
						METHOD_NAME, new JSONObject());

				// Only exactly 200 continues; for example a 204 goes to the else branch and the
				// request stops there.
				if (HttpStatus.OK.equals(responseEntity.getStatusCode())) {

					ilogger.info(
							ApiGwMessages.AUTHORIZATION_RESPONSE.format(responseEntity.getStatusCode(),
									responseEntity.getBody()),
							METHOD_NAME);

					// Values are stored as whatever objects the JSON map holds; a missing key
					// yields a null attribute.
					request.setAttribute("tenantId", responseEntity.getBody().get("tenantId"));
					request.setAttribute("tenant_region", responseEntity.getBody().get("tenant_region"));
					filterChain.doFilter(request, response);
				} else {

					// The authorization status is copied to the client and filterChain is not
					// called, so the target handler never runs.
					response.setStatus(responseEntity.getStatusCodeValue());
				}
			}

		} catch (HttpStatusCodeException exception) {
			// The raw numeric code is used, so non-standard statuses from the authorization
			// service are passed through unchanged.
			response.setStatus(exception.getRawStatusCode());
			ilogger.error(
					ApiGwMessages.AUTHORIZATION_RESPONSE.format(exception.getStatusCode(),
							exception.getResponseBodyAsString()),
					METHOD_NAME, exception);

		} catch (Exception e) {
			// This also catches exceptions from downstream filters and handlers, since
			// filterChain.doFilter runs inside the same try block.
			ilogger.error(ApiGwMessages.EXCEPTION.format(e.getMessage()), METHOD_NAME, e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Exact match or a match on a whole leading segment: "/core/v1/pingNoAuth/x" matches,
	 * "/core/v1/pingNoAuthX" does not.
	 */
	private static boolean matchesEndpoint(String path, String endpoint) {
		return path.equals(endpoint) || path.startsWith(endpoint + "/");
	}
}
