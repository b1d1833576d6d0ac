package com.obnotec.stripe.dpa.adapter.merchantlifecyclemanagement;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.util.EncryptorUtillity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.StripeStandIn;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MerchantJobsTest {

	private static final String TENANT_SERVICE = "http://localhost:8085/adapter/gettenantinfo";
	private static StripeStandIn stripe;

	static {
		// Runs when the class loads, ahead of the context, so both the application and
		// EncryptorUtillity.decrypt in the test see the same random 32-byte key.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(key));
	}

	@Autowired
	private TestRestTemplate rest;

	/**
	 * This is the application's bean, so binding a mock server to it intercepts the application's
	 * own calls to the tenant service.
	 */
	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	/** Tenant id and subdomain unique to one test run. */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@DynamicPropertySource
	static void stripeApiBase(DynamicPropertyRegistry registry) throws IOException {
		stripe = StripeStandIn.start(0);
		registry.add("stripe.api-base", stripe::url);
	}

	/** The tenant service answers the tenant of this test, asked by the subdomain without its region. */
	@BeforeEach
	void answerForTheTenantService() {
		tenantService("ONBOARDED");
	}

	/**
	 * Binding again replaces the previous mock, so a later call such as
	 * tenantService("OFFBOARDED") changes the answer mid-test. The request must carry the
	 * subdomain without its region suffix: for a merchant sent with sub1a2b3c4d_US10, the service
	 * is asked for tenantSubdomain sub1a2b3c4d and tenantRegion US10.
	 */
	private void tenantService(String status) {
		MockRestServiceServer.bindTo(restTemplate).build().expect(manyTimes(), requestTo(TENANT_SERVICE))
				.andExpect(content().json("{\"tenantSubdomain\":\"sub" + id + "\",\"tenantRegion\":\"US10\"}"))
				.andRespond(withSuccess("{\"tenantId\":\"t-" + id + "\",\"tenantSubdomain\":\"sub" + id
						+ "\",\"tenantPlan\":\"standard\",\"tenantRegion\":\"US10\",\"onBoardingStatus\":\"" + status
						+ "\"}", MediaType.APPLICATION_JSON));
	}

	@SuppressWarnings("rawtypes")
	private ResponseEntity<Map> call(HttpMethod method, String path, Map<String, String> body) {
		// TestRestTemplate returns error statuses instead of throwing, so a 500 still yields its
		// body map for assertions. A null body is used for the tenant-wide delete.
		return rest.exchange("/merchant" + path, method, new HttpEntity<>(body), Map.class);
	}

	private Map<String, String> merchant(String pk, String sk) {
		// Copied into a HashMap because Map.of is immutable and one test removes secretKey from
		// it.
		return new HashMap<>(Map.of("publishableApiKey", pk, "secretKey", sk, "levelData", "2", "currency", "usd",
				"tenantSubdomain", "sub" + id + "_US10", "createdBy", "alice"));
	}

	@SuppressWarnings("unchecked")
	private Object add(String pk, String sk) {
		// The add endpoint answers "Success" under Response when the merchant was stored.
		return call(HttpMethod.PUT, "/add", merchant(pk, sk)).getBody().get("Response");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getMerchant(String pk) {
		return (Map<String, Object>) rest.getForObject("/merchant/getmerchant?tenantId=t-" + id + "&publishableKey=" + pk,
				Map.class).get("Merchant");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> merchants(String path) {
		return (List<Map<String, Object>>) rest.getForObject("/merchant/list/" + path, Map.class).get("Merchants");
	}

	private Map<String, Object> row(String pk) {
		// Reads the stored row directly, bypassing the application's decryption. queryForMap also
		// fails unless exactly one row matches.
		return jdbc.queryForMap("SELECT * FROM merchant_details WHERE tenant_id = ? AND publishable_api_key = ?",
				"t-" + id, pk);
	}

	@Test
	void addStoresTheSecretKeyEncryptedOnceAndRefusesADuplicate() {
		assertThat(add("pk_test_a" + id, "sk_test_a" + id)).isEqualTo("Success");
		String column = (String) row("pk_test_a" + id).get("secret_key");
		// The stored column must not hold the clear key, yet it must decrypt back to exactly the
		// key that was sent.
		assertThat(column).doesNotContain("sk_test");
		assertThat(EncryptorUtillity.decrypt(column)).isEqualTo("sk_test_a" + id);
		// A second add with the same publishable key is refused with status 500, and the expected
		// message keeps its trailing space.
		ResponseEntity<Map> duplicate = call(HttpMethod.PUT, "/add", merchant("pk_test_a" + id, "sk_test_x"));
		assertThat(duplicate.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(duplicate.getBody()).containsEntry("errorMsg", "Merchant already exists ");
	}

	@Test
	void listBySubdomainShowsTheActiveMerchantsWithMaskedKeys() {
		add("pk_test_a" + id, "sk_test_a" + id);
		add("pk_test_b" + id, "sk_test_b" + id);
		// levelData is sent as the string "2" and listed back as the number 2, and the secret is
		// always masked in lists.
		assertThat(merchants("sub" + id + "_US10")).hasSize(2).allSatisfy(m -> assertThat(m)
				.containsEntry("secretApiKey", "******").containsEntry("createdBy", "alice").containsEntry("levelData", 2));
	}

	@Test
	void listByTenantIdShowsTheActiveMerchants() {
		add("pk_test_a" + id, "sk_test_a" + id);
		assertThat(merchants("merchantsfromtenant/t-" + id)).singleElement()
				.satisfies(m -> assertThat(m).containsEntry("publishableApiKey", "pk_test_a" + id));
	}

	@Test
	void getMerchantAnswersTheSecretKeyInClear() {
		add("pk_test_a" + id, "sk_test_a" + id);
		assertThat(getMerchant("pk_test_a" + id)).containsEntry("secretApiKey", "sk_test_a" + id)
				.containsEntry("currency", "usd").containsEntry("state", "ACTIVE");
	}

	@Test
	void updateChangesTheGivenFieldsAndKeepsTheKeyReadable() {
		add("pk_test_a" + id, "sk_test_a" + id);
		// Only currency, secret key and modifier are sent, so levelData 2 and createdBy alice must
		// survive the update.
		assertThat(call(HttpMethod.PUT, "/update", Map.of("publishableApiKey", "pk_test_a" + id, "tenantSubdomain",
				"sub" + id + "_US10", "currency", "eur", "secretKey", "sk_test_new" + id, "lastModifiedBy", "bob"))
				.getBody()).containsEntry("Response", "Success");
		assertThat(getMerchant("pk_test_a" + id)).containsEntry("currency", "eur")
				.containsEntry("secretApiKey", "sk_test_new" + id).containsEntry("levelData", 2);
		assertThat(merchants("merchantsfromtenant/t-" + id).get(0)).containsEntry("lastModifiedBy", "bob")
				.containsEntry("createdBy", "alice");
	}

	@Test
	void deleteInactivatesTheMerchantOnceAndItCanBeAddedAgain() {
		add("pk_test_a" + id, "sk_test_a" + id);
		Map<String, String> body = Map.of("tenantSubdomain", "sub" + id + "_US10", "lastModifiedBy", "bob");
		// Delete only inactivates the merchant: it disappears from the active list, and a second
		// delete reports it as inactive already.
		assertThat(call(HttpMethod.DELETE, "/delete/pk_test_a" + id, body).getBody()).containsEntry("Response", "Success");
		assertThat(merchants("merchantsfromtenant/t-" + id)).isEmpty();
		assertThat(call(HttpMethod.DELETE, "/delete/pk_test_a" + id, body).getBody())
				.containsEntry("errorMsg", "Merchant is inactive state already");
		// The same publishable key can be added again after an inactivation, and reads then return
		// the new secret.
		assertThat(add("pk_test_a" + id, "sk_test_c" + id)).isEqualTo("Success");
		assertThat(getMerchant("pk_test_a" + id)).containsEntry("secretApiKey", "sk_test_c" + id);
	}

	@Test
	void deleteAllOfATenantMarksTheKeysDeleted() {
		add("pk_test_a" + id, "sk_test_a" + id);
		add("pk_test_b" + id, "sk_test_b" + id);
		// After a tenant-wide delete, each key gets a deleted_ prefix. For example, pk_test_b plus
		// the id becomes deleted_pk_test_b plus the id, and its secret likewise gains the prefix.
		assertThat(call(HttpMethod.DELETE, "/delete/merchantfromtenantid/t-" + id, null).getBody())
				.containsEntry("Response", "Success");
		assertThat(merchants("merchantsfromtenant/t-" + id)).isEmpty();
		assertThat(getMerchant("deleted_pk_test_b" + id)).containsEntry("secretApiKey", "deleted_sk_test_b" + id)
				.containsEntry("state", "INACTIVE");
	}

	@Test
	void checkStripeConnectionWithAGoodAndABadKey() {
		add("pk_test_a" + id, "sk_test_a" + id);
		add("pk_test_b" + id, "sk_live_unknown" + id);
		Map<String, String> check = new HashMap<>(Map.of("Merchant", "pk_test_a" + id, "tenantSubdomain", "sub" + id + "_US10"));
		assertThat(call(HttpMethod.PUT, "/checkStripeConnection", check).getBody()).containsEntry("ConnectionResult", "1");
		check.put("Merchant", "pk_test_b" + id);
		assertThat(call(HttpMethod.PUT, "/checkStripeConnection", check).getBody()).containsEntry("ConnectionResult", "0")
				.containsEntry("ConnectionResultDescription", "Connection failed");
	}

	@Test
	void databaseConnectionIsTested() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void aTenantNotOnboardedGetsNoNewMerchantAndNoConnectionCheck() {
		add("pk_test_a" + id, "sk_test_a" + id);
		// The first merchant was added while the tenant was onboarded; after that, neither a new
		// add nor a connection check is allowed.
		tenantService("OFFBOARDED");
		assertThat(call(HttpMethod.PUT, "/add", merchant("pk_test_b" + id, "sk_test_b" + id)).getBody())
				.containsEntry("errorMsg", "TENANT IS NOT FOUND OR NOT ONBOARDED");
		assertThat(call(HttpMethod.PUT, "/checkStripeConnection",
				Map.of("Merchant", "pk_test_a" + id, "tenantSubdomain", "sub" + id + "_US10")).getBody())
				.containsEntry("errorMsg", "TENANT DOES NOT PRESENT CORRESPONDING TO THIS MERCHANT pk_test_a" + id);
	}

	@Test
	void anUnknownTenantIsRefusedByTheGuards() {
		// An empty answer from the tenant service counts as no tenant. Listing and the connection
		// check are refused, and delete reports the merchant as missing, with a leading space in
		// its message.
		MockRestServiceServer.bindTo(restTemplate).build().expect(manyTimes(), requestTo(TENANT_SERVICE))
				.andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
		assertThat(rest.getForObject("/merchant/list/sub" + id + "_US10", Map.class))
				.containsEntry("errorMsg", "TENANT IS NOT FOUND OR NOT ONBOARDED");
		assertThat(call(HttpMethod.DELETE, "/delete/pk_test_a" + id, Map.of("tenantSubdomain", "sub" + id + "_US10",
				"lastModifiedBy", "bob")).getBody()).containsEntry("errorMsg", " Merchant does not exists");
		assertThat(call(HttpMethod.PUT, "/checkStripeConnection",
				Map.of("Merchant", "pk_test_a" + id, "tenantSubdomain", "sub" + id + "_US10")).getBody())
				.containsEntry("errorMsg", "TENANT DOES NOT PRESENT CORRESPONDING TO THIS MERCHANT pk_test_a" + id);
	}

	@Test
	void requestsWithoutTheirParametersAreRefused() {
		Map<String, String> body = merchant("pk_test_a" + id, "sk_test_a" + id);
		// Without secretKey the add is refused; an update with only the publishable key is refused
		// with the same message.
		body.remove("secretKey");
		assertThat(call(HttpMethod.PUT, "/add", body).getBody())
				.containsEntry("errorMsg", "MISSING DESIRED PARAMETERS IN REQUEST");
		assertThat(call(HttpMethod.PUT, "/update", Map.of("publishableApiKey", "pk_test_a" + id)).getBody())
				.containsEntry("errorMsg", "MISSING DESIRED PARAMETERS IN REQUEST");
	}
}
