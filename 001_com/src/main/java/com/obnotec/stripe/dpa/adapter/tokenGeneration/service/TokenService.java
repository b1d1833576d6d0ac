/*
 * Turns a tenant into a Bearer token: it looks up the tenant id, reads the OAuth client
 * credentials stored for the region and posts a client-credentials request, returning a JSON
 * object with the token. The three-argument getToken resolves region and tenant id into the
 * request and then delegates to the four-argument one, which callers can also use directly when
 * the tenant id is already known. Database and HTTP failures are logged through the request's
 * logger and rethrown as JWTException with their own error codes. The logger must therefore be set
 * on the request before any call.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.service;

import com.common.logging.ILogger;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.constants.Constants;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.exception.JWTErrorCode;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.exception.JWTException;
import com.obnotec.stripe.dpa.adapter.tokenGeneration.request.TokenGenerationRequest;
import com.obnotec.stripe.dpa.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * TokenService fetches a bearer token for the adapter's calls to the DPA core: it finds the tenant,
 * reads the XSUAA client credentials of the tenant's region from the token details table and asks
 * XSUAA for a client credentials token, with the tenant id as authorization attribute when asked.
 */
@Service
public class TokenService {

	private static final String METHOD_GET_TOKEN = "getToken()";
	private static final String OAUTH_TOKEN_PATH = "/oauth/token";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String BEARER = "Bearer ";
	private static final String TENANT_SUBDOMAIN = "tenant_subdomain";
	private static final String TENANT_REGION = "tenant_region";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Token for the tenant of a subdomain; a subdomain ending in _EU10 or _US10 names its region.
	 */
	public JSONObject getToken(String tenantSubDomain, boolean withTenantId, TokenGenerationRequest request) {
		// The resulting map is read by its tenant_subdomain and tenant_region keys; a missing
		// region key yields null, which the four-argument overload treats as the EU region.
		Map<String, String> subdomain = CommonUtils.parseTenantSubdomain(tenantSubDomain,
				Set.of(Constants.EU_REGION, Constants.US_REGION));
		// This must happen before the delegation, because the overload reads the region from the
		// request and not from a parameter.
		request.setTenantRegion(subdomain.get(TENANT_REGION));
		String tenantId = fetchTenantId(subdomain.get(TENANT_SUBDOMAIN), request.getiLogger());
		request.setTenantId(tenantId);
		return getToken(tenantSubDomain, withTenantId, request, tenantId);
	}

	/**
	 * Token for a tenant id in the region of the request (EU10 when none is given).
	 */
	public JSONObject getToken(String tenantSubDomain, boolean withTenantId, TokenGenerationRequest request,
			String tenantId) {
		ILogger logger = request.getiLogger();
		// A lower-case region is upper-cased before it is used as the query value, so "eu10" and
		// "EU10" select the same credentials row.
		String region = request.getTenantRegion() == null ? Constants.EU_REGION
				: request.getTenantRegion().toUpperCase();
		Map<String, Object> uaa = fetchUaaCredentials(region, logger);

		HttpHeaders headers = new HttpHeaders();
		// The credential columns are cast to String, so a non-string column value fails here with
		// a ClassCastException.
		headers.setBasicAuth((String) uaa.get(Constants.UAA_CLIENT_ID_COLUMN),
				(String) uaa.get(Constants.UAA_CLIENT_SECRET_COLUMN));
		// The URL is built by plain concatenation: the stored base URL, the token path, then the
		// grant-type query part from the constants.
		String url = uaa.get(Constants.UAA_URL_COLUMN) + OAUTH_TOKEN_PATH + Constants.GRANT_CREDENTIALS;
		Map<String, String> uriVariables = new HashMap<>();
		if (withTenantId) {
			JSONObject attributes = new JSONObject();
			attributes.put(Constants.TENANT_ID, tenantId);
			JSONObject authorities = new JSONObject();
			authorities.put(Constants.AZ_ATTR, attributes);
			// The JSON goes in as a URI template variable rather than as literal text;
			// RestTemplate then encodes its braces and quotes instead of reading them as template
			// placeholders. For tenant id t1 the value is {"<AZ_ATTR>":{"<TENANT_ID>":"t1"}}.
			url = url + Constants.AUTHORITIES_VAL + "{authorities}";
			uriVariables.put("authorities", authorities.toJSONString());
		}
		try {
			logger.info("Requesting a token from " + uaa.get(Constants.UAA_URL_COLUMN), METHOD_GET_TOKEN);
			// The POST carries only the Basic auth headers and no body, and the JSON answer is
			// read as a plain Map.
			Map<?, ?> answer = restTemplate
					.exchange(url, HttpMethod.POST, new HttpEntity<>(headers), Map.class, uriVariables).getBody();
			JSONObject token = new JSONObject();
			// The "Bearer " prefix lets the caller put the value straight into an Authorization
			// header.
			token.put(Constants.TOKEN, BEARER + answer.get(ACCESS_TOKEN));
			// The tenant id is echoed back only when it was also sent as an attribute.
			if (withTenantId)
				token.put(Constants.TENANT_ID, tenantId);
			return token;
		} catch (RestClientException e) {
			logger.error(ErrorMessage.ERROR_WHILE_GETTING_TOKEN.format(), METHOD_GET_TOKEN, e);
			throw new JWTException(JWTErrorCode.DEPENDENT_SERVICE_ERROR, ErrorMessage.ERROR_WHILE_GETTING_TOKEN.format(),
					e);
		}
	}

	/**
	 * Calls the tenant-lookup stored procedure and returns the tenant id column of the first row;
	 * with duplicate rows the first one wins.
	 */
	private String fetchTenantId(String tenantSubdomain, ILogger logger) {
		List<Map<String, Object>> tenants;
		try {
			// The subdomain is bound as a parameter; only the procedure name comes from a
			// constant.
			tenants = jdbcTemplate.queryForList("CALL " + Constants.USER_SP_FETCH_TENANT_ID + "(?)", tenantSubdomain);
		} catch (DataAccessException e) {
			logger.error(ErrorMessage.ERROR_FETCHING_DATA.format(), METHOD_GET_TOKEN, e);
			throw new JWTException(JWTErrorCode.DATABASE_ERROR, ErrorMessage.ERROR_FETCHING_DATA.format(), e);
		}
		// An empty result is thrown without logging, unlike a database failure, and carries its
		// own FETCH_TENANT_ID_ERROR code.
		if (tenants.isEmpty())
			throw new JWTException(JWTErrorCode.FETCH_TENANT_ID_ERROR,
					ErrorMessage.ERROR_WHILE_FETCHING_TENANTID.format(tenantSubdomain));
		return (String) tenants.get(0).get(Constants.TENANT_ID_COLUMN);
	}

	/**
	 * Returns the URL, client id and secret row for a region; the first row is used if there are
	 * several.
	 */
	private Map<String, Object> fetchUaaCredentials(String region, ILogger logger) {
		List<Map<String, Object>> credentials;
		try {
			// Column and table names are spliced in with String.format from constants, while the
			// region value itself is bound as a parameter.
			credentials = jdbcTemplate.queryForList(String.format("SELECT %s, %s, %s FROM %s WHERE %s = ?",
					Constants.UAA_URL_COLUMN, Constants.UAA_CLIENT_ID_COLUMN, Constants.UAA_CLIENT_SECRET_COLUMN,
					Constants.TOKEN_DETAILS, Constants.REGION), region);
		} catch (DataAccessException e) {
			logger.error(ErrorMessage.FETCHING_UAA_ERROR_MSG.format(region), METHOD_GET_TOKEN, e);
			throw new JWTException(JWTErrorCode.DATABASE_ERROR, ErrorMessage.FETCHING_UAA_ERROR_MSG.format(region), e);
		}
		// No row for the region gives the ERROR_FETCHING_DATA code, which keeps it apart from the
		// DATABASE_ERROR code of a failed query.
		if (credentials.isEmpty())
			throw new JWTException(JWTErrorCode.ERROR_FETCHING_DATA, ErrorMessage.FETCHING_UAA_ERROR_MSG.format(region));
		return credentials.get(0);
	}
}
