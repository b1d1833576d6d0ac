/*
 * Tests the payment configuration endpoints under /paymentconfiguration: creating card and SEPA
 * debit payment methods and customers, and attaching, retrieving and detaching methods. The server
 * from StripeStandIn serves these calls, its URL reaching the application through stripe.api-base.
 * Requests with JSON bodies go through post, while GET and DELETE go through call, which puts the
 * id, the card type and KEY in the query string. Each test builds its own payment method and
 * customer through the helpers, so no state is shared between tests.
 */
package com.obnotec.stripe.dpa;

import static org.assertj.core.api.Assertions.assertThat;

import com.obnotec.stripe.dpa.aws.handler.AwsRequesthandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.LambdaHost;
import stubs.StripeStandIn;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PaymentConfigurationJobsTest {

	private static final String KEY = "sk_test_jobs";
	/**
	 * Started during class initialisation, so the server is up before the context asks
	 * stripeApiBase for its URL.
	 */
	private static final StripeStandIn STRIPE = start();

	@Autowired
	private TestRestTemplate rest;

	/**
	 * A static field initializer cannot throw a checked exception, so the IOException is wrapped
	 * unchecked.
	 */
	private static StripeStandIn start() {
		try {
			return StripeStandIn.start(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void stripeApiBase(DynamicPropertyRegistry registry) {
		// The supplier is read when the context resolves stripe.api-base.
		registry.add("stripe.api-base", STRIPE::url);
	}

	@Test
	@SuppressWarnings("unchecked")
	void definePaymentMethodForACardAndASepaDebit() {
		Map<String, Object> card = post("definePaymentMethod", card()).getBody();
		assertThat(card).containsEntry("PaymentMethod", "card");
		// expYear comes back as the number 2030, though the request sent it as a string.
		assertThat((Map<String, Object>) card.get("card")).containsEntry("last4", "4242").containsEntry("expYear", 2030);
		Map<String, Object> sepa = post("definePaymentMethod", sepa()).getBody();
		// For sepa_debit the Name and Email are echoed back, and the account's last four digits
		// appear under sepa_debit.
		assertThat(sepa).containsEntry("PaymentMethod", "sepa_debit").containsEntry("Name", "Erika Mustermann")
				.containsEntry("Email", "erika@example.com");
		assertThat((Map<String, Object>) sepa.get("sepa_debit")).containsEntry("last4", "3000");
	}

	@Test
	void attachPaymentMethodToACustomer() {
		String customer = customer(null);
		assertThat(attach(paymentMethod(), customer).getBody()).containsEntry("Customer", customer);
	}

	@Test
	void retrievePaymentMethodAnswersItsCustomer() {
		String id = paymentMethod(), customer = customer(null);
		// Attaching first is what makes Customer appear in the retrieve answer.
		attach(id, customer);
		assertThat(call(HttpMethod.GET, "retrievePaymentMethod", id).getBody()).containsEntry("paymentMethodId", id)
				.containsEntry("Customer", customer);
	}

	@Test
	void deletePaymentMethodDetachesItFromItsCustomer() {
		String id = paymentMethod();
		attach(id, customer(null));
		// Deleting detaches the method: it can still be retrieved afterwards, now without a
		// Customer.
		assertThat(call(HttpMethod.DELETE, "deletePaymentMethod", id).getBody()).containsEntry("paymentMethodId", id)
				.doesNotContainKey("Customer");
		assertThat(call(HttpMethod.GET, "retrievePaymentMethod", id).getBody()).doesNotContainKey("Customer");
	}

	@Test
	void createCustomerWithAPaymentMethodAttachesIt() {
		// Passing payment_method to createCustomer attaches it, which the retrieve shows.
		String id = paymentMethod(), customer = customer(id);
		assertThat(customer).startsWith("cus_");
		assertThat(call(HttpMethod.GET, "retrievePaymentMethod", id).getBody()).containsEntry("Customer", customer);
	}

	@Test
	void lambdaHandlerAnswersAProxyEvent() throws Exception {
		// The body is passed as serialized JSON with its Content-Type header, the way an HTTP
		// client would send it.
		JSONObject response = new JSONObject(LambdaHost.invoke(AwsRequesthandler.class, "POST",
				"/paymentconfiguration/definePaymentMethod", Map.of("Content-Type", "application/json"),
				new JSONObject(card()).toString()));
		assertThat(response.getInt("statusCode")).isEqualTo(200);
		assertThat(new JSONObject(response.getString("body")).getString("paymentMethodId")).startsWith("pm_");
	}

	@Test
	void harmlessMistakesAnswerTheErrorsTheCodeBuilds() {
		Map<String, Object> noName = sepa();
		noName.remove("Name");
		ResponseEntity<Map> response = post("definePaymentMethod", noName);
		assertThat(response.getStatusCodeValue()).isEqualTo(400);
		// A sepa_debit request without Name gets 400, with a message naming the missing field.
		assertThat(response.getBody()).containsEntry("error_code", "MISSING_MANDATORY_FIELD")
				.containsEntry("message", "Mandatory parameter missing: Name");
		Map<String, Object> noMerchant = card();
		noMerchant.remove("Merchant");
		assertThat(post("definePaymentMethod", noMerchant).getBody()).containsEntry("error_code", "INVALID_MERCHANT");
		// Without Merchant, createCustomer answers 400 INVALID_MERCHANT, whereas the payment
		// intent endpoints answer 409 for the same mistake.
		response = post("createCustomer", Map.of("Name", "Erika Mustermann"));
		assertThat(response.getStatusCodeValue()).isEqualTo(400);
		assertThat(response.getBody()).containsEntry("error_code", "INVALID_MERCHANT");
		// An unknown key is refused by Stripe, and that refusal is answered as STRIPE_EXCEPTION.
		assertThat(post("createCustomer", Map.of("Merchant", "sk_unknown")).getBody())
				.containsEntry("error_code", "STRIPE_EXCEPTION");
		assertThat(post("definePaymentMethod", Map.of("Merchant", KEY, "PaymentType", "bitcoin")).getBody())
				.containsEntry("error_code", "UNKNOWN_PAYMENT_METHOD_TYPE");
		// For both retrieve and delete of an unknown id, message holds Stripe's error as JSON
		// text, parsed here to read its code.
		for (HttpMethod method : new HttpMethod[] { HttpMethod.GET, HttpMethod.DELETE }) {
			Map<String, Object> body = call(method, method == HttpMethod.GET ? "retrievePaymentMethod"
					: "deletePaymentMethod", "pm_unknown").getBody();
			assertThat(body).containsEntry("error_code", "STRIPE_EXCEPTION");
			assertThat(new JSONObject(body.get("message").toString()).getString("code")).isEqualTo("resource_missing");
		}
	}

	private static Map<String, Object> card() {
		// Mutable copies, so tests can remove keys such as Name or Merchant.
		return new HashMap<>(Map.of("Merchant", KEY, "PaymentType", "card", "number", "4242424242424242", "exp_month",
				"12", "exp_year", "2030", "cvc", "123"));
	}

	private static Map<String, Object> sepa() {
		return new HashMap<>(Map.of("Merchant", KEY, "PaymentType", "sepa_debit", "Name", "Erika Mustermann", "Email",
				"erika@example.com", "iban", "DE89370400440532013000"));
	}

	private String paymentMethod() {
		return post("definePaymentMethod", card()).getBody().get("paymentMethodId").toString();
	}

	private String customer(String paymentMethod) {
		Map<String, Object> request = new HashMap<>(Map.of("Merchant", KEY, "Name", "Erika Mustermann"));
		// payment_method is added only when given, so customer(null) creates a customer with no
		// method attached.
		if (paymentMethod != null)
			request.put("payment_method", paymentMethod);
		return post("createCustomer", request).getBody().get("Customer").toString();
	}

	private ResponseEntity<Map> attach(String id, String customer) {
		return post("attachPaymentMethod", Map.of("Merchant", KEY, "PaymentType", "card", "PaymentMethod", id,
				"Customer", customer));
	}

	private ResponseEntity<Map> call(HttpMethod method, String path, String id) {
		// A null entity sends no body, so the id, type and Merchant all travel in the query string
		// for both GET and DELETE.
		return rest.exchange("/paymentconfiguration/" + path + "?requestId=" + id + "&PaymentMethodType=card&Merchant="
				+ KEY, method, null, Map.class);
	}

	private ResponseEntity<Map> post(String path, Map<String, Object> body) {
		return rest.postForEntity("/paymentconfiguration/" + path, body, Map.class);
	}
}
