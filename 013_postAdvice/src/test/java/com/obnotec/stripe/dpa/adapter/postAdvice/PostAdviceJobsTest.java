/*
 * Runs the post advice service with stripe-java pointed at StripeStandIn and the US10 advice URL
 * pointed at CoreStandIn. The tenant and token services are answered by a MockRestServiceServer,
 * which forwards core calls over the network. Each test inserts merchants into merchant_details,
 * creates paid PaymentIntents, posts /advice for a time window, and then checks the per-merchant
 * answer, the advices the core received for this run's tenant, and the rows in payment_advices.
 * The random id keeps tenants, subdomains and keys apart between tests that share the database and
 * core.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.util.SKConverter;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.stripe.model.PaymentIntent;
import com.stripe.model.PaymentMethod;
import com.stripe.model.Refund;
import com.stripe.net.RequestOptions;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.CoreStandIn;
import stubs.StripeStandIn;

/** Two balance transactions per Stripe page (one advice each), two advices per listed page. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = { "transactionLimit=2",
		"paginationSize=2" })
@SuppressWarnings({ "unchecked", "rawtypes" })
class PostAdviceJobsTest {

	// Static because @DynamicPropertySource runs before any test instance exists, and its property
	// suppliers must reach the started servers.
	private static StripeStandIn stripe;
	private static CoreStandIn core;
	// Holds the RestTemplate's real request factory across test instances; see services.
	private static ClientHttpRequestFactory direct;

	static {
		// Set in a static block so the random key is in place before the context, and with it
		// SKConverter, starts.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(key));
	}

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private SKConverter skConverter;

	/** Tenant id and subdomain unique to one test run. */
	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@DynamicPropertySource
	static void standIns(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets each server take a free port. Its URL becomes stripe.api-base, which
		// BeanConfiguration hands to stripe-java.
		stripe = StripeStandIn.start(0);
		core = CoreStandIn.start(0, "adapter", "secret", List.of("EU_PRODUCTION_SVC"));
		registry.add("stripe.api-base", stripe::url);
		// Only US10 gets a postAdviceUrl, the region every tenant answer below carries.
		registry.add("regions.US10.postAdviceUrl", () -> core.url() + "/core/v2/postAdvice");
	}

	/** The tenant service (006) and token service (001) answer here; the advices go on to the core stand-in. */
	private void services(String status, long tokenSeconds) throws Exception {
		// bindTo swaps the RestTemplate's request factory for a mock one, so the real factory is
		// saved on the first call only; any later call would read back the mock.
		direct = direct == null ? restTemplate.getRequestFactory() : direct;
		// ignoreExpectOrder with manyTimes lets tenant, token and core calls interleave and repeat
		// across every merchant and page of one request. A new server replaces the previous
		// expectations, which is how a test switches the onboarding status or token lifetime
		// midway.
		MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
		// The subdomain arrives split from its region: TenantSubdomain "sub1a2b3c4d_US10" must
		// reach the tenant service as tenantSubdomain "sub1a2b3c4d" and tenantRegion "US10".
		server.expect(manyTimes(), requestTo("http://localhost:8085/adapter/gettenantinfo"))
				.andExpect(content().json("{\"tenantSubdomain\":\"sub" + id + "\",\"tenantRegion\":\"US10\"}"))
				.andRespond(withSuccess("{\"tenantId\":\"t-" + id + "\",\"tenantSubdomain\":\"sub" + id
						+ "\",\"tenantPlan\":\"standard\",\"tenantRegion\":\"US10\",\"onBoardingStatus\":\"" + status
						+ "\"}", MediaType.APPLICATION_JSON));
		// core.token builds the bearer token with tokenSeconds of lifetime; the refusal test
		// passes -60 to get one the core rejects.
		server.expect(manyTimes(), requestTo("http://localhost:8089/jwtgeneration/gettoken/tenantid/t-" + id))
				.andExpect(header("tenantRegion", "US10")).andRespond(withSuccess("{\"Token\":\"Bearer "
						+ core.token(Map.of("tenantId", "t-" + id), tokenSeconds) + "\"}", MediaType.APPLICATION_JSON));
		// Core calls are not answered here but forwarded, so the core receives and judges every
		// advice itself.
		server.expect(manyTimes(), requestTo(startsWith(core.url()))).andRespond(this::forward);
	}

	/** Sends the request on through the service's own request factory. */
	private ClientHttpResponse forward(ClientHttpRequest request) throws IOException {
		// Method, URI, headers and the buffered mock body are copied onto a request from the saved
		// real factory, and its response is returned in place of a mock one.
		ClientHttpRequest real = direct.createRequest(request.getURI(), request.getMethod());
		real.getHeaders().putAll(request.getHeaders());
		real.getBody().write(((MockClientHttpRequest) request).getBodyAsBytes());
		return real.execute();
	}

	/** A merchant of the tenant with its secret key stored encrypted; answers the key. */
	private String merchant(String name) {
		// The secret key is stored through SKConverter.convertToDatabaseColumn, and the plain key
		// is returned for the test's own Stripe calls. Both keys carry the run id, so pk_test_a of
		// one run never matches another run's row.
		jdbc.update("INSERT INTO merchant_details (publishable_api_key, tenant_id, currency, secret_key, level_data, state)"
				+ " VALUES (?, ?, 'usd', ?, 2, 'ACTIVE')", "pk_test_" + name + id, "t-" + id,
				skConverter.convertToDatabaseColumn("sk_test_" + name + id));
		return "sk_test_" + name + id;
	}

	/** A paid PaymentIntent; answers its charge. */
	private String charge(String key, long amount, String paymentMethod, String referenceDocument) throws StripeException {
		Map<String, Object> params = new HashMap<>(Map.of("amount", amount, "currency", "usd", "confirm", true,
				"payment_method", paymentMethod, "metadata", Map.of("ReferenceDocument", referenceDocument)));
		// Card test methods need no type list; any other method is listed with the one other type
		// this class creates.
		if (!paymentMethod.startsWith("pm_card"))
			params.put("payment_method_types", List.of("grabpay"));
		// The first charge of the confirmed intent is the handle that refunds and retrievals use.
		return PaymentIntent.create(params, options(key)).getCharges().getData().get(0).getId();
	}

	private static RequestOptions options(String key) {
		return RequestOptions.builder().setApiKey(key).build();
	}

	// Initialised after id because field initialisers run in declaration order. The window spans
	// an hour on either side of test start, and the subdomain keeps its _US10 suffix.
	private final Map<String, Object> lastHour = Map.of("FromDate", Instant.now().minusSeconds(3600).toString(),
			"ToDate", Instant.now().plusSeconds(3600).toString(), "TenantSubdomain", "sub" + id + "_US10");

	/** The advice for every merchant of the tenant, run by hand. */
	private ResponseEntity<Map> advice() {
		// isManualRun without Merchants asks for every merchant of the tenant, and each entry of
		// the answer reports ManualRun true.
		return rest.postForEntity("/advice", Map.of("AdviceRequestHeader", lastHour, "isManualRun", true), Map.class);
	}

	/** The advice for one merchant, as the scheduler asks for it. */
	private ResponseEntity<Map> advice(String merchant) {
		// The scheduler form names one merchant by publishable key; "unknown" yields a key with no
		// row.
		return rest.postForEntity("/advice", Map.of("AdviceRequestHeader", lastHour, "Merchants", List.of(
				Map.of("Account", "pk_test_" + merchant + id, "PaymentServiceProvider", "STRPE"))), Map.class);
	}

	/** The advices the core received for this tenant. */
	private List<Map<String, Object>> received() {
		// The core keeps the advices of all tests, so only those whose az_attr tenantId is this
		// run's tenant are taken, unwrapped to the advice body.
		return core.advices().stream().filter(a -> ("t-" + id).equals(((Map) a.get("az_attr")).get("tenantId")))
				.map(a -> (Map<String, Object>) a.get("advice")).collect(Collectors.toList());
	}

	private ResponseEntity<Map> list(String query) {
		return rest.getForEntity("/list/advices?status=success&tenantSubdomain=sub" + id + "_US10&" + query, Map.class);
	}

	@Test
	void postAdvicePostsThePeriodOfEveryMerchantOfTheTenantAndStoresEachAdvice() throws Exception {
		services("ONBOARDED", 600);
		String a = merchant("a"), b = merchant("b");
		// Merchant a ends up with five balance transactions: three charges, the RE-1 refund and
		// the dispute on SO-3.
		charge(a, 1000, "pm_card_visa", "SO-1");
		String refunded = charge(a, 2000, "pm_card_visa", "SO-2");
		Refund.create(Map.of("charge", refunded, "amount", 500, "metadata", Map.of("ReferenceDocument", "RE-1")), options(a));
		charge(a, 3000, "pm_card_createDispute", "SO-3");
		// refunded at once without metadata: an automatic refund, netted into its charge
		Refund.create(Map.of("charge", charge(b, 4000, "pm_card_visa", "SO-4"), "amount", 1000), options(b));

		// With transactionLimit 2, a's five transactions fill pages of 2, 2 and 1, giving three
		// advices. b's charge and automatic refund count as one, giving one advice, so there are
		// four in total.
		ResponseEntity<Map> answer = advice();
		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
		List<List<Map<String, Object>>> perMerchant = (List) answer.getBody().get("Response");
		assertThat(perMerchant).extracting(List::size).containsExactlyInAnyOrder(3, 1);
		assertThat(perMerchant).flatMap(m -> m).allSatisfy(ui -> assertThat(ui).containsEntry("Status", "success")
				.containsEntry("ManualRun", true));

		List<Map<String, Object>> advices = received();
		assertThat(advices).hasSize(4).extracting(x -> ((Map) ((Map) x.get("AdviceHeader")).get("Merchant"))
				.get("Account")).containsOnly("pk_test_a" + id, "pk_test_b" + id);
		List<Map<String, Object>> transactions = advices.stream().flatMap(x -> ((List<Map<String, Object>>) x
				.get("AdviceTransactions")).stream()).collect(Collectors.toList());
		// RE-1's 500-cent refund appears as -5 under its own reference, and the dispute adds -45
		// under SO-3. SO-4 is a single row because its refund without metadata is netted into the
		// charge.
		assertThat(transactions).extracting(t -> Arrays.asList(t.get("AmountInTransactionCurrency"),
				t.get("FinancialTransactionType"), t.get("ReferenceDocument"))).containsExactlyInAnyOrder(
						List.of(9.41, 100L, "SO-1"), List.of(19.12, 100L, "SO-2"), List.of(-5L, 200L, "RE-1"),
						List.of(28.83, 100L, "SO-3"), List.of(-45L, 400L, "SO-3"), List.of(28.54, 100L, "SO-4"));
		// Card payments map to PC and CC through the configured paymentType and paymentMethod
		// maps, and every currency reads USD.
		assertThat(transactions).allSatisfy(t -> assertThat(t).containsEntry("TransactionCurrency", "USD")
				.containsEntry("PaymentType", "PC").containsEntry("PaymentMethod", "CC"));
		// One payment_advices row per advice, stored under the subdomain without the region
		// suffix.
		assertThat(jdbc.queryForList("SELECT status FROM payment_advices WHERE tenant_subdomain = ?", String.class,
				"sub" + id)).containsExactly("success", "success", "success", "success");
	}

	@Test
	void listAdvicesPagesTheStoredAdvicesNewestFirst() throws Exception {
		services("ONBOARDED", 600);
		String a = merchant("a");
		// Five charges at limit 2 give three advices, holding 2, 2 and 1 transactions.
		for (int i = 1; i <= 5; i++)
			charge(a, 1000 * i, "pm_card_visa", "SO-" + i);
		assertThat(advice("a").getStatusCode()).isEqualTo(HttpStatus.OK);

		// With paginationSize 2, page 1 holds two of the three advices and reports totalCount 3
		// and hasMore true.
		Map<String, Object> first = list("page=1").getBody();
		assertThat(first).containsEntry("totalCount", 3).containsEntry("hasMore", true);
		// Later pages take totalCount back from the client; page 2 of 3 holds the last advice and
		// omits totalCount.
		Map<String, Object> second = list("page=2&totalCount=3").getBody();
		assertThat(second).containsEntry("hasMore", false).doesNotContainKey("totalCount");
		List<Map<String, Object>> rows = (List) first.get("AdviceList");
		rows.addAll((List) second.get("AdviceList"));
		assertThat(rows).extracting(r -> r.get("AdvicesFetched")).containsExactlyInAnyOrder(2, 2, 1);
		assertThat(rows).extracting(r -> r.get("DigitalTransactionId")).doesNotHaveDuplicates().doesNotContainNull();
		// Page 2 without totalCount is refused.
		assertThat(list("page=2").getBody()).containsEntry("Error_code", "INVALID_PARAMETERS");
	}

	@Test
	@SuppressWarnings("unchecked")
	void consecutiveWindowsAdviseTheTransactionsOfTheSecondTheyShareOnce() throws Exception {
		services("ONBOARDED", 600);
		String a = merchant("a");
		long created = Charge.retrieve(charge(a, 1000, "pm_card_visa", "SO-1"), options(a)).getCreated();
		// the scheduler starts each window where the last one ended: here within the second of the charge
		Instant boundary = Instant.ofEpochSecond(created, 500_000_000);
		// If the charge was created at second s, the boundary is s+0.5. The windows [s-59.5,
		// s+0.5] and [s+0.5, s+60.5] both reach into second s, yet SO-1 must reach the core only
		// once.
		for (Instant from : new Instant[] { boundary.minusSeconds(60), boundary })
			rest.postForEntity("/advice", Map.of("AdviceRequestHeader", Map.of("FromDate", from.toString(), "ToDate",
					from.plusSeconds(60).toString(), "TenantSubdomain", "sub" + id + "_US10"), "Merchants", List.of(
					Map.of("Account", "pk_test_a" + id, "PaymentServiceProvider", "STRPE"))), Map.class);
		assertThat(received().stream().flatMap(x -> ((List<Map<String, Object>>) x.get("AdviceTransactions")).stream()))
				.singleElement().satisfies(t -> assertThat(t).containsEntry("ReferenceDocument", "SO-1"));
	}

	@Test
	void databaseConnectionIsTested() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void requestsWithoutAPeriodForATenantNotOnboardedOrForAnUnknownMerchantAreRefused() throws Exception {
		services("ONBOARDED", 600);
		// A header without FromDate is refused with HTTP 500 before any merchant is read.
		Map<String, Object> withoutFromDate = Map.of("AdviceRequestHeader", Map.of("ToDate", Instant.now().toString(),
				"TenantSubdomain", "sub" + id + "_US10"));
		ResponseEntity<Map> refused = rest.postForEntity("/advice", withoutFromDate, Map.class);
		assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(refused.getBody()).containsEntry("Error_code", "INVALID_PARAMETERS");
		assertThat(advice("unknown").getBody()).containsEntry("Error_code", "INVALID_MERCHANT");
		// Rebinding with OFFBOARDED makes both the advice and the list requests refuse the tenant.
		services("OFFBOARDED", 600);
		assertThat(advice().getBody()).containsEntry("Error_code", "INVALID_TENANT");
		assertThat(list("page=1").getBody()).containsEntry("Error_code", "INVALID_TENANT");
	}

	@Test
	void advicesTheCoreRefusesAreStoredAsFailedWithItsMessage() throws Exception {
		String a = merchant("a"), b = merchant("b");
		charge(a, 1000, "pm_card_visa", "SO-1");
		// a payment method type that is not advised: the advice of the period holds no transactions
		charge(b, 1000, PaymentMethod.create(Map.of("type", "grabpay"), options(b)).getId(), "SO-2");
		// Stripe calls do not go through restTemplate, so the services can be bound after the
		// charges. The -60 second token makes the core refuse a's advice.
		services("ONBOARDED", -60);
		// The core's message is placed between a fixed prefix and suffix and returned as
		// ErrorDescription.
		assertThat(((List<List<Map>>) advice("a").getBody().get("Response")).get(0)).singleElement()
				.satisfies(ui -> assertThat(ui).containsEntry("Status", "fail").containsEntry("ErrorDescription",
						"C2A Exception Raised. Message Received from DPA is: The bearer token is missing, invalid or "
								+ "expired. Contact administrator for more details."));
		services("ONBOARDED", 600);
		// b's only charge uses a method type outside the configured payment list, so its advice
		// has no transactions and the core refuses it.
		assertThat(((List<List<Map>>) advice("b").getBody().get("Response")).get(0)).singleElement()
				.satisfies(ui -> assertThat(ui).containsEntry("Status", "fail").containsEntry("ErrorDescription",
						"C2A Exception Raised. Message Received from DPA is: The advice holds no transactions. "
								+ "Contact administrator for more details."));
		// Both refused advices are still stored, each with status fail.
		assertThat(jdbc.queryForList("SELECT status FROM payment_advices WHERE tenant_subdomain = ?", String.class,
				"sub" + id)).containsExactly("fail", "fail");
	}
}
