/*
 * Drives the payment page endpoints of the running service over real HTTP and checks both what
 * they answer and what they call downstream. Every request carries a tenantId header and a Base64
 * JSON CustomPayload, and payload decodes every successful answer the same way. Each test first
 * queues, in call order, the merchant lookups and payment calls the service must make, then posts
 * its requests. A session id or redirect token returned by one request is fed back into a
 * GET_PAYMENT_INTENT_STATUS request or decrypted, and services.verify fails if any queued call was
 * not made.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/**
 * The payment page jobs over HTTP; the merchant (011), payment configuration (004) and payment intent (002)
 * services are answered by a MockRestServiceServer at the URLs of application.yml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PaymentPageJobsTest {

	/**
	 * One merchant lookup URL serves every job: tenant t-1 matches the tenantId header that post
	 * sends, and pk_test_1 matches the MerchantAccount that source puts in each order.
	 */
	private static final String MERCHANT = "http://localhost:8086/merchant/getmerchant?tenantId=t-1&publishableKey=pk_test_1";
	private static final String PAYMENT_METHOD = "http://localhost:8083/paymentconfiguration/definePaymentMethod";
	private static final String PAYMENT_INTENT = "http://localhost:8084/paymentintent/";
	/**
	 * The retrieval query carries the secret key sk_test_1 that merchant() answers, not the
	 * publishable key of the order.
	 */
	private static final String RETRIEVE = PAYMENT_INTENT + "retrievePaymentIntent?paymentIntentId=pi_1&Merchant=sk_test_1";
	private static final Gson GSON = new Gson();

	static {
		// Set in a static block so the key is in place before the Spring context starts; the tests
		// decrypt the service's tokens with EncryptorUtillity in the same JVM, so both sides see
		// this one random key per run.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(key));
	}

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Rebuilt before each test, so expectations queued by one test never reach the next.
	 */
	private MockRestServiceServer services;

	@BeforeEach
	void bindServices() {
		// Binding replaces the request factory of the service's own RestTemplate bean, so every
		// outgoing call reaches this server; with the default ordering, expectations must be met
		// in the order they are queued.
		services = MockRestServiceServer.bindTo(restTemplate).build();
	}

	@Test
	void customConfigurationAnswersThePopupAndButtonOfThePaymentType() {
		// GET_GIROPAY_URLS needs no order data, so an empty payload is enough and no downstream
		// call is queued.
		Map<String, Object> giropay = payload(post("customconfiguration", Map.of(), Map.of("type", "GET_GIROPAY_URLS")));
		assertThat(giropay).containsEntry("PopupWindowURL", "http://localhost:3000/popup/giropay")
				.containsEntry("ButtonImageURL", "http://localhost:3000/images/giropay.png");
		// INIT_STRIPE_PAYMENT_REQUEST derives its values from the order: currency EUR becomes eur,
		// and the three-letter country DEU of the shipping address becomes the two-letter DE.
		Map<String, Object> wallet = payload(post("customconfiguration", Map.of("AmountInTransactionCurrency", "10.50",
				"TransactionCurrency", "EUR", "ShippingAddress", Map.of("CountryThreeDigitISOCode", "DEU")),
				Map.of("type", "INIT_STRIPE_PAYMENT_REQUEST")));
		assertThat(wallet).containsEntry("TransactionCurrencyLowerCase", "eur").containsEntry("MerchantAccountCountry", "DE");
	}

	@Test
	void customRequestCreatesAGiropayPaymentAndReadsItsStatusBySessionId() {
		// Queued in the exact order the create job calls out: merchant, payment method, payment
		// intent, then confirmation. Each request JSON lists only the fields checked, because
		// content().json compares leniently.
		merchant();
		expect(PAYMENT_METHOD, "{PaymentType:giropay,Merchant:sk_test_1,Name:'Erika Mustermann',Address:{Country:DE,city:Berlin}}",
				"{paymentMethodId:pm_1}");
		expect(PAYMENT_INTENT + "definePaymentIntent", "{PaymentType:giropay,PaymentMethodId:pm_1,PaymentIsToBeCaptured:true,"
				+ "InvoiceDetails:{InvoiceGrossAmount:'10.50',InvoiceCurrency:EUR}}", "{PaymentIntentId:pi_1,status:requires_confirmation}");
		expect(PAYMENT_INTENT + "confirmPaymentIntent", "{PaymentIntentId:pi_1,Name:'Erika Mustermann',address:{country:DE},"
				+ "Return_url:'http://localhost:3000/popup/giropay?status=completed'}", "{url:'http://stripe/redirect/pi_1'}");
		// The status request below looks the merchant up again before retrieving the intent, so a
		// second merchant answer is queued.
		merchant();
		expect(RETRIEVE, null, "{status:succeeded,ChargeId:[ch_1],payment_method:pm_1}");
		// The transaction type arrives as a JSON string under jsonObjectString. DIRECT_CAPTURE is
		// what the definePaymentIntent expectation above checks as PaymentIsToBeCaptured true.
		Map<String, Object> created = payload(post("customrequest", order(),
				Map.of("type", "CREATE_PAYMENT_INTENT_GIROPAY", "jsonObjectString", "{\"transactionType\":\"DIRECT_CAPTURE\"}")));
		assertThat(created).containsEntry("stripeRedirectUrl", "http://stripe/redirect/pi_1");
		// The session id from the create answer is passed back unchanged, and the status answer
		// reports the first entry of ChargeId, ch_1, as chargeId.
		assertThat(status(created.get("sessionId"))).containsEntry("chargeId", "ch_1").containsEntry("status", "succeeded");
		services.verify();
	}

	@Test
	@SuppressWarnings("unchecked")
	void cardAndBankDebitPaymentsGoToTheirPaymentPagesWithAnEncryptedToken() {
		merchant();
		expect(PAYMENT_INTENT + "definePaymentIntent", "{PaymentType:card,PaymentMethodId:pm_card,PaymentIsToBeCaptured:false}",
				"{PaymentIntentId:pi_1,ClientSecret:pi_1_secret}");
		merchant();
		expect(RETRIEVE, null, "{status:requires_capture,ChargeId:[],payment_method:pm_card}");
		merchant();
		expect(PAYMENT_INTENT + "definePaymentIntent", "{PaymentType:sepa_debit,PaymentMethodId:pm_sepa,setup_future_usage:off_session}",
				"{PaymentIntentId:pi_2,ClientSecret:pi_2_secret}");
		// PC with pm_card makes a card payment. Here the transaction type comes as a nested
		// jsonObject map, and AUTHORIZATION is what the expectation checks as
		// PaymentIsToBeCaptured false.
		Map<String, Object> card = payload(post("customrequest", source("PC", "pm_card"),
				Map.of("type", "CREATE_PAYMENT_INTENT_CARD", "jsonObject", Map.of("transactionType", "AUTHORIZATION"))));
		String url = card.get("stripeRedirectUrl").toString();
		assertThat(url).startsWith("http://localhost:3000/card?cardPaymentToken=");
		// The token is everything after the first '=', the one that ends cardPaymentToken, so any
		// '=' inside the token itself is kept. Decrypted, it holds the intent id and client secret
		// plus the publishable key and tenant.
		assertThat(GSON.fromJson(EncryptorUtillity.decrypt(url.substring(url.indexOf('=') + 1)), Map.class))
				.containsEntry("PaymentIntentId", "pi_1").containsEntry("ClientSecret", "pi_1_secret")
				.containsEntry("Merchant", "pk_test_1").containsEntry("tenantId", "t-1");
		// With an empty ChargeId, the status still carries the intent id as id and the retrieved
		// status.
		assertThat(status(card.get("sessionId"))).containsEntry("id", "pi_1").containsEntry("status", "requires_capture");
		// The job is chosen by the CustomPayload type alone; this order carries no PaymentType.
		// The answer is a bankdebit URL whose Token decrypts to the intent id and the order amount
		// 10.50.
		url = payload(post("customrequest", source(null, "pm_sepa"), Map.of("type", "CREATE_PAYMENT_INTENT_SEPA")))
				.get("stripeRedirectUrl").toString();
		assertThat(url).startsWith("http://localhost:3000/bankdebit?Token=");
		assertThat(GSON.fromJson(EncryptorUtillity.decrypt(url.substring(url.indexOf('=') + 1)), Map.class))
				.containsEntry("PaymentIntentId", "pi_2").containsEntry("Amount", "10.50");
		services.verify();
	}

	@Test
	void anExpiredOrForgedSessionIdIsRefused() {
		// An encrypted session whose SessionExpTime, in epoch milliseconds, lies one second in the
		// past.
		String expired = EncryptorUtillity.encrypt("{\"id\":\"pi_1\",\"SessionExpTime\":" + (System.currentTimeMillis() - 1000) + "}");
		// One merchant answer per status request; verify at the end shows that both refused
		// requests still fetched the merchant.
		merchant();
		merchant();
		// Sets index 20 to A, or to B if it already is A, so the forged id differs from the
		// expired one in exactly one character and must be refused in the same way.
		String forged = expired.substring(0, 20) + (expired.charAt(20) == 'A' ? 'B' : 'A') + expired.substring(21);
		for (String sessionId : new String[] { expired, forged })
			assertThat(status(sessionId, HttpStatus.BAD_REQUEST).getBody()).containsEntry("error_code", "INVALID_SESSION_ID");
		services.verify();
	}

	@Test
	void walletPaymentAnswersItsSessionIdAndTheErrorsOfTheServicesItCalls() {
		// The first merchant has a null secretApiKey, and the first request answers it with HTTP
		// 400 and MERCHANT_NOT_ONBOARDED.
		expect(MERCHANT, null, "{Merchant:{secretApiKey:null}}");
		merchant();
		// The second attempt gets a 409 with an error body from the payment intent service, which
		// the service answers as STRIPE_ERROR with the message amount_too_small in stripeError.
		services.expect(requestTo(PAYMENT_INTENT + "definePaymentIntent")).andRespond(withStatus(HttpStatus.CONFLICT)
				.contentType(MediaType.APPLICATION_JSON).body("{\"error_code\":\"STRIPE_EXCEPTION\",\"message\":\"amount_too_small\"}"));
		merchant();
		expect(PAYMENT_INTENT + "definePaymentIntent", "{PaymentType:card}", "{PaymentIntentId:pi_1,ClientSecret:pi_1_secret}");
		merchant();
		expect(RETRIEVE, null, "{status:succeeded,ChargeId:[ch_1]}");

		// WC with no payment method makes a wallet payment. The same order is posted three times,
		// and each post consumes the next merchant and intent answers queued above.
		ResponseEntity<Map> response = post("customrequest", source("WC", null), Map.of("type", "CREATE_PAYMENT_INTENT_WALLET"));
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(response.getBody()).containsEntry("error_code", "MERCHANT_NOT_ONBOARDED");
		assertThat(post("customrequest", source("WC", null), Map.of("type", "CREATE_PAYMENT_INTENT_WALLET")).getBody())
				.containsEntry("error_code", "STRIPE_ERROR").containsEntry("stripeError", "amount_too_small");
		// The third attempt succeeds and answers the client secret instead of a redirect URL, plus
		// a session id that the status request resolves to ch_1.
		Map<String, Object> wallet = payload(post("customrequest", source("WC", null), Map.of("type", "CREATE_PAYMENT_INTENT_WALLET")));
		assertThat(wallet).containsEntry("ClientSecret", "pi_1_secret");
		assertThat(status(wallet.get("sessionId"))).containsEntry("chargeId", "ch_1");
		services.verify();
	}

	/**
	 * Queues one lookup answering an ACTIVE merchant with both keys; it is called once for every
	 * request that looks the merchant up.
	 */
	private void merchant() {
		expect(MERCHANT, null, "{Merchant:{publishableApiKey:pk_test_1,secretApiKey:sk_test_1,state:ACTIVE}}");
	}

	/**
	 * A null requestJson skips the body check, as for the merchant and retrieval calls. The
	 * loosely written response JSON is normalised through JSONObject into strict JSON before it is
	 * served.
	 */
	private void expect(String url, String requestJson, String responseJson) {
		var expectation = services.expect(requestTo(url));
		if (requestJson != null)
			expectation.andExpect(content().json(requestJson));
		expectation.andRespond(withSuccess(new JSONObject(responseJson).toString(), MediaType.APPLICATION_JSON));
	}

	private static Map<String, Object> source(String paymentType, String paymentMethod) {
		// Map.of is immutable, so the optional keys go into a HashMap.
		// PaytCardByPaytServiceProvider carries the id the expectations check as PaymentMethodId.
		Map<String, Object> source = new HashMap<>(Map.of("MerchantAccount", "pk_test_1"));
		if (paymentType != null)
			source.put("PaymentType", paymentType);
		if (paymentMethod != null)
			source.put("PaytCardByPaytServiceProvider", paymentMethod);
		return Map.of("Source", source, "AmountInTransactionCurrency", "10.50", "TransactionCurrency", "EUR");
	}

	private static Map<String, Object> order() {
		// Starts from an order without payment type or method and adds the customer and billing
		// address. No shipping address is given, so the Address the expectations check (DE,
		// Berlin) can only come from these billing fields.
		Map<String, Object> order = new HashMap<>(source(null, null));
		order.put("Customer", Map.of("FirstName", "Erika", "LastName", "Mustermann", "EmailAddress", "erika@example.com"));
		order.put("BillingAddress", Map.of("AddressLine1", "Hauptstr. 1", "CityName", "Berlin", "PostalCode", "10115",
				"CountryThreeDigitISOCode", "DEU"));
		order.put("ShippingAddrSameAsBillingAddrs", true);
		return order;
	}

	private Map<String, Object> status(Object sessionId) {
		return payload(status(sessionId, HttpStatus.OK));
	}

	/**
	 * Asserts the expected status here so a refused session can be checked by its error body;
	 * status(Object) also decodes the successful payload.
	 */
	private ResponseEntity<Map> status(Object sessionId, HttpStatus expected) {
		ResponseEntity<Map> response = post("customrequest", source(null, null),
				Map.of("type", "GET_PAYMENT_INTENT_STATUS", "jsonObject", Map.of("sessionId", sessionId)));
		assertThat(response.getStatusCode()).isEqualTo(expected);
		return response;
	}

	private ResponseEntity<Map> post(String path, Map<String, Object> payload, Map<String, Object> customPayload) {
		Map<String, Object> body = new HashMap<>(payload);
		// The custom payload is Gson JSON, Base64 encoded with the platform charset, and travels
		// beside the order fields in the same body.
		body.put("CustomPayload", Base64.getEncoder().encodeToString(GSON.toJson(customPayload).getBytes()));
		HttpHeaders headers = new HttpHeaders();
		headers.add("tenantId", "t-1");
		return rest.postForEntity("/paymentpage/" + path, new HttpEntity<>(body, headers), Map.class);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> payload(ResponseEntity<Map> response) {
		// The response body serves as the assertion description, so a failed call shows the
		// service's error map.
		assertThat(response.getStatusCode()).as("%s", response.getBody()).isEqualTo(HttpStatus.OK);
		return GSON.fromJson(new String(Base64.getDecoder().decode(response.getBody().get("CustomPayload").toString())), Map.class);
	}
}
