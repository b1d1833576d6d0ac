package com.obnotec.stripe.dpa.adapter.apigateway.util;

import com.obnotec.stripe.dpa.adapter.apigateway.config.ApiGatewayConfig;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.ServiceInfo;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.util.AntPathMatcher;

/**
 * Helpers of the gateway: finding the handler of a request, reading the request, the authorization
 * API to ask and the date-time format of SAP Digital Payments.
 */
public final class Utilities {

	/** Matches request URIs against the dpaEndpoint templates (e.g. /core/v1/tenants/{tenantId}). */
	public static final AntPathMatcher ANT_PATH_MATCHER = new AntPathMatcher();

	/** Key of {@code authorizationApi} for the endpoints that need an onboarded tenant. */
	public static final String TENANT_DEPENDENT = "tenantdependent";

	/** Key of {@code authorizationApi} for the endpoints marked isTenantIndependent. */
	public static final String TENANT_INDEPENDENT = "tenantindependent";

	/** Date-time format of SAP Digital Payments (UTC). */
	private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private Utilities() {
	}

	/**
	 * @return the first configured service whose dpaEndpoint matches the URI
	 */
	public static Optional<ServiceInfo> getServiceInfo(String requestURI, ApiGatewayConfig apiGatewayConfig) {
		return apiGatewayConfig.getServicehandlerlist().stream()
				.filter(serviceInfo -> ANT_PATH_MATCHER.match(serviceInfo.getDpaEndpoint(), requestURI)).findFirst();
	}

	/**
	 * @return a new, mutable copy of every header of the request with all its values
	 */
	public static HttpHeaders getHeadersFromRequest(HttpServletRequest request) {
		HttpHeaders headers = new HttpHeaders();
		for (String name : Collections.list(request.getHeaderNames()))
			headers.addAll(name, Collections.list(request.getHeaders(name)));
		return headers;
	}

	/**
	 * @return the body of the request as a String, empty when there is none
	 */
	public static Optional<?> getRequestBody(HttpServletRequest request) {
		try {
			String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return body.isEmpty() ? Optional.empty() : Optional.of(body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String generateTransactionID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return the authorization API for the URI: the tenant-independent one when the URI matches an
	 *         endpoint marked isTenantIndependent, else the tenant-dependent one
	 */
	public static String getAuthorizationApiUrl(String requestURI, ApiGatewayConfig apiGatewayConfig) {
		boolean tenantIndependent = apiGatewayConfig.getTenantindependentendpoints().stream()
				.anyMatch(endpoint -> ANT_PATH_MATCHER.match(endpoint, requestURI));
		return apiGatewayConfig.getAuthorizationApi().get(tenantIndependent ? TENANT_INDEPENDENT : TENANT_DEPENDENT);
	}

	/**
	 * @return true when the text is a JSON object
	 */
	public static boolean isValidJson(String json) {
		try {
			return !Objects.isNull(json) && JsonParser.parseString(json).isJsonObject();
		} catch (JsonParseException e) {
			return false;
		}
	}

	/**
	 * @param dateTime epoch seconds (a number, as Stripe's created) or an Instant
	 * @return the date-time in the format of SAP Digital Payments, null for null
	 */
	public static String getDateTime(Object dateTime) {
		if (Objects.isNull(dateTime))
			return null;
		Instant instant = dateTime instanceof Instant ? (Instant) dateTime
				: Instant.ofEpochSecond(dateTime instanceof Number ? ((Number) dateTime).longValue()
						: Long.parseLong(dateTime.toString()));
		return DATE_TIME_FORMAT.format(instant);
	}

	/**
	 * @return the date-time (format of SAP Digital Payments) plus the amount of the unit, null for null
	 */
	public static String addTimeToExistingDate(String dateTime, long amount, ChronoUnit unit) {
		if (Objects.isNull(dateTime))
			return null;
		return DATE_TIME_FORMAT.format(Instant.from(DATE_TIME_FORMAT.parse(dateTime)).plus(amount, unit));
	}
}
