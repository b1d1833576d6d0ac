/*
 * Drives the tenant endpoints of the running application over HTTP: onboarding, status,
 * offboarding, tenant lookup, user records, the database check and the Lambda entry point.
 * Requests go through call, which adds the /adapter prefix and a transactionId header built from
 * the per-instance random id, so each test works on its own tenant ids and subdomains. Outbound
 * merchant calls go through the application's RestTemplate bean, which a MockRestServiceServer
 * bound before each test answers. Offboarding tests register their expectation before the DELETE.
 * The last test reads the stored procedure's columns directly with JdbcTemplate.
 */
package com.obnotec.stripe.dpa.adapter.tenant;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.adapter.tenant.aws.handler.AwsRequesthandler;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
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
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.LambdaHost;

/**
 * RANDOM_PORT starts the real server on a free port, and TestRestTemplate is aimed at it, so
 * relative paths such as /adapter/... pass through the full servlet stack.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TenantJobsTest {

	/**
	 * The expectations match this URL plus the tenant id literally, so a different host, port or
	 * path in the merchant call makes them fail.
	 */
	private static final String MERCHANTS = "http://localhost:8086/merchant/delete/merchantfromtenantid/";

	@Autowired
	private TestRestTemplate rest;

	/**
	 * The same RestTemplate bean the application uses for the merchant service; binding the mock
	 * server to it intercepts those calls instead of connecting to port 8086.
	 */
	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	private MockRestServiceServer merchantService;

	/** Tenant id and subdomain unique to one test run. */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeEach
	void answerForTheMerchantService() {
		// A new server is bound for every test, so expectations never carry over; a test that sets
		// none fails on any merchant call its request makes.
		merchantService = MockRestServiceServer.bindTo(restTemplate).build();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> call(HttpMethod method, String path, Object body) {
		HttpHeaders headers = new HttpHeaders();
		// The offboarding test checks that this same header value is forwarded to the merchant
		// service.
		headers.add("transactionId", "trx-" + id);
		// The body is read as a raw Map whatever the status code, so error answers can also be
		// checked by their Code field; the body may be null for GET and DELETE.
		return rest.exchange("/adapter" + path, method, new HttpEntity<>(body, headers), Map.class).getBody();
	}

	private Map<String, Object> onboard(String tenantId, String subdomain, String region) {
		return call(HttpMethod.PUT, "/core/v1/tenants/" + tenantId,
				Map.of("tenantPlan", "standard", "tenantSubdomain", subdomain, "tenant_region", region));
	}

	@Test
	@SuppressWarnings("unchecked")
	void onboardingAddsTheTenantOnceAndAnswersTheConfigurationUrl() {
		Map<String, Object> response = onboard("t-" + id, "acme" + id, "EU10");
		assertThat(response.get("Code")).isEqualTo("TENANT_ONBOARD_SUCCESS");
		assertThat((Map<String, Object>) response.get("ResponseObject")).containsKey("adapterConfigurationUrl");
		// Onboarding the same tenant a second time answers TENANT_EXISTS instead of success.
		assertThat(onboard("t-" + id, "acme" + id, "EU10").get("Code")).isEqualTo("TENANT_EXISTS");
	}

	@Test
	void onboardingsThatTheDatabaseRefusesDoNotHoldOnToItsConnections() {
		// Twelve onboardings whose region the database refuses must each answer an internal server
		// error.
		for (int i = 0; i < 12; i++)
			assertThat(onboard("t-" + id + i, "long" + id + i, "TOO-LONG-REGION").get("Code"))
					.isEqualTo("TENANT_INTERNAL_SERVER_ERROR");
		// A valid onboarding must still succeed afterwards; if each failed attempt kept its
		// connection, a pool of up to twelve would have none left for this call.
		assertThat(onboard("t-" + id, "acme" + id, "EU10").get("Code")).isEqualTo("TENANT_ONBOARD_SUCCESS");
	}

	@Test
	void statusAnswersTheOnboardedTenantAndNotFoundForAnUnknownOne() {
		onboard("t-" + id, "beta" + id, "US10");
		assertThat(call(HttpMethod.GET, "/tenants/t-" + id, null)).containsEntry("OnboardingStatus", "ONBOARDED")
				.containsEntry("tenantSubdomain", "beta" + id).containsEntry("tenant_region", "US10");
		// getForEntity with String reads only the status code, here 404, without parsing a body.
		assertThat(rest.getForEntity("/adapter/tenants/unknown-" + id, String.class).getStatusCode())
				.isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void offboardingDeactivatesTheMerchantsAndTheTenantCanBeOnboardedAgain() {
		onboard("t-" + id, "gamma" + id, "US10");
		// Expects exactly one DELETE to the merchant URL of this tenant, carrying the same
		// transactionId the client sent.
		merchantService.expect(requestTo(MERCHANTS + "t-" + id)).andExpect(method(HttpMethod.DELETE))
				.andExpect(header("transactionId", "trx-" + id)).andRespond(withSuccess());
		assertThat(call(HttpMethod.DELETE, "/core/v1/tenants/t-" + id, null).get("Code"))
				.isEqualTo("TENANT_OFFBOARD_SUCCESS");
		// verify fails if offboarding never made the expected merchant call.
		merchantService.verify();
		assertThat(call(HttpMethod.GET, "/tenants/t-" + id, null).get("OnboardingStatus")).isEqualTo("OFFBOARDED");
		// Onboarding the same id again succeeds after offboarding, so only an onboarded tenant
		// counts as existing.
		assertThat(onboard("t-" + id, "gamma" + id, "US10").get("Code")).isEqualTo("TENANT_ONBOARD_SUCCESS");
		assertThat(call(HttpMethod.GET, "/tenants/t-" + id, null).get("OnboardingStatus")).isEqualTo("ONBOARDED");
	}

	@Test
	void tenantInfoIsFoundBySubdomainAndRegion() {
		onboard("t-" + id, "delta" + id, "US10");
		assertThat(call(HttpMethod.POST, "/gettenantinfo", Map.of("tenantSubdomain", "delta" + id, "tenantRegion", "US10")))
				.containsEntry("tenantId", "t-" + id).containsEntry("tenantPlan", "standard")
				.containsEntry("tenantRegion", "US10").containsEntry("onBoardingStatus", "ONBOARDED");
		// The same subdomain under another region yields an empty object rather than an error
		// status.
		assertThat(call(HttpMethod.POST, "/gettenantinfo", Map.of("tenantSubdomain", "delta" + id, "tenantRegion", "EU10")))
				.isEmpty();
	}

	@Test
	void savedUserIsMappedOnceToTheRegionOfTheSubdomainSuffix() {
		// The subdomain carries an _US10 suffix and no region key, so the region must come from
		// the suffix.
		Map<String, String> user = Map.of("tenantSubdomain", "eps" + id + "_US10", "user_name", "bob", "emailId",
				"bob@example.com", "tenantId", "t-" + id);
		assertThat(call(HttpMethod.PUT, "/saveUserDetails", user).get("ResponseObject"))
				.isEqualTo("User details saved successfully");
		// The second save of the same user answers under the key "Error Code", which contains a
		// space.
		assertThat(call(HttpMethod.PUT, "/saveUserDetails", user).get("Error Code")).isEqualTo("User Already Exist");
	}

	@Test
	void userExistanceIsCheckedInTheRegionOfTheSuffixOrTheDefaultRegion() {
		call(HttpMethod.PUT, "/saveUserDetails", Map.of("tenantSubdomain", "zeta" + id, "region", "EU10", "user_name",
				"ann", "emailId", "ann@example.com", "tenantId", "t-" + id));
		String check = "/adapter/checkUserExistance?user_name=ann&tenantSubdomain=zeta" + id;
		// Checking the bare subdomain finds the EU10 record, so this check uses EU10 when no
		// suffix is given.
		assertThat(rest.getForEntity(check, Map.class).getBody().get("ResponseObject")).asString().contains("ann");
		assertThat(rest.getForEntity(check + "_EU10", Map.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		// The same user under the _US10 suffix is looked up in another region and answers 400 with
		// USER_NOT_FOUND.
		ResponseEntity<Map> other = rest.getForEntity(check + "_US10", Map.class);
		assertThat(other.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(other.getBody().get("Error Code")).isEqualTo("USER_NOT_FOUND");
	}

	@Test
	void databaseConnectionIsTested() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void lambdaHandlerAnswersAProxyEvent() throws Exception {
		onboard("t-" + id, "eta" + id, "EU10");
		// The handler gets a proxy event with the full /adapter path; its answer holds the body as
		// a JSON string, so it is parsed twice.
		JSONObject response = new JSONObject(LambdaHost.invoke(AwsRequesthandler.class, "GET", "/adapter/tenants/t-" + id,
				Map.of("transactionId", "l-1"), null));
		assertThat(response.getInt("statusCode")).isEqualTo(200);
		assertThat(new JSONObject(response.getString("body")).getString("OnboardingStatus")).isEqualTo("ONBOARDED");
	}

	@Test
	void onboardingWithoutItsKeysOrWithAnOverlongTenantIdIsMissingConfiguration() {
		// A body without subdomain and region is refused as missing configuration.
		assertThat(call(HttpMethod.PUT, "/core/v1/tenants/t-" + id, Map.of("tenantPlan", "standard")).get("Code"))
				.isEqualTo("TENANT_MISSING_CONFIGURATION");
		// Here the tenant id is 2 + 8 + 29 = 39 characters long and is refused in the same way.
		assertThat(onboard("t-" + id + "-0123456789012345678901234567", "th" + id, "EU10").get("Code"))
				.isEqualTo("TENANT_MISSING_CONFIGURATION");
		// Neither refused attempt stored the tenant, so its status answers 404.
		assertThat(rest.getForEntity("/adapter/tenants/t-" + id, String.class).getStatusCode())
				.isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void offboardingAnUnknownTenantOrWithTheMerchantServiceDownStillAnswers() {
		assertThat(call(HttpMethod.DELETE, "/core/v1/tenants/unknown-" + id, null).get("Code"))
				.isEqualTo("TENANT_NOT_EXISTS_OFFBOARD");
		onboard("t-" + id, "iota" + id, "EU10");
		// Only the URL is matched, and the merchant service answers 500; no verify follows.
		merchantService.expect(requestTo(MERCHANTS + "t-" + id)).andRespond(withServerError());
		// Offboarding still succeeds, and the status below becomes OFFBOARDED, even though the
		// merchant call failed.
		assertThat(call(HttpMethod.DELETE, "/core/v1/tenants/t-" + id, null).get("Code"))
				.isEqualTo("TENANT_OFFBOARD_SUCCESS");
		assertThat(call(HttpMethod.GET, "/tenants/t-" + id, null).get("OnboardingStatus")).isEqualTo("OFFBOARDED");
	}

	@Test
	void subdomainRegionLookupAnswersTheColumnsOtherServicesIndex() {
		onboard("t-" + id, "kappa" + id, "US10");
		// get(0) throws if the procedure returns no row for the subdomain and region.
		Map<String, Object> row = jdbc.queryForList("CALL finding_tenant_from_subdomain_region(?, ?)", "kappa" + id, "US10")
				.get(0);
		// queryForList keeps the column order of the result, so containsExactly checks both the
		// names and their order.
		assertThat(row.keySet()).containsExactly("id", "tenant_id", "tenant_plan", "tenant_subdomain",
				"on_boarding_status", "created_by", "creation_date", "last_modified_by", "last_modified_date",
				"tenant_region");
		assertThat(row.get("creation_date")).isNotNull();
	}
}
