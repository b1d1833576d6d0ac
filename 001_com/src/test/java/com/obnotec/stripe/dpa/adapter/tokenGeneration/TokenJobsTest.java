/*
 * Drives the token generation endpoints end to end over HTTP on a random port. The server from
 * CoreStandIn is started once for the class. Before each test, token_details is reset to two
 * regions pointing at that server: EU10 with the matching secret and US10 with a wrong one. One
 * onboarded EU10 tenant with a run-unique subdomain is also inserted. Each test calls
 * /jwtgeneration through get, then reads the bearer token's claims with claims or checks the error
 * body with assertError.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.CoreStandIn;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TokenJobsTest {

	/**
	 * The same random value is given to CoreStandIn.start and stored as the EU10 client_secret.
	 * That is what lets EU10 requests succeed while US10, stored with a different secret, is
	 * refused.
	 */
	private static final String SECRET = UUID.randomUUID().toString();
	private static CoreStandIn core;

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private JdbcTemplate jdbc;

	/** Subdomain unique to one test run. */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void startCore() throws Exception {
		// Runs before any test, so core.url() is available when credentialsAndTenant stores it as
		// the uaa_url of both regions.
		core = CoreStandIn.start(0, "adapter-client", SECRET, List.of("EU_PRODUCTION_SVC"));
	}

	@AfterAll
	static void stopCore() {
		core.stop();
	}

	@BeforeEach
	void credentialsAndTenant() {
		// Clears token_details so each test starts from exactly the two rows below.
		// unknownSubdomainOrRegionIsRefused deletes the EU10 row, and later tests would otherwise
		// find no EU10 credentials.
		jdbc.update("DELETE FROM token_details");
		jdbc.update("INSERT INTO token_details (region, uaa_url, client_id, client_secret) VALUES (?,?,?,?), (?,?,?,?)",
				"EU10", core.url(), "adapter-client", SECRET, "US10", core.url(), "adapter-client", "wrong-secret");
		// tenant_details is never cleared, but JUnit builds a new instance per test method, so id
		// and the t- and sub- values differ for each test.
		jdbc.update("INSERT INTO tenant_details (tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region)"
				+ " VALUES (?, 'standard', ?, 'ONBOARDED', 'EU10')", "t-" + id, "sub-" + id);
	}

	/**
	 * A null tenantRegion leaves the header out entirely; the subdomain endpoints are called that
	 * way.
	 */
	private ResponseEntity<String> get(String path, String tenantRegion) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", "trx-" + id);
		if (tenantRegion != null)
			headers.add("tenantRegion", tenantRegion);
		return rest.exchange("/jwtgeneration" + path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
	}

	/** The claims of the bearer token of an answer. */
	private static JSONObject claims(ResponseEntity<String> response) {
		// After the Bearer prefix the token is a JWT, so splitting on dots gives header, payload
		// and signature. Index 1 is the payload, decoded as base64url into a JSON object. The
		// prefix sits before the first dot and does not disturb this.
		String token = new JSONObject(response.getBody()).getString("Token");
		assertThat(token).startsWith("Bearer ");
		return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
	}

	@Test
	void tokenForASubdomainCarriesNoTenantAttribute() {
		ResponseEntity<String> response = get("/gettoken/sub-" + id, null);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		// A token fetched by subdomain has no az_attr claim, while the getTokenWithId and tenantid
		// paths put the tenant id there.
		assertThat(claims(response).has("az_attr")).isFalse();
	}

	@Test
	void tokenWithIdCarriesTheTenantOfTheSubdomain() {
		ResponseEntity<String> response = get("/getTokenWithId/sub-" + id, null);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(new JSONObject(response.getBody()).getString("tenantId")).isEqualTo("t-" + id);
		assertThat(claims(response).getJSONObject("az_attr").getString("tenantId")).isEqualTo("t-" + id);
	}

	@Test
	void tokenForATenantIdUsesTheCredentialsOfItsRegion() {
		// The region is sent in lower case yet matches the EU10 row, so the lookup does not depend
		// on case; the US10 call below uses upper case.
		ResponseEntity<String> response = get("/gettoken/tenantid/t-" + id, "eu10");
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(claims(response).getJSONObject("az_attr").getString("tenantId")).isEqualTo("t-" + id);
		// the US10 credentials are refused by the sign-in server
		assertError(get("/gettoken/tenantid/t-" + id, "US10"), "DEPENDENT_SERVICE_ERROR");
	}

	@Test
	void unknownSubdomainOrRegionIsRefused() {
		// An unknown subdomain fails at the tenant lookup, before any credentials are read.
		assertError(get("/getTokenWithId/unknown-" + id, null), "FETCH_TENANT_ID_ERROR");
		// With the EU10 row gone, the EU10 tenant's subdomain finds no credentials and gets
		// ERROR_FETCHING_DATA. The next credentialsAndTenant run restores the row.
		jdbc.update("DELETE FROM token_details WHERE region = 'EU10'");
		assertError(get("/gettoken/sub-" + id, null), "ERROR_FETCHING_DATA");
	}

	@Test
	void databaseConnectionIsReported() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	private static void assertError(ResponseEntity<String> response, String errorCode) {
		// Every error this class checks comes back as 500 with an error_code field in the JSON
		// body.
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(new JSONObject(response.getBody()).getString("error_code")).isEqualTo(errorCode);
	}
}
