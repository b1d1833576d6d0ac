/*
 * Checks the gateway end to end. Requests go in on a random port through TestRestTemplate. Its
 * outbound calls are caught by a MockRestServiceServer bound to the gateway's own RestTemplate.
 * Each test first queues the outbound calls it expects, in the order the gateway makes them: the
 * token check at the auth service, then the call to the service behind the route. It then sends
 * its requests and checks what comes back. After each test, verify fails if any queued call was
 * never made, so the tests also prove which services were reached.
 */
package com.obnotec.stripe.dpa.adapter.apigateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.adapter.apigateway.aws.handler.AwsRequesthandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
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
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

import stubs.LambdaHost;

/**
 * The gateway's jobs over HTTP; the auth service (009) and the services behind the gateway are
 * answered by a mock server bound to the gateway's RestTemplate.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApiGatewayJobsTest {

	/**
	 * Tenant-independent routes such as tenants, signing keys and capabilities check the token at
	 * INDEPENDENT. Merchant and unknown paths check it at this base URL.
	 */
	private static final String AUTHORIZE = "http://localhost:8081/authorize";
	private static final String INDEPENDENT = AUTHORIZE + "/tenantindependent";

	@Autowired
	private TestRestTemplate rest;

	/**
	 * This is the RestTemplate bean the gateway uses for its outbound calls. Binding the mock
	 * server to it keeps every call inside the test process.
	 */
	@Autowired
	private RestTemplate gatewayRestTemplate;

	private MockRestServiceServer server;

	@BeforeEach
	void bindServer() {
		// A new server is built for each test, so no expectation left over from one test is seen
		// by another. A server built this way expects its requests in the order they were queued.
		server = MockRestServiceServer.bindTo(gatewayRestTemplate).build();
	}

	@AfterEach
	void everyExpectedCallMade() {
		// Without this check, a test whose gateway skipped a queued call could still pass.
		server.verify();
	}

	/** 009 accepts the token of tenant t1 (region EU10) at the given authorization API. */
	private void authorized(String authorizationApi) {
		// The bearer token must reach the auth service unchanged, and the gateway must add a
		// non-blank transactionId header. The tenant and region in the answer are what the later
		// expectations look for.
		server.expect(requestTo(authorizationApi)).andExpect(method(HttpMethod.GET))
				.andExpect(header(HttpHeaders.AUTHORIZATION, "Bearer dpa-token"))
				.andExpect(request -> assertThat(request.getHeaders().getFirst("transactionId")).isNotBlank())
				.andRespond(json("{\"status\":200,\"tenantId\":\"t1\",\"tenant_region\":\"EU10\"}"));
	}

	/**
	 * Adds the same bearer token that authorized() expects. The body is null for GET and DELETE.
	 */
	private ResponseEntity<String> call(HttpMethod method, String path, String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setBearerAuth("dpa-token");
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
	}

	private static org.springframework.test.web.client.ResponseCreator json(String body) {
		return withSuccess(body, MediaType.APPLICATION_JSON);
	}

	@Test
	void pingNeedsNoToken() {
		// The request carries no token and nothing is queued on the mock server. Any outbound call
		// would therefore find no expectation and fail, so the ping is shown to skip the auth
		// service.
		ResponseEntity<String> response = rest.getForEntity("/core/v1/pingNoAuth", String.class);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
	}

	@Test
	void tenantOnboardingAndOffboardingAnswerTheStatusOfTheTenantServiceCode() {
		// Each request is authorized on its own, so the queue holds one token check before each
		// tenant-service call.
		authorized(INDEPENDENT);
		// The forwarded body carries the subdomain from the request plus tenant_region, taken from
		// the auth answer rather than from the request.
		server.expect(requestTo("http://localhost:8085/adapter/core/v1/tenants/t1")).andExpect(method(HttpMethod.PUT))
				.andExpect(jsonPath("$.tenantSubdomain").value("shop")).andExpect(jsonPath("$.tenant_region").value("EU10"))
				.andRespond(json("{\"Code\":\"TENANT_ONBOARD_SUCCESS\",\"ResponseObject\":{\"adapterConfigurationUrl\":\"u\"}}"));
		authorized(INDEPENDENT);
		server.expect(requestTo("http://localhost:8085/adapter/core/v1/tenants/t2")).andExpect(method(HttpMethod.DELETE))
				.andRespond(json("{\"Code\":\"TENANT_NOT_EXISTS_OFFBOARD\",\"ResponseObject\":{}}"));

		ResponseEntity<String> onboarded = call(HttpMethod.PUT, "/core/v1/tenants/t1", "{\"tenantSubdomain\":\"shop\"}");
		// TENANT_ONBOARD_SUCCESS gives 200, and the body is the ResponseObject itself, so
		// adapterConfigurationUrl sits at the top level.
		assertThat(onboarded.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(new JSONObject(onboarded.getBody()).getString("adapterConfigurationUrl")).isEqualTo("u");
		// TENANT_NOT_EXISTS_OFFBOARD from the tenant service becomes 404 for the caller.
		assertThat(call(HttpMethod.DELETE, "/core/v1/tenants/t2", null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void signingKeyNotifyLockAndUnlockReachTheAuthServiceWithTheTenantRegion() {
		List<String> paths = List.of("/core/v1/signingkey/plannedrotation/notify",
				"/core/v1/signingkey/immediaterotation/lock", "/core/v1/signingkey/immediaterotation/unlock");
		// All six expectations are queued before any request is sent, as a token check and a
		// forward for each path. The second loop sends the paths in the same order.
		for (String path : paths) {
			authorized(INDEPENDENT);
			// Each path is forwarded under the same path on the auth service host. The body is
			// unchanged, and tenant_region comes from the token check.
			server.expect(requestTo("http://localhost:8081" + path)).andExpect(method(HttpMethod.POST))
					.andExpect(content().json("{\"SigningKey\":\"k\"}"))
					.andExpect(request -> assertThat(request.getHeaders().get("tenant_region")).containsExactly("EU10"))
					.andRespond(json("{\"status\":\"OK\"}"));
		}
		for (String path : paths) {
			ResponseEntity<String> response = call(HttpMethod.POST, path, "{\"SigningKey\":\"k\"}");
			assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
			// The service's answer is passed back byte for byte.
			assertThat(response.getBody()).isEqualTo("{\"status\":\"OK\"}");
		}
	}

	@Test
	void capabilitiesAndCspsComeFromTheCapabilitiesService() {
		authorized(INDEPENDENT);
		// No method matcher is set here, so the test does not fix the HTTP method the gateway uses
		// for capabilities.
		server.expect(requestTo("http://localhost:8082/Capabilities/getCapabilities"))
				.andRespond(json("{\"capabilities\":[\"PC\",\"SEPA\"]}"));
		authorized(INDEPENDENT);
		server.expect(requestTo("http://localhost:8082/Capabilities/getcsps"))
				.andRespond(json("{\"ContentSecurityPolicies\":[]}"));

		ResponseEntity<String> capabilities = call(HttpMethod.GET, "/core/v1/capabilities", null);
		assertThat(capabilities.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(new JSONObject(capabilities.getBody()).getJSONArray("capabilities").toList()).contains("PC", "SEPA");
		assertThat(call(HttpMethod.GET, "/core/v1/paymentpage/csps", null).getBody()).contains("ContentSecurityPolicies");
	}

	@Test
	void merchantListGivesTheAccountsOfTheTenantOfTheToken() {
		// The merchant list checks the token at the tenant-specific URL and uses the tenant id t1
		// from its answer in the path of the merchant service.
		authorized(AUTHORIZE);
		server.expect(requestTo("http://localhost:8086/merchant/list/merchantsfromtenant/t1"))
				.andRespond(json("{\"Merchants\":[{\"publishableApiKey\":\"pk_1\",\"currency\":\"EUR\"},"
						+ "{\"publishableApiKey\":\"pk_2\",\"currency\":\"USD\"}]}"));

		ResponseEntity<String> response = call(HttpMethod.GET, "/core/v1/merchants", null);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		// Each merchant is cut down to an Account holding its publishableApiKey, in the same
		// order, and the currency is dropped.
		assertThat(new JSONObject(response.getBody()).toMap())
				.isEqualTo(Map.of("Merchants", List.of(Map.of("Account", "pk_1"), Map.of("Account", "pk_2"))));
	}

	@Test
	void lambdaHandlerAnswersAProxyEvent() throws Exception {
		// Sends the same ping through the AWS handler class as a proxy event with no headers and
		// no body. Reads statusCode from the JSON it returns.
		JSONObject response = new JSONObject(
				LambdaHost.invoke(AwsRequesthandler.class, "GET", "/core/v1/pingNoAuth", Map.of(), null));
		assertThat(response.getInt("statusCode")).isEqualTo(204);
	}

	@Test
	void aRefusedTokenGetsTheStatusOfTheAuthServiceAndGoesNoFurther() {
		// Queued in request order: the capabilities call is refused with 401, then the merchants
		// call with 400. Nothing is queued after them, so neither request may go past its token
		// check.
		server.expect(requestTo(INDEPENDENT)).andRespond(withStatus(HttpStatus.UNAUTHORIZED));
		server.expect(requestTo(AUTHORIZE)).andRespond(withStatus(HttpStatus.BAD_REQUEST));

		// This request carries no token at all, yet it still reaches the auth service and gets
		// that service's status.
		assertThat(rest.getForEntity("/core/v1/capabilities", String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
		assertThat(call(HttpMethod.GET, "/core/v1/merchants", null).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
	}

	@Test
	void anUnknownPathGets404() {
		// The token check comes before routing, so an unknown path still uses one queued
		// authorization before the 404.
		authorized(AUTHORIZE);
		assertThat(call(HttpMethod.GET, "/core/v1/unknown", null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void anErrorOfTheServicePassesOnWithItsStatusAndBody() {
		authorized(INDEPENDENT);
		// The service's 400 and its error body must reach the caller unchanged, not be turned into
		// a gateway error.
		server.expect(requestTo("http://localhost:8081/core/v1/signingkey/immediaterotation/lock"))
				.andRespond(withStatus(HttpStatus.BAD_REQUEST).body("{\"error\":\"no key\"}"));

		ResponseEntity<String> response = call(HttpMethod.POST, "/core/v1/signingkey/immediaterotation/lock", "{}");
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(response.getBody()).isEqualTo("{\"error\":\"no key\"}");
	}
}
