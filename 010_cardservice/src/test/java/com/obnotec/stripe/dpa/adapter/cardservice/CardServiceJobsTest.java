/*
 * Tests the card service's endpoints end to end. A single mock on the service's RestTemplate
 * answers every outgoing call: calls to the core's URL are forwarded over real HTTP to the shared
 * CORE, and the rest get the answer registered for a URL part in answers. Every intercepted
 * request is recorded in sent, so the tests can check headers and bodies the service produced.
 * Registration and approval tokens are encrypted JSON built with EncryptorUtillity under a random
 * key set at class load. What the core stored is read back and filtered by this test's dpaId.
 */
package com.obnotec.stripe.dpa.adapter.cardservice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.anything;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withBadRequest;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.adapter.cardservice.aws.AwsRequesthandler;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseCreator;
import org.springframework.web.client.RestTemplate;

import stubs.CoreStandIn;
import stubs.LambdaHost;

/**
 * The card service over HTTP: the token (001), payment intent (002), payment configuration (004) and merchant
 * (011) services are answered by a mock bound to the service's RestTemplate, the core is the stand-in of stubs/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CardServiceJobsTest {

	/**
	 * The merchant lookup maps PK to SK; tests check that SK, not PK, reaches the payment
	 * services.
	 */
	private static final String SK = "sk_test_card", PK = "pk_test_card";
	private static final CoreStandIn CORE;

	static {
		// A random 256-bit key, Base64 encoded into DPA_ENCRYPTION_KEY when the class loads,
		// before the Spring context starts.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(key));
		try {
			// CORE is static final, so it has to be started here rather than in a @BeforeAll
			// method.
			CORE = CoreStandIn.start(0, "core-client", "secret", List.of("EU_PRODUCTION_SVC"));
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so a start failure is
			// wrapped.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private JdbcTemplate jdbc;

	/** What the other services answer: the last entry whose key the URL contains. */
	private final Map<String, ResponseCreator> answers = new LinkedHashMap<>();
	/**
	 * Every intercepted request in sending order, including those forwarded to the core.
	 */
	private final List<MockClientHttpRequest> sent = new ArrayList<>();
	/**
	 * CORE and its stored cards are shared by all tests; this per-instance id lets storedAtTheCore
	 * keep only this test's entries.
	 */
	private final String dpaId = "dpa-" + UUID.randomUUID();

	@DynamicPropertySource
	static void core(DynamicPropertyRegistry registry) {
		// The method reference reads CORE.url() when the property is resolved.
		registry.add("regions.EU10.baseCoreUrl", CORE::url);
	}

	@BeforeEach
	void otherServices() throws Exception {
		// One expectation that accepts any request any number of times and hands it to
		// answer(request). The mock therefore checks neither order nor count, and missing answers
		// surface only in answer itself.
		MockRestServiceServer.bindTo(restTemplate).build().expect(manyTimes(), anything()).andRespond(this::answer);
		// The token service hands out a Bearer token signed by the core for tenant t-1, valid for
		// 300.
		answer("/jwtgeneration/gettoken/tenantid/t-1", "{\"Token\":\"Bearer " + CORE.token(null, 300) + "\"}");
		// Merchant lookup by publishable key, giving the secret key SK.
		answer("/merchant/getmerchant?tenantId=t-1&publishableKey=" + PK, "{\"Merchant\":{\"secretApiKey\":\"" + SK + "\"}}");
		// A Visa card ending 4242 with no customer; tests may replace this answer.
		answer("requestId=pm_visa", card("pm_visa", "visa", "4242", null));
		answer("/createCustomer", "{\"Customer\":\"cus_1\"}");
	}

	private ClientHttpResponse answer(ClientHttpRequest request) throws IOException {
		MockClientHttpRequest call = (MockClientHttpRequest) request;
		sent.add(call);
		String url = request.getURI().toString();
		// Calls to the core are forwarded with the same method, headers and body over a new HTTP
		// connection, so the core receives exactly what the service sent.
		if (url.startsWith(CORE.url())) {
			ClientHttpRequest core = new SimpleClientHttpRequestFactory().createRequest(request.getURI(), request.getMethod());
			core.getHeaders().putAll(request.getHeaders());
			core.getBody().write(call.getBodyAsBytes());
			return core.execute();
		}
		// The last matching key in map order wins. A put on an existing key replaces its value but
		// keeps its first position, so the override of requestId=pm_visa at 840 takes effect. A
		// URL matching no key throws an AssertionError.
		return answers.entrySet().stream().filter(e -> url.contains(e.getKey())).reduce((a, b) -> b)
				.orElseThrow(() -> new AssertionError("unexpected call " + url)).getValue().createResponse(request);
	}

	private void answer(String urlPart, String json) {
		answers.put(urlPart, withSuccess(json, MediaType.APPLICATION_JSON));
	}

	/**
	 * Map.of rejects null, so a missing customer becomes JSONObject.NULL and serializes as JSON
	 * null.
	 */
	private static String card(String id, String brand, String last4, String customer) {
		return new JSONObject(Map.of("paymentMethodId", id, "PaymentMethod", "card", "Name", "Erika Mustermann",
				"Customer", customer == null ? JSONObject.NULL : customer, "card",
				Map.of("brand", brand, "last4", last4, "expMonth", 12, "expYear", 2030))).toString();
	}

	/** The last request sent to a URL with this part. */
	private MockClientHttpRequest sent(String urlPart) {
		// Keeps the last match, so after two calls to the same URL part the later request is
		// checked; with no match it throws.
		return sent.stream().filter(r -> r.getURI().toString().contains(urlPart)).reduce((a, b) -> b).orElseThrow();
	}

	private JSONObject sentBody(String urlPart) {
		return new JSONObject(sent(urlPart).getBodyAsString());
	}

	/** A registration token as the API gateway makes it, with changed or added fields. */
	private String token(String... fields) {
		// A mutable copy of the defaults, so fields can be overridden. DigitalPaymentTransaction
		// is itself a JSON string holding dpaId.
		Map<String, Object> token = new HashMap<>(Map.of("Merchant", PK, "DigitalPaymentSessionType", "ONLINE",
				"DigitalPaymentCommerceType", "ECOM", "DigitalPaymentTransaction", "{\"DigitalPaymentTransaction\":\""
						+ dpaId + "\"}", "tenantId", "t-1", "tenant_region", "EU10"));
		// Fields come as name, value pairs: token("DigitalPaymentCommerceType", "MOTO") replaces
		// ECOM with MOTO. An odd count overruns the array.
		for (int i = 0; i < fields.length; i += 2)
			token.put(fields[i], fields[i + 1]);
		return EncryptorUtillity.encrypt(new JSONObject(token).toString());
	}

	private ResponseEntity<String> post(String path, Map<String, Object> body) {
		HttpHeaders headers = new HttpHeaders();
		// Every call sends transactionId tx-1; the test at 716 checks it is passed on to the
		// payment intent service.
		headers.add("transactionId", "tx-1");
		return rest.postForEntity("/card/" + path, new HttpEntity<>(body, headers), String.class);
	}

	private JSONObject postOk(String path, Map<String, Object> body) {
		ResponseEntity<String> response = post(path, body);
		// The response body becomes the failure message, showing the service's error when the
		// status is not 200.
		assertThat(response.getStatusCodeValue()).as(response.getBody()).isEqualTo(200);
		return new JSONObject(response.getBody());
	}

	/** What the core stand-in keeps for this test's DPA transaction. */
	private List<JSONObject> storedAtTheCore() {
		List<JSONObject> cards = new ArrayList<>();
		// The core answers a GET on this path with all stored cards of every test as a JSON array.
		new org.json.JSONArray(rest.getForObject(CORE.url() + "/core/v1/storePaymentCard", String.class))
				.forEach(c -> cards.add((JSONObject) c));
		// Keeps entries whose nested DigitalPaymentTransaction field equals this test's dpaId.
		cards.removeIf(c -> !dpaId.equals(c.getJSONObject("DigitalPaymentTransaction").get("DigitalPaymentTransaction")));
		return cards;
	}

	@Test
	void v2AuthorizePaymentCreatesAndConfirmsAPaymentIntent() {
		answer("/paymentintent/createAndConfirmPaymentIntent",
				"{\"PaymentIntentId\":\"pi_1\",\"status\":\"requires_capture\",\"ChargeId\":\"ch_1\"}");
		// The v2 body uses DPA field names: MerchantSK, Source.PaytCardByPaytServiceProvider,
		// StripeCustomerId, and separate first and last names.
		JSONObject body = postOk("v2/authorizepayment", Map.of("MerchantSK", SK, "AmountInAuthorizationCurrency", "10.50",
				"AuthorizationCurrency", "EUR", "StripeCustomerId", "cus_1", "Source", Map.of("PaytCardByPaytServiceProvider",
						"pm_visa"), "Customer", Map.of("FirstName", "Erika", "LastName", "Mustermann"), "ShippingAddress",
				Map.of("AddressLine1", "Hauptstr. 1", "CityName", "Berlin", "CountryThreeDigitISOCode", "DEU")));
		assertThat(body.getString("status")).isEqualTo("requires_capture");
		assertThat(sent("createAndConfirmPaymentIntent").getHeaders().getFirst("transactionId")).isEqualTo("tx-1");
		JSONObject request = sentBody("createAndConfirmPaymentIntent");
		// Checks the mapping: MerchantSK becomes Merchant and the card id becomes PaymentMethodId.
		// "Erika" and "Mustermann" are joined into Name, the amount and currency go into
		// InvoiceDetails, and capture is off.
		assertThat(request.toMap()).containsEntry("Merchant", SK).containsEntry("PaymentMethodId", "pm_visa")
				.containsEntry("customer", "cus_1").containsEntry("Name", "Erika Mustermann").containsEntry("currency", "EUR")
				.containsEntry("PaymentIsToBeCaptured", false)
				.containsEntry("InvoiceDetails", Map.of("InvoiceGrossAmount", "10.50", "InvoiceCurrency", "EUR"));
		// The three-letter country code DEU reaches the payment service as the two-letter DE.
		assertThat(request.getJSONObject("address").toMap()).containsEntry("country", "DE").containsEntry("city", "Berlin");
	}

	@Test
	void createSetupIntentForTheCardOfTheRegistrationPage() {
		answer("/paymentintent/setup_intents", "{\"PaymentType\":\"card\",\"Id\":\"seti_1\",\"status\":"
				+ "\"requires_confirmation\",\"client_secret\":\"seti_1_secret_x\"}");
		// The token carries PK; the service swaps it for SK through the merchant lookup before
		// calling the setup intent service.
		JSONObject body = postOk("v1/createsetupintent", Map.of("registrationToken", token(), "PaymentMethod", "pm_visa"));
		assertThat(body.toMap()).containsEntry("client_secret", "seti_1_secret_x").containsEntry("status", "requires_confirmation");
		// An ECOM card is sent with confirm false.
		assertThat(sentBody("/setup_intents").toMap()).containsEntry("Merchant", SK).containsEntry("PaymentType", "card")
				.containsEntry("PaymentMethod", "pm_visa").containsEntry("confirm", false);
	}

	@Test
	void createSetupIntentAddsTheMandateOfABankDebitAndTheMotoOptionOfACard() {
		answer("/paymentintent/setup_intents", "{\"status\":\"requires_confirmation\"}");
		// pm_sepa is answered as a SEPA debit, so the setup intent gets an online customer
		// acceptance mandate.
		answer("requestId=pm_sepa", "{\"PaymentMethod\":\"sepa_debit\",\"sepa_debit\":{\"last4\":\"3000\"}}");
		postOk("v1/createsetupintent", Map.of("registrationToken", token(), "PaymentMethod", "pm_sepa"));
		assertThat(sentBody("/setup_intents").getJSONObject("mandate_data").toMap())
				.isEqualTo(Map.of("customer_acceptance", Map.of("type", "online")));
		// With a MOTO token the card gets the moto option, as the string "true", and confirm
		// becomes true.
		postOk("v1/createsetupintent", Map.of("registrationToken", token("DigitalPaymentCommerceType", "MOTO"),
				"PaymentMethod", "pm_visa"));
		JSONObject request = sentBody("/setup_intents");
		assertThat(request.getJSONObject("payment_method_options").toMap()).isEqualTo(Map.of("card", Map.of("moto", "true")));
		assertThat(request.getBoolean("confirm")).isTrue();
	}

	@Test
	void updateSetupIntentWithTheMerchantsSecretKey() {
		answer("/update_setup_intents", "{\"PaymentType\":\"card\",\"Id\":\"seti_1\",\"status\":\"requires_confirmation\"}");
		JSONObject body = postOk("v1/updatesetupintent", Map.of("registrationToken", token(), "PaymentMethod", "pm_mc",
				"ClientSecret", "seti_1_secret_x"));
		assertThat(body.getString("status")).isEqualTo("requires_confirmation");
		assertThat(sentBody("/update_setup_intents").toMap()).containsEntry("Merchant", SK)
				.containsEntry("PaymentMethod", "pm_mc").containsEntry("client_secret", "seti_1_secret_x");
	}

	@Test
	void saveCardDetailsStoresTwoCardsOfOneMerchantAtTheCore() {
		// The same card JSON with the holder name replaced by null, to check the customer is
		// created without a Name.
		answer("requestId=pm_mc", card("pm_mc", "mastercard", "4444", null).replace("\"Erika Mustermann\"", "null"));
		// A successful save answers the JSON string "200", with quotes.
		assertThat(post("v1/saveCardDetails", Map.of("registrationToken", token(), "Token", "pm_visa")).getBody())
				.isEqualTo("\"200\"");
		assertThat(post("v1/saveCardDetails", Map.of("registrationToken", token(), "Token", "pm_mc")).getBody())
				.isEqualTo("\"200\"");
		// The last createCustomer call was for pm_mc; with a null holder name it carries no Name
		// field.
		assertThat(sentBody("/createCustomer").toMap()).containsEntry("Merchant", SK).containsEntry("payment_method", "pm_mc")
				.doesNotContainKey("Name");
		List<JSONObject> stored = storedAtTheCore();
		// Two cards, in the order saved, each with result 01.
		assertThat(stored).hasSize(2);
		assertThat(stored.get(0).getJSONObject("DigitalPaymentTransaction").getString("DigitalPaytTransResult")).isEqualTo("01");
		// The brand visa becomes type Visa. The masked number is twelve X followed by the last
		// four digits, and year and month are sent as strings.
		assertThat(stored.get(0).getJSONObject("PaymentCard").toMap()).isEqualTo(Map.of("PaytCardByPaytServiceProvider",
				"pm_visa", "PaymentCardHolderName", "Erika Mustermann", "PaymentCardType", "Visa", "PaymentCardMaskedNumber",
				"XXXXXXXXXXXX4242", "PaymentCardExpirationYear", "2030", "PaymentCardExpirationMonth", "12"));
		assertThat(stored.get(1).getJSONObject("PaymentCard").getString("PaymentCardType")).isEqualTo("MasterCard");
	}

	@Test
	void saveCardDetailsWithTheResultOfTheRegistrationPageStoresNoCard() {
		// A result from the registration page and no Token: the core stores that result with an
		// empty PaymentCard.
		post("v1/saveCardDetails", Map.of("registrationToken", token(), "DigitalPaytTransResult", "02"));
		List<JSONObject> stored = storedAtTheCore();
		assertThat(stored).hasSize(1);
		assertThat(stored.get(0).getJSONObject("DigitalPaymentTransaction").getString("DigitalPaytTransResult")).isEqualTo("02");
		assertThat(stored.get(0).getJSONObject("PaymentCard").isEmpty()).isTrue();
		// No payment method is looked up when no card token is given.
		assertThat(sent).noneMatch(r -> r.getURI().toString().contains("retrievePaymentMethod"));
	}

	@Test
	void cancelCardDetailsTellsTheCore() {
		// Cancel answers 200 without quotes, unlike save.
		assertThat(post("v1/cancelCardDetails", Map.of("registrationToken", token(), "Token", "pm_visa")).getBody())
				.isEqualTo("200");
		List<JSONObject> stored = storedAtTheCore();
		assertThat(stored).hasSize(1);
		// Cancelling stores result 05 for the transaction.
		assertThat(stored.get(0).getJSONObject("DigitalPaymentTransaction").getString("DigitalPaytTransResult")).isEqualTo("05");
	}

	@Test
	void registrationTokenMissingOrForgedIsRefused() {
		// Without a registration token the service answers 500 with MISSING_REGISTRATION_TOKEN.
		ResponseEntity<String> missing = post("v1/saveCardDetails", Map.of("Token", "pm_visa"));
		assertThat(missing.getStatusCodeValue()).isEqualTo(500);
		assertThat(new JSONObject(missing.getBody()).getString("error_code")).isEqualTo("MISSING_REGISTRATION_TOKEN");
		// A token that does not decrypt is refused with an EXCEPTION text starting "Decryption
		// failed".
		ResponseEntity<String> forged = post("v1/createsetupintent", Map.of("registrationToken", "Zm9yZ2Vk", "PaymentMethod",
				"pm_visa"));
		assertThat(new JSONObject(forged.getBody()).getString("EXCEPTION")).startsWith("Decryption failed");
		// Both refusals happen before any outgoing call.
		assertThat(sent).isEmpty();
	}

	@Test
	void retrieveCardNamesItsType() {
		JSONObject body = new JSONObject(rest.getForObject("/card/v1/retrieve?paymentMethodId=pm_visa&Merchant=" + SK,
				String.class));
		assertThat(body.getJSONObject("card").getString("brand")).isEqualTo("Visa");
		// The lookup passes the merchant key and PaymentMethodType=card on the query string.
		assertThat(sent("requestId=pm_visa").getURI().getQuery()).contains("Merchant=" + SK, "PaymentMethodType=card");
	}

	@Test
	void anUnknownPaymentMethodAnswersStripesMessage() {
		// The payment service wraps Stripe's error twice: its message field holds a JSON string
		// whose stripeError holds Stripe's JSON.
		String stripeError = new JSONObject(Map.of("code", "resource_missing", "message", "No such PaymentMethod: 'pm_x'"))
				.toString();
		answers.put("requestId=pm_x", withBadRequest().contentType(MediaType.APPLICATION_JSON).body(new JSONObject(Map.of(
				"error_code", "STRIPE_EXCEPTION", "message", new JSONObject(Map.of("stripeError", stripeError)).toString()))
				.toString()));
		ResponseEntity<String> response = rest.getForEntity("/card/v1/retrieve?paymentMethodId=pm_x&Merchant=" + SK,
				String.class);
		assertThat(response.getStatusCodeValue()).isEqualTo(500);
		// The card service unwraps both levels and answers 500 with Stripe's own message and
		// STRIPE_CARD_RETRIEVAL_FAILED.
		assertThat(new JSONObject(response.getBody()).toMap()).containsEntry("EXCEPTION", "No such PaymentMethod: 'pm_x'")
				.containsEntry("error_code", "STRIPE_CARD_RETRIEVAL_FAILED");
	}

	@Test
	void deleteCardDeletesThePaymentMethod() {
		answer("/deletePaymentMethod", "{\"paymentMethodId\":\"pm_visa\",\"PaymentMethod\":\"card\"}");
		ResponseEntity<String> response = rest.exchange("/card/v1/delete?paymentMethodId=pm_visa&Merchant=" + SK,
				HttpMethod.DELETE, null, String.class);
		assertThat(new JSONObject(response.getBody()).getString("paymentMethodId")).isEqualTo("pm_visa");
		// The delete is passed on to the payment method service with the DELETE method.
		assertThat(sent("/deletePaymentMethod").getMethod()).isEqualTo(HttpMethod.DELETE);
	}

	@Test
	void v1AuthorizePaymentDefinesAndConfirmsAPaymentIntentForTheCustomersCard() {
		// Replaces the default answer with a card attached to cus_1, so the intent is defined for
		// that customer.
		answer("requestId=pm_visa", card("pm_visa", "visa", "4242", "cus_1"));
		answer("/definePaymentIntent", "{\"PaymentIntentId\":\"pi_1\",\"status\":\"requires_confirmation\"}");
		answer("/confirmPaymentIntent", "{\"PaymentIntentId\":\"pi_1\",\"status\":\"requires_capture\"}");
		JSONObject body = postOk("v1/authorizepayment", Map.of("Merchant", SK, "PaymentMethodId", "pm_visa", "amount",
				"10.50", "currency", "EUR"));
		assertThat(body.getString("status")).isEqualTo("requires_capture");
		assertThat(sentBody("/definePaymentIntent").toMap()).containsEntry("customer", "cus_1")
				.containsEntry("PaymentIsToBeCaptured", false)
				.containsEntry("InvoiceDetails", Map.of("InvoiceGrossAmount", "10.50", "InvoiceCurrency", "EUR"));
		// Confirmation uses the intent id returned by the define call.
		assertThat(sentBody("/confirmPaymentIntent").toMap()).containsEntry("PaymentIntentId", "pi_1").containsEntry("Merchant", SK);
	}

	@Test
	void persistDPASessionIdSavesTheTokenOfASessionOnceAndAnswersItAgain() {
		JSONObject saved = postOk("v1/persistdpasessionid", Map.of("dpa_id", dpaId, "card_registration_token", "tok-1"));
		// The first token saved for a dpa_id answers status true.
		assertThat(saved.getBoolean("status")).isTrue();
		JSONObject again = postOk("v1/persistdpasessionid", Map.of("dpa_id", dpaId, "card_registration_token", "tok-2"));
		// A second token for the same dpa_id is not saved; status is false and the stored token
		// comes back.
		assertThat(again.getBoolean("status")).isFalse();
		assertThat(again.getString("token")).isEqualTo("tok-1");
		assertThat(jdbc.queryForList("SELECT card_registration_token FROM card_registration_dpa_session_id WHERE dpa_id = ?",
				String.class, dpaId)).containsExactly("tok-1");
	}

	@Test
	void readRegistrationAndApprovalTokens() {
		// The registration token is decrypted and its fields are answered as JSON.
		JSONObject registration = new JSONObject(rest.getForObject("/card/v1/readregistrationtoken?registrationToken="
				+ token(), String.class));
		assertThat(registration.toMap()).containsEntry("Merchant", PK).containsEntry("tenantId", "t-1")
				.containsEntry("tenant_region", "EU10");
		answer("/retrievePaymentIntent", "{\"status\":\"requires_capture\"}");
		// The approval token names PK and the intent; the service looks up SK for PK and retrieves
		// the intent with it.
		String approval = EncryptorUtillity.encrypt(new JSONObject(Map.of("Merchant", PK, "tenantId", "t-1",
				"PaymentIntentId", "pi_1")).toString());
		JSONObject body = new JSONObject(rest.getForObject("/card/v1/readapprovaltoken?ApprovalToken=" + approval,
				String.class));
		assertThat(body.toMap()).containsEntry("status", "requires_capture").containsEntry("PaymentIntentId", "pi_1");
		assertThat(sent("/retrievePaymentIntent").getURI().getQuery()).contains("paymentIntentId=pi_1", "Merchant=" + SK);
	}

	@Test
	void v2AuthorizePaymentHandsOnThePaymentServicesError() {
		// An error answer from the payment intent service is passed on verbatim under Exception,
		// with status 500.
		String error = "{\"error_code\":\"STRIPE_EXCEPTION\",\"message\":\"card_declined\"}";
		answers.put("/createAndConfirmPaymentIntent", withBadRequest().contentType(MediaType.APPLICATION_JSON).body(error));
		ResponseEntity<String> response = post("v2/authorizepayment", Map.of("MerchantSK", SK, "Source",
				Map.of("PaytCardByPaytServiceProvider", "pm_visa")));
		assertThat(response.getStatusCodeValue()).isEqualTo(500);
		assertThat(new JSONObject(response.getBody()).getString("Exception")).isEqualTo(error);
	}

	@Test
	void testDbConnection() {
		assertThat(rest.getForEntity("/testDbConnection", String.class).getStatusCodeValue()).isEqualTo(200);
	}

	@Test
	void lambdaHandlerAnswersAProxyEvent() throws Exception {
		// A proxy event with no headers; the handler's answer carries status and a JSON body
		// string, like the HTTP endpoint.
		JSONObject response = new JSONObject(LambdaHost.invoke(AwsRequesthandler.class, "GET",
				"/card/v1/readregistrationtoken?registrationToken=" + token(), Map.of(), null));
		assertThat(response.getInt("statusCode")).isEqualTo(200);
		assertThat(new JSONObject(response.getString("body")).getString("tenantId")).isEqualTo("t-1");
	}
}
