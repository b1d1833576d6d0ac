/*
 * Tests the authorization service end to end over HTTP. A CoreStandIn started once for the class
 * issues the signed tokens. A MockRestServiceServer bound to the application's RestTemplate
 * answers the tenant service, and JdbcTemplate reads the public_key_cache table to check what each
 * call stored. Each test starts from an empty cache and its own tenant id, so its first authorize
 * call must fetch and cache the core's key again. The rotation tests post to the
 * /core/v1/signingkey endpoints with the key id read in startCore, then read that key's cache row
 * after each step.
 */
package com.obnotec.stripe.dpa.adapter.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.auth0.jwt.JWT;
import com.obnotec.stripe.dpa.adapter.auth.aws.handler.AwsRequesthandler;

import java.util.List;
import java.util.Map;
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
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.CoreStandIn;
import stubs.LambdaHost;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AuthorizationJobsTest {

	/**
	 * Only the URL the tenant mock expects; the mock intercepts calls made through the bound
	 * RestTemplate.
	 */
	private static final String TENANTS = "http://localhost:8085/adapter/tenants/";
	private static CoreStandIn core;
	/**
	 * Key id from the header of a token the core signs; cachedKey looks up its row by this id.
	 */
	private static String kid;

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	private MockRestServiceServer tenantService;

	/**
	 * Each test instance gets its own tenant id, so tenant ids and transaction ids differ between
	 * tests.
	 */
	private final String tenant = "t-" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void startCore() throws Exception {
		core = CoreStandIn.start(0, "core-client", "secret", List.of("EU_PRODUCTION_SVC"));
		// A token without claims is decoded here only to learn which key id the core signs with.
		kid = JWT.decode(core.token(null, 60)).getKeyId();
	}

	@AfterAll
	static void stopCore() {
		core.stop();
	}

	@DynamicPropertySource
	static void regionOfTheCore(DynamicPropertyRegistry registry) {
		// Points region EU10's digitalPaymentsuaa at the core, so tokens from it are checked
		// against EU10 keys. The lambda reads core.url() only when the property is resolved.
		registry.add("adapter.regions.EU10.digitalPaymentsuaa", () -> core.url() + "/");
	}

	@BeforeEach
	void emptyKeyCache() {
		// Deleting every cached key makes each test independent of the keys earlier tests stored.
		jdbc.update("DELETE FROM public_key_cache");
		// A new mock for each test, so expectations left from an earlier test do not carry over.
		tenantService = MockRestServiceServer.bindTo(restTemplate).build();
	}

	private String token(String pspCode, long expiresIn) throws Exception {
		// Map.of rejects null values, so callers must always pass a pspCode.
		return core.token(Map.of("pspCode", pspCode, "tenantId", tenant), expiresIn);
	}

	private ResponseEntity<Map> authorize(String path, String token) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("transactionId", "trx-" + tenant);
		headers.setBearerAuth(token);
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
	}

	private void tenantAnswers(HttpStatus status, String body) {
		tenantService.expect(requestTo(TENANTS + tenant))
				.andRespond(withStatus(status).contentType(MediaType.APPLICATION_JSON).body(body));
	}

	private void assertRefused(ResponseEntity<Map> response, HttpStatus status, String errorCode) {
		assertThat(response.getStatusCode()).isEqualTo(status);
		assertThat(response.getBody()).containsEntry("error_code", errorCode);
	}

	private ResponseEntity<Void> rotation(String path, String key, String eventType) {
		// The event type entry is left out when it is null, because Map.of rejects null values.
		Map<String, String> body = eventType == null ? Map.of("SigningKey", key)
				: Map.of("SigningKey", key, "SigningKeyRotationEventType", eventType);
		return rest.postForEntity("/core/v1/signingkey/" + path, body, Void.class);
	}

	private Map<String, Object> cachedKey() {
		// queryForMap expects exactly one row, so this fails if the key is not cached.
		return jdbc.queryForMap("SELECT active, is_locked, region FROM public_key_cache WHERE kid = ?", kid);
	}

	@Test
	void tokenOfAnOnboardedTenantIsAuthorizedAndItsKeyCached() throws Exception {
		// The tenant service reports the tenant as onboarded in region EU10; verify below checks
		// the service was called.
		tenantAnswers(HttpStatus.OK, "{\"OnboardingStatus\":\"ONBOARDED\",\"tenant_region\":\"EU10\"}");
		ResponseEntity<Map> response = authorize("/authorize", token("STRPE", 600));
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(response.getBody()).containsEntry("tenantId", tenant).containsEntry("tenant_region", "EU10");
		tenantService.verify();
		// The first authorization stored the core's key active and tagged with the tenant's
		// region.
		assertThat(cachedKey()).containsEntry("active", 1).containsEntry("region", "EU10");
	}

	@Test
	void tenantIndependentAuthorizationDoesNotAskForTheTenant() throws Exception {
		// No tenant expectation is set, so a call to the tenant service would fail the mock. The
		// region still comes back as EU10 and tenantId is null.
		ResponseEntity<Map> response = authorize("/authorize/tenantindependent", token("STRPE", 600));
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(response.getBody()).containsEntry("tenant_region", "EU10").containsEntry("tenantId", null);
	}

	@Test
	void tenantThatIsNotOnboardedIsRefused() throws Exception {
		// A 404 from the tenant service becomes 400 INVALID_TENANT.
		tenantAnswers(HttpStatus.NOT_FOUND, "{}");
		assertRefused(authorize("/authorize", token("STRPE", 600)), HttpStatus.BAD_REQUEST, "INVALID_TENANT");
	}

	@Test
	void expiredTokenIsRefused() throws Exception {
		// A negative lifetime gives a token that expired before it is sent, refused with 403
		// EXPIRED_JWT.
		assertRefused(authorize("/authorize", token("STRPE", -60)), HttpStatus.FORBIDDEN, "EXPIRED_JWT");
	}

	@Test
	void tokenSignedByAnotherKeyIsRefused() throws Exception {
		// A second core whose tokens carry the right claims but fail the signature check against
		// the EU10 key, giving 403 INVALID_SIGNATURE.
		CoreStandIn other = CoreStandIn.start(0, "core-client", "secret", List.of("EU_PRODUCTION_SVC"));
		try {
			assertRefused(authorize("/authorize", other.token(Map.of("pspCode", "STRPE", "tenantId", tenant), 600)),
					HttpStatus.FORBIDDEN, "INVALID_SIGNATURE");
		} finally {
			other.stop();
		}
	}

	@Test
	void tokenOfAnotherPspIsRefused() throws Exception {
		// Any pspCode other than STRPE is refused as INVALID_JWT_PAYLOAD.
		assertRefused(authorize("/authorize", token("OTHER", 600)), HttpStatus.FORBIDDEN, "INVALID_JWT_PAYLOAD");
	}

	@Test
	void plannedRotationCreatesActivatesAndDeletesTheKey() {
		assertThat(rotation("plannedrotation/notify", kid, "CREATE").getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		// CREATE stores the key inactive and unlocked.
		assertThat(cachedKey()).containsEntry("active", 0).containsEntry("is_locked", false);
		assertThat(rotation("plannedrotation/notify", kid, "ACTIVATE").getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		assertThat(cachedKey()).containsEntry("active", 1);
		assertThat(rotation("plannedrotation/notify", kid, "DELETE").getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		// DELETE removes the row; the count is zero because the cache was emptied before the test.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM public_key_cache", Integer.class)).isZero();
		// Without an event type the call is answered 400.
		assertThat(rotation("plannedrotation/notify", kid, null).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		// ACTIVATE for a key no longer cached still answers 204, and the row is then present and
		// active.
		assertThat(rotation("plannedrotation/notify", kid, "ACTIVATE").getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		assertThat(cachedKey()).containsEntry("active", 1);
	}

	@Test
	void keyAnnouncedByThePlannedRotationSignsTheNextToken() throws Exception {
		rotation("plannedrotation/notify", kid, "CREATE");
		// A token signed with the announced, still inactive key is authorized, and the key is
		// active afterwards.
		assertThat(authorize("/authorize/tenantindependent", token("STRPE", 600)).getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(cachedKey()).containsEntry("active", 1);
	}

	@Test
	void lockedKeyIsRefusedUntilTheUnlock() throws Exception {
		// Caches the key first, so lock acts on a cached row.
		authorize("/authorize/tenantindependent", token("STRPE", 600));
		assertThat(rotation("immediaterotation/lock", kid, null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		assertThat(cachedKey()).containsEntry("active", 0).containsEntry("is_locked", true);
		// While locked, tokens signed with the key are refused with 403 KEY_LOCK_FAILED.
		assertRefused(authorize("/authorize/tenantindependent", token("STRPE", 600)), HttpStatus.FORBIDDEN,
				"KEY_LOCK_FAILED");
		assertThat(rotation("immediaterotation/unlock", kid, null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
		// Unlock leaves the same key active and unlocked, so authorization works again.
		assertThat(cachedKey()).containsEntry("active", 1).containsEntry("is_locked", false);
		assertThat(authorize("/authorize/tenantindependent", token("STRPE", 600)).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void databaseConnectionIsTested() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void lambdaHandlerAuthorizesAProxyEvent() throws Exception {
		String token = token("STRPE", 600);
		// Caches the key through HTTP before the handler runs.
		authorize("/authorize/tenantindependent", token);
		// LambdaHost passes a proxy event to the handler; the answer is JSON whose body field is
		// itself a JSON string.
		JSONObject response = new JSONObject(LambdaHost.invoke(AwsRequesthandler.class, "GET",
				"/authorize/tenantindependent", Map.of("transactionId", "l-1", "Authorization", "Bearer " + token), null));
		assertThat(response.getInt("statusCode")).isEqualTo(200);
		assertThat(new JSONObject(response.getString("body")).getString("tenant_region")).isEqualTo("EU10");
	}
}
