/*
 * Checks the capabilities endpoints over HTTP on a random port, and once more through
 * AwsRequesthandler. LambdaHost.invoke feeds that handler a proxy-style event, and its JSON answer
 * holds statusCode plus the body as a string.
 */
package com.obnotec.stripe.dpa.adapter.capabilities;

import static org.assertj.core.api.Assertions.assertThat;

import com.obnotec.stripe.adapter.capabilities.aws.handler.AwsRequesthandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import stubs.LambdaHost;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CapabilitiesJobsTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	@SuppressWarnings("unchecked")
	void getCapabilitiesListsExternalAndCardPaymentTypes() {
		ResponseEntity<Map> response = rest.getForEntity("/Capabilities/getCapabilities", Map.class);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		// contains ignores order, but endsWith requires MP to be the last capability listed.
		assertThat((List<String>) response.getBody().get("capabilities")).contains("SEPA", "SO", "PC").endsWith("MP");
		List<Map<String, Object>> properties = (List<Map<String, Object>>) response.getBody()
				.get("supportedPaymentTypeProperties");
		// At least one property entry must be for PC and allow digital payment authorization.
		assertThat(properties).anySatisfy(p -> {
			assertThat(p.get("paymentType")).isEqualTo("PC");
			assertThat(p.get("supportsDigitalPaymentAuthorization")).isEqualTo(true);
		});
	}

	@Test
	void getCspsAnswersTheConfiguredPolicies() {
		ResponseEntity<String> response = rest.getForEntity("/Capabilities/getcsps", String.class);
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		// Only the first directive of the first policy is checked.
		assertThat(new JSONObject(response.getBody()).getJSONArray("ContentSecurityPolicies").getJSONObject(0)
				.getJSONArray("ContentSecurityPolicyDirectives").getJSONObject(0).getString("DirectiveValue"))
				.isEqualTo("https://js.stripe.com");
	}

	@Test
	void lambdaHandlerAnswersAProxyEvent() throws Exception {
		// The handler wraps the endpoint's JSON as a string in body, so that string is parsed a
		// second time.
		JSONObject response = new JSONObject(LambdaHost.invoke(AwsRequesthandler.class, "GET",
				"/Capabilities/getCapabilities", Map.of("transactionId", "t-1"), null));
		assertThat(response.getInt("statusCode")).isEqualTo(200);
		assertThat(new JSONObject(response.getString("body")).getJSONArray("capabilities").toList()).contains("PC");
	}
}
