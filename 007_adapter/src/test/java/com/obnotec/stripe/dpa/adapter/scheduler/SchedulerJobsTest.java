/*
 * Runs the scheduler endpoints of the started application against parties set up in the static
 * block: an AWS endpoint from AwsStandIn, and a local HTTP server on /advice that records each
 * advice request it gets. Tests that need the tenant service bind a MockRestServiceServer that
 * answers gettenantinfo. Test tenants and merchants are inserted straight into the database, with
 * secret keys encrypted by the application's own SKConverter. Results are read back from the
 * recorded advices, from the rules AwsStandIn holds, and from the tenant_schedule and
 * eventbridgeschedular_details tables. Each instance draws a fresh subdomain prefix, so data left
 * by other tests is filtered out.
 */
package com.obnotec.stripe.dpa.adapter.scheduler;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.adapter.scheduler.aws.handler.AwsRequesthandler;
import com.obnotec.stripe.dpa.util.SKConverter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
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
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.AwsStandIn;
import stubs.Json;
import stubs.LambdaHost;

/** The post advice service (013) answers on a local server that keeps what it receives; EventBridge is the AWS stand-in. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({ "unchecked", "rawtypes" })
class SchedulerJobsTest {

	// Set in the static block, so its address is in the system properties before the application
	// context for this class is built.
	private static final AwsStandIn aws;
	/** The advice requests 013 received. */
	private static final List<Map<String, Object>> advices = new CopyOnWriteArrayList<>();

	static {
		try {
			// A new random 32-byte key, Base64-encoded, for each run, so merchant keys written in
			// one run cannot be decrypted in another.
			byte[] key = new byte[32];
			new SecureRandom().nextBytes(key);
			System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(key));
			aws = AwsStandIn.start(0);
			// The AWS SDK reads the endpoint and credential system properties, so its calls go to
			// aws.url() with fixed test credentials.
			System.setProperty("aws.endpointUrl", aws.url());
			System.setProperty("aws.accessKeyId", "test");
			System.setProperty("aws.secretAccessKey", "test");
			// Port 0 lets the operating system choose a free port, which is read back below to
			// build the adviceApplication URL.
			HttpServer postAdvice = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			postAdvice.createContext("/advice", exchange -> {
				// The handler runs on the server's thread and appends each parsed body to the
				// shared list, which is why that list is copy-on-write.
				advices.add(Json.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				// Every advice gets the same 200 answer with an empty Response array.
				byte[] answer = "{\"Response\":[]}".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			postAdvice.start();
			System.setProperty("adviceApplication", "http://localhost:" + postAdvice.getAddress().getPort() + "/advice");
		} catch (Exception e) {
			// A static block cannot throw checked exceptions, so any setup failure is wrapped and
			// makes the class fail to load.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	// The application's own converter, so the encrypted keys inserted here decrypt with the key
	// set in the static block.
	@Autowired
	private SKConverter skConverter;

	/** Tenant subdomain unique to one test run. */
	private final String id = "sub" + UUID.randomUUID().toString().substring(0, 8);

	/** An onboarded US10 tenant created an hour ago with an active, a second active and an inactive merchant. */
	private Instant tenant(String subdomain) {
		// creation_date is set an hour in the past, so a first advice run has a non-empty window
		// that starts there.
		jdbc.update("INSERT INTO tenant_details (tenant_id, tenant_plan, tenant_subdomain, on_boarding_status, tenant_region,"
				+ " creation_date) VALUES (?, 'standard', ?, 'ONBOARDED', 'US10', NOW() - INTERVAL 1 HOUR)", "t-" + subdomain, subdomain);
		// Two ACTIVE merchants and one INACTIVE, so each advice run for the tenant is expected to
		// send exactly two advices.
		for (String state : List.of("ACTIVE", "ACTIVE", "INACTIVE"))
			jdbc.update("INSERT INTO merchant_details (publishable_api_key, tenant_id, currency, secret_key, level_data, state)"
					+ " VALUES (?, ?, 'usd', ?, 2, ?)", "pk_" + UUID.randomUUID(), "t-" + subdomain,
					skConverter.convertToDatabaseColumn("sk_test_x"), state);
		// The timestamp is read back from the database instead of computed, so assertions compare
		// against the stored precision.
		return jdbc.queryForObject("SELECT creation_date FROM tenant_details WHERE tenant_subdomain = ?", Timestamp.class,
				subdomain).toInstant();
	}

	/** Their secret keys are of this run's cipher key: no later /schedule/advice could read them. */
	@AfterEach
	void removeMerchants() {
		// The LIKE pattern also removes the merchants of derived subdomains such as id + "a" and
		// id + "b".
		jdbc.update("DELETE FROM merchant_details WHERE tenant_id LIKE ?", "t-" + id + "%");
	}

	/** The advice requests received for a tenant, oldest first. */
	private List<Map<String, Object>> advices(String subdomain) {
		// The header must equal subdomain + "_US10" exactly, so id does not pick up the advices of
		// id + "a"; results keep arrival order.
		return advices.stream().filter(a -> header(a).get("TenantSubdomain").equals(subdomain + "_US10")).collect(Collectors.toList());
	}

	private static Map<String, Object> header(Map<String, Object> advice) {
		return (Map<String, Object>) advice.get("AdviceRequestHeader");
	}

	/** The tenant service (006) finds the test tenants; any other subdomain is unknown (006 answers an empty object). */
	private void tenantService() {
		MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
		// manyTimes allows any number of lookups; the answer is built from each request's own
		// body.
		server.expect(manyTimes(), requestTo("http://localhost:8085/adapter/gettenantinfo")).andRespond(request -> {
			Map<String, Object> body = Json.parseObject(((MockClientHttpRequest) request).getBodyAsString());
			// Only subdomains starting with this instance's prefix in US10 are found; the tenantId
			// is "t-" plus the subdomain sent, the same shape tenant() inserts.
			String answer = body.get("tenantSubdomain").toString().startsWith(id) && "US10".equals(body.get("tenantRegion"))
					? Json.write(Map.of("tenantId", "t-" + body.get("tenantSubdomain"), "tenantSubdomain", body.get("tenantSubdomain"),
							"tenantPlan", "standard", "tenantRegion", "US10", "onBoardingStatus", "ONBOARDED"))
					: "{}";
			return withSuccess(answer, MediaType.APPLICATION_JSON).createResponse(request);
		});
	}

	private ResponseEntity<Map> schedule(HttpMethod method, String pattern, String hour) {
		// minute 30 with dayofweek MON, and a subdomain carrying the _US10 suffix; the hour and
		// pattern vary by test.
		Map<String, Object> body = new HashMap<>(Map.of("pattern", pattern, "minute", "30", "hour", hour, "startingdate", "?",
				"month", "*", "dayofweek", "MON", "year", "*", "tenantSubdomain", id + "_US10"));
		return rest.exchange("/schedule", method, new HttpEntity<>(body), Map.class);
	}

	private Map<String, Object> rule() {
		// Returns null when AwsStandIn holds no rule with the name built from this subdomain and
		// US10.
		return aws.rules().stream().filter(r -> r.get("Name").equals("advice-schedule-" + id + "-US10")).findFirst().orElse(null);
	}

	private List<Map<String, Object>> rows() {
		// The table is keyed by the bare subdomain, without the region suffix.
		return jdbc.queryForList("SELECT * FROM eventbridgeschedular_details WHERE tenant_subdomain = ?", id);
	}

	@Test
	void tenantAdviceForEachActiveMerchantSinceTheLastRun() {
		Instant created = tenant(id);
		ResponseEntity<Map> response = rest.getForEntity("/schedule/tenant/advice?tenantSubdomain=" + id + "_US10&username=u1", Map.class);
		assertThat(response.getBody()).containsEntry("success", true);
		List<Map<String, Object>> first = advices(id);
		// Without a tenant_schedule row, the first window starts at the tenant's creation date;
		// the next line checks the two advices go to different merchant accounts.
		assertThat(first).hasSize(2).allSatisfy(a -> assertThat(header(a).get("FromDate")).isEqualTo(created.toString()));
		assertThat(first.stream().map(a -> ((Map) ((List) a.get("Merchants")).get(0)).get("Account")).distinct()).hasSize(2);

		rest.getForEntity("/schedule/tenant/advice?tenantSubdomain=" + id + "_US10", Map.class);
		assertThat(advices(id)).hasSize(4);
		// The third advice, the first of the second run, starts where the first run's window
		// ended.
		assertThat(header(advices(id).get(2)).get("FromDate")).isEqualTo(header(first.get(0)).get("ToDate"));
		// Both runs leave a single tenant_schedule row for the subdomain and region.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM tenant_schedule WHERE tenant_subdomain = ? AND tenant_region = 'US10'",
				Integer.class, id)).isEqualTo(1);
	}

	@Test
	void adviceOfEveryTenantKeepsEachTenantsWindow() {
		tenant(id + "a");
		// A stored window ending at 2000 makes the next advice start at 2000 ms after the epoch,
		// which is 1970-01-01T00:00:02Z.
		jdbc.update("INSERT INTO tenant_schedule (from_date, to_date, tenant_subdomain, tenant_region) VALUES ('1000', '2000', ?, 'US10')",
				id + "a");
		Instant created = tenant(id + "b");
		ResponseEntity<Map> response = rest.getForEntity("/schedule/advice", Map.class);
		assertThat(response.getBody()).containsEntry("success", true);
		assertThat(advices(id + "a")).hasSize(2).allSatisfy(a -> assertThat(header(a).get("FromDate")).isEqualTo("1970-01-01T00:00:02Z"));
		// The tenant without a stored window falls back to its creation date, even in the same
		// all-tenant run.
		assertThat(advices(id + "b")).hasSize(2).allSatisfy(a -> assertThat(header(a).get("FromDate")).isEqualTo(created.toString()));
		assertThat(jdbc.queryForList("SELECT tenant_subdomain FROM tenant_schedule WHERE tenant_subdomain LIKE ?", String.class, id + "%"))
				.containsExactlyInAnyOrder(id + "a", id + "b");
	}

	@Test
	void createSchedule() {
		tenant(id);
		assertThat(schedule(HttpMethod.POST, "weekly", "2").getBody()).containsEntry("Response", "true");
		assertThat(rows()).singleElement().satisfies(row -> assertThat(row).containsEntry("tenant_region", "US10").containsEntry("hour", "2"));
	}

	@Test
	void readSchedule() {
		tenant(id);
		tenantService();
		schedule(HttpMethod.POST, "weekly", "2");
		ResponseEntity<List> response = rest.getForEntity("/schedule?tenantSubdomain=" + id + "_US10", List.class);
		assertThat(response.getBody()).singleElement().satisfies(s -> assertThat((Map) s).containsEntry("pattern", "weekly")
				.containsEntry("dayofweek", "MON").containsEntry("tenantSubdomain", id));
	}

	@Test
	void updateScheduleCreatesTheRule() {
		tenant(id);
		tenantService();
		// A second PUT with hour 4 replaces the rule and the row instead of adding a second one.
		assertThat(schedule(HttpMethod.PUT, "weekly", "2").getBody()).containsEntry("Response", "true");
		assertThat(schedule(HttpMethod.PUT, "weekly", "4").getBody()).containsEntry("Response", "true");
		Map<String, Object> rule = rule();
		// Traced from schedule(): minute 30 becomes 0/30, hour 4, startingdate ?, month *, MON,
		// year *.
		assertThat(rule).containsEntry("ScheduleExpression", "cron(0/30 4 ? * MON *)").containsEntry("State", "ENABLED");
		Map<String, Object> target = (Map<String, Object>) ((List) rule.get("Targets")).get(0);
		assertThat(target).containsEntry("Id", "obnotec-stripedpa-adapter-advice-scheduler-service-local");
		// The target's Input holds a proxy event whose query string names the tenant with its
		// region suffix.
		assertThat((Map) Json.parseObject((String) target.get("Input")).get("queryStringParameters")).containsEntry("tenantSubdomain", id + "_US10");
		assertThat(rows()).singleElement().satisfies(row -> assertThat(row).containsEntry("hour", "4"));
	}

	@Test
	void deleteScheduleRemovesTheRule() {
		tenant(id);
		tenantService();
		schedule(HttpMethod.PUT, "weekly", "2");
		assertThat(schedule(HttpMethod.DELETE, "weekly", "2").getBody()).containsEntry("Response", "true");
		assertThat(rule()).isNull();
		assertThat(rows()).isEmpty();
	}

	@Test
	void theRulesInputRunsTheTenantsAdviceOnLambda() throws Exception {
		tenant(id);
		tenantService();
		schedule(HttpMethod.PUT, "daily", "2");
		String input = (String) ((Map) ((List) rule().get("Targets")).get(0)).get("Input");
		// Feeding the rule's stored Input to the scheduler's Lambda handler runs the same advice
		// as the HTTP endpoint.
		Map<String, Object> response = Json.parseObject(LambdaHost.invoke(AwsRequesthandler.class, input));
		// Json parses the numeric statusCode as a Long, hence 200L.
		assertThat(response).containsEntry("statusCode", 200L);
		assertThat(Json.parseObject((String) response.get("body"))).containsEntry("success", true);
		assertThat(advices(id)).hasSize(2);
	}

	@Test
	void testDbConnection() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	@Test
	void unknownTenantOrRefusedRuleChangeNothing() {
		tenantService();
		ResponseEntity<Map> unknown = rest.exchange("/schedule", HttpMethod.DELETE,
				new HttpEntity<>(Map.of("pattern", "weekly", "tenantSubdomain", "nosuch_US10")), Map.class);
		// An unknown tenant answers 500, with the subdomain in the Response text.
		assertThat(unknown.getStatusCodeValue()).isEqualTo(500);
		assertThat(unknown.getBody()).containsEntry("Response", "Tenant nosuch_US10 not found");

		tenant(id);
		// An hourly pattern is refused with 500, and neither a rule nor a row is left behind.
		ResponseEntity<Map> refused = schedule(HttpMethod.PUT, "hourly", "2");
		assertThat(refused.getStatusCodeValue()).isEqualTo(500);
		assertThat(rule()).isNull();
		assertThat(rows()).isEmpty();

		schedule(HttpMethod.POST, "weekly", "2");
		// After a POST, the DELETE answers 500 and the schedule row stays in place.
		assertThat(schedule(HttpMethod.DELETE, "weekly", "2").getStatusCodeValue()).isEqualTo(500);
		assertThat(rows()).hasSize(1);
	}
}
