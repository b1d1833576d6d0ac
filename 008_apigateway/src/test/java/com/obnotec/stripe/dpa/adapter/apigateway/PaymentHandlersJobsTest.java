/*
 * Tests the gateway's batch payment endpoints under /core/v1/: each request is posted with a
 * bearer token, and every outbound call of the gateway's RestTemplate is answered by a
 * MockRestServiceServer in the order the test queues it. bindServer always queues the token
 * authorization first; after that, a test queues for each item the merchant lookup, often a
 * retrieve, and then the action, so a call out of order fails the test and everyExpectedCallMade
 * fails on leftovers. Items fail on their own: each answer item holds either its result or an
 * AdapterToCoreException. Request and mock bodies are written in lenient JSON that org.json
 * normalizes.
 */
package com.obnotec.stripe.dpa.adapter.apigateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;

import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.web.client.RestTemplate;

/**
 * The gateway's payment jobs over HTTP: each DPA request goes through the handler to the merchant (011),
 * payment intent (002), payment configuration (004) and payment page (012) services, answered by a mock
 * server bound to the gateway's RestTemplate at the URLs of application.yml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PaymentHandlersJobsTest {

	/**
	 * Base URLs of the downstream services as the gateway calls them; requestTo matches the whole
	 * URL, query included, so these must match exactly.
	 */
	private static final String PI = "http://localhost:8084/paymentintent/";
	private static final String CCPI = PI + "createAndConfirmPaymentIntent";
	private static final String PAGE = "http://localhost:8088/paymentpage/";

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate gatewayRestTemplate;

	@Autowired
	private ApplicationContext context;

	/**
	 * Rebound before each test, so expectations never carry over from one test to the next.
	 */
	private MockRestServiceServer server;

	@BeforeEach
	void bindServer() {
		// bindTo swaps the RestTemplate's request factory, so no real call leaves the gateway; the
		// authorization is queued first because each incoming request starts with it, as the extra
		// authorized() calls before a second request show.
		server = MockRestServiceServer.bindTo(gatewayRestTemplate).build();
		authorized();
	}

	/** 009 accepts the token for tenant t1. */
	private void authorized() {
		// Tenant t1 from this answer is what the merchant lookup URL later carries as tenantId.
		expect("http://localhost:8081/authorize", "{status:200,tenantId:t1,tenant_region:EU10}");
	}

	@AfterEach
	void everyExpectedCallMade() {
		// Fails the test if any queued call was never made.
		server.verify();
	}

	/**
	 * Returns ResponseActions so a test can add body or header matchers before choosing the
	 * response.
	 */
	private ResponseActions expect(String url) {
		return server.expect(requestTo(url));
	}

	private void expect(String url, String json) {
		// Parsing and then printing turns the lenient notation, with its unquoted keys and single
		// quotes, into strict JSON.
		expect(url).andRespond(withSuccess(new JSONObject(json).toString(), MediaType.APPLICATION_JSON));
	}

	/** 011 knows pk_1 (secret key sk_1, the given currency); any other key is not onboarded. */
	private void merchant(String account, String currency) {
		// For pk_1, the secret key sk_1 is what later downstream calls carry as Merchant; any
		// other account answers a null secret key, which handlers report as MISSING_CONFIGURATION.
		// A null currency prints as JSON null.
		expect("http://localhost:8086/merchant/getmerchant?tenantId=t1&publishableKey=" + account, account.equals("pk_1")
				? "{Merchant:{secretApiKey:sk_1,currency:" + currency + ",levelData:2}}" : "{Merchant:{secretApiKey:null}}");
	}

	private void retrieve(String id, String json) {
		// The ch_ prefix picks the charge lookup; intents are read with completePI=false, so the
		// reauthorization test, which reads with completePI=true, queues its own URLs.
		expect(PI + (id.startsWith("ch_") ? "retrieveCharge?ChargeId=" + id + "&Merchant=sk_1"
				: "retrievePaymentIntent?paymentIntentId=" + id + "&Merchant=sk_1&completePI=false"), json);
	}

	private void paymentMethod(String id) {
		// Answers a card with 3D Secure supported, whatever ID the handler asks about.
		expect("http://localhost:8083/paymentconfiguration/retrievePaymentMethod?requestId=" + id
				+ "&PaymentMethodType=card&Merchant=sk_1", "{PaymentMethod:card,card:{threeDSecureUsage:{supported:true}}}");
	}

	/** 002's answer to a Stripe error: the CustomStripeException as JSON, with Stripe's error as a string. */
	private static String stripeError(String code, int status) {
		// Doubly nested: Stripe's error is a JSON string inside an object that is itself a string
		// in message, so a handler must parse message and then stripeError to reach the code, such
		// as card_declined with status 402.
		JSONObject error = new JSONObject().put("stripeError", new JSONObject().put("code", code).toString())
				.put("statusCode", status).put("message", code);
		return new JSONObject().put("error_code", "STRIPE_EXCEPTION").put("message", error.toString()).toString();
	}

	private ResponseEntity<String> call(String path, String json) {
		HttpHeaders headers = new HttpHeaders();
		// Any token works; whether it is accepted is decided only by the queued authorize answer.
		headers.setBearerAuth("dpa-token");
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.exchange("/core/v1/" + path, HttpMethod.POST, new HttpEntity<>(new JSONObject(json).toString(), headers),
				String.class);
	}

	/** Sends the items as the named list and answers the items of the (only) list of the answer. */
	private JSONArray post(String path, String list, String... items) {
		// Wraps the items in one named list; the batch itself answers 200 even when items fail,
		// since errors are reported per item.
		ResponseEntity<String> response = call(path, "{" + list + ":[" + String.join(",", items) + "]}");
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		JSONObject answer = new JSONObject(response.getBody());
		// The answer is taken to hold a single key, so keys().next() finds the list whatever it is
		// named.
		return answer.getJSONArray(answer.keys().next());
	}

	private static JSONObject transaction(JSONArray items, int index) {
		return items.getJSONObject(index).getJSONObject("DigitalPaymentTransaction");
	}

	private static String error(JSONArray items, int index) {
		// Reads the Id of the item's AdapterToCoreException; on an item that succeeded this throws
		// and so fails the test.
		return transaction(items, index).getJSONObject("AdapterToCoreException").getString("Id");
	}

	/**
	 * With a null amount, the item asks for a preauthorization instead and leaves out both the
	 * amount and AuthorizationCurrency.
	 */
	private static String authorization(String tx, String account, String card, String amount) {
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:" + tx + "},DigitalPaymentSessionType:OFFLINE,"
				+ "Source:{Merchant:{Account:" + account + "},Card:{PaytCardByPaytServiceProvider:" + card + "}}"
				+ (amount == null ? ",PreauthorizationIsRequested:true}" : ",AmountInAuthorizationCurrency:'" + amount
						+ "',AuthorizationCurrency:EUR}");
	}

	@Test
	void cardAuthorizationCreatesAnUncapturedPaymentIntentPerItem() {
		// Item one queues the merchant lookup, payment method, create-and-confirm and then a
		// retrieve for the risk; item two stops after its merchant lookup, and item three, lacking
		// DigitalPaymentSessionType, makes no call at all, so nothing is queued for it.
		merchant("pk_1", "EUR");
		paymentMethod("pm_1");
		// The amount goes downstream as the exact string sent, and PaymentIsToBeCaptured as false,
		// so the intent is only authorized.
		expect(CCPI).andExpect(jsonPath("$.PaymentIsToBeCaptured").value(false)).andExpect(jsonPath("$.amount").value("10.50"))
				.andRespond(withSuccess("{\"PaymentIntentId\":\"pi_1\",\"payment_intent_creation_datetime\":1700000000}",
						MediaType.APPLICATION_JSON));
		retrieve("pi_1", "{status:requires_capture,riskLevel:elevated}");
		merchant("pk_x", null);

		JSONArray items = post("paymentcards/authorizations", "Authorizations", authorization("tx1", "pk_1", "pm_1", "10.50"),
				authorization("tx2", "pk_x", "pm_1", "10.50"),
				authorization("tx3", "pk_1", "pm_1", "10.50").replace("DigitalPaymentSessionType:OFFLINE,", ""));
		// riskLevel elevated maps to ELEVATED, and the creation time of 1700000000 epoch seconds
		// maps to an ISO-8601 UTC timestamp with milliseconds.
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").toMap())
				.containsEntry("AuthorizationByPaytSrvcPrvdr", "pi_1").containsEntry("DigitalPaymentFraudRisk", "ELEVATED")
				.containsEntry("AuthorizationDateTime", "2023-11-14T22:13:20.000Z");
		assertThat(error(items, 1)).isEqualTo("MISSING_CONFIGURATION");
		assertThat(error(items, 2)).isEqualTo("INVALID_ATTRIBUTE");
	}

	@Test
	void aDeclinedCardFailsItsItemAndAPreauthorizationGetsTheMinimumOfTheMerchantCurrency() {
		// The merchant currency is given in lower case here; the preauthorization below still
		// sends EUR, so the handler upper-cases it.
		merchant("pk_1", "eur");
		paymentMethod("pm_1");
		// Item one, with amount -5, still reaches create-and-confirm; the card_declined answer
		// becomes DetailedAuthorizationStatus 212 on that item rather than an exception.
		expect(CCPI).andRespond(withStatus(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON)
				.body(stripeError("card_declined", 402)));
		merchant("pk_1", "eur");
		paymentMethod("pm_1");
		// Item two has no amount, so it is sent with 0.50, the minimum used for EUR, and that
		// amount is answered as authorized.
		expect(CCPI).andExpect(jsonPath("$.currency").value("EUR")).andExpect(jsonPath("$.amount").value("0.50"))
				.andRespond(withSuccess("{\"PaymentIntentId\":\"pi_2\"}", MediaType.APPLICATION_JSON));
		retrieve("pi_2", "{status:requires_capture}");

		JSONArray items = post("paymentcards/authorizations", "Authorizations", authorization("tx1", "pk_1", "pm_1", "-5"),
				authorization("tx2", "pk_1", "pm_1", null));
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").getString("DetailedAuthorizationStatus"))
				.isEqualTo("212");
		assertThat(items.getJSONObject(1).getJSONObject("Authorization").toMap())
				.containsEntry("AuthorizedAmountInAuthznCrcy", "0.50").containsEntry("AuthorizationCurrency", "EUR");
	}

	@Test
	void fraudCheckAnswersTheRiskOfTheAuthorization() {
		merchant("pk_1", "EUR");
		// The fraud check only reads the intent: riskLevel highest becomes SEVERE, and the amount
		// string 10.5 is passed through unchanged.
		retrieve("pi_1", "{PaymentIntentId:pi_1,riskLevel:highest,amount:'10.5',currency:eur}");
		// The unknown account gives item two MISSING_CONFIGURATION, with no retrieve.
		merchant("pk_x", null);

		JSONArray items = post("paymentcards/authorizations/fraudcheck", "Authorizations",
				"{DigitalPaymentTransaction:{},Merchant:{Account:pk_1},AuthorizationByPaytSrvcPrvdr:pi_1}",
				"{DigitalPaymentTransaction:{},Merchant:{Account:pk_x},AuthorizationByPaytSrvcPrvdr:pi_1}");
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").toMap())
				.containsEntry("DigitalPaymentFraudRisk", "SEVERE").containsEntry("AuthorizedAmountInAuthznCrcy", "10.5");
		assertThat(error(items, 1)).isEqualTo("MISSING_CONFIGURATION");
	}

	private static String charge(String tx, String authorization, String amount, String currency) {
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:" + tx + "},Source:{Merchant:{Account:pk_1},PaymentType:PC},"
				+ "AuthorizationByPaytSrvcPrvdr:" + authorization + ",AmountInPaymentCurrency:'" + amount
				+ "',PaymentCurrency:" + currency + ",ReferenceDocument:INV-1}";
	}

	/**
	 * A null card leaves PaytCardByPaytServiceProvider out, which the next test relies on;
	 * PaymentIsToBeCaptured 'true' makes this a direct charge through create-and-confirm instead
	 * of a capture.
	 */
	private static String directCharge(String tx, String card) {
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:" + tx + "},PaymentIsToBeCaptured:'true',"
				+ "Source:{Merchant:{Account:pk_1},Card:{" + (card == null ? "" : "PaytCardByPaytServiceProvider:" + card + ",")
				+ "PaymentCardType:VISA}},AmountInPaymentCurrency:'5.00',PaymentCurrency:EUR,ReferenceDocument:INV-2}";
	}

	@Test
	void chargesCaptureAnAuthorizationOrChargeTheCardDirectly() {
		// Item one: the open intent is read and then partly captured, 8.00 of 10.5, with sk_1 as
		// Merchant.
		merchant("pk_1", "EUR");
		retrieve("pi_1", "{status:requires_capture,amount:'10.5',currency:eur,PaymentType:[card]}");
		expect(PI + "capturePaymentIntent").andExpect(jsonPath("$.PaymentIntentId").value("pi_1"))
				.andExpect(jsonPath("$.Merchant").value("sk_1")).andExpect(jsonPath("$.ChargeRequest.AmountInPaymentCurrency").value("8.00"))
				.andRespond(withSuccess("{\"ChargeId\":\"ch_1\"}", MediaType.APPLICATION_JSON));
		// Item two charges pm_2 directly, with capture set.
		merchant("pk_1", "EUR");
		paymentMethod("pm_2");
		expect(CCPI).andExpect(jsonPath("$.PaymentIsToBeCaptured").value(true)).andExpect(jsonPath("$.PaymentMethodId").value("pm_2"))
				.andRespond(withSuccess("{\"PaymentIntentId\":\"pi_2\",\"ChargeId\":\"ch_2\"}", MediaType.APPLICATION_JSON));
		// Item three reads an eur intent while the charge is in USD, so it fails with
		// AMOUNT_CURRENCY_MISMATCH before any capture call.
		merchant("pk_1", "EUR");
		retrieve("pi_3", "{status:requires_capture,amount:'10.5',currency:eur,PaymentType:[card]}");

		JSONArray items = post("paymentcards/charges", "Charges", charge("c1", "pi_1", "8.00", "EUR"), directCharge("c2", "pm_2"),
				charge("c3", "pi_3", "8.00", "USD"));
		assertThat(items.getJSONObject(0).getJSONObject("Charge").getString("PaymentByPaymentServicePrvdr")).isEqualTo("ch_1");
		assertThat(items.getJSONObject(1).getJSONObject("Charge").getString("PaymentByPaymentServicePrvdr")).isEqualTo("ch_2");
		assertThat(error(items, 2)).isEqualTo("AMOUNT_CURRENCY_MISMATCH");
	}

	@Test
	void aDirectChargeWithoutCardIdAndTheChargeAfterItNameTheirOwnMissingOrWrongAttribute() {
		// Both merchant lookups come first: item one stops right after its lookup because the card
		// ID is missing, so item two's lookup and retrieve follow directly.
		merchant("pk_1", "EUR");
		merchant("pk_1", "EUR");
		// Stripe's resource_missing for the authorization ID is reported as INVALID_ATTRIBUTE on
		// AuthorizationByPaytSrvcPrvdr, not as a Stripe error.
		expect(PI + "retrievePaymentIntent?paymentIntentId=pi_x&Merchant=sk_1&completePI=false")
				.andRespond(withStatus(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON)
						.body(stripeError("resource_missing", 404)));

		JSONArray items = post("paymentcards/charges", "Charges", directCharge("c1", null), charge("c2", "pi_x", "1.00", "EUR"));
		assertThat(transaction(items, 0).getJSONObject("AdapterToCoreException").toMap())
				.containsEntry("Id", "MISSING_MANDATORY_ATTRIBUTE").containsEntry("AttributeName", "PaytCardByPaytServiceProvider");
		assertThat(transaction(items, 1).getJSONObject("AdapterToCoreException").toMap())
				.containsEntry("Id", "INVALID_ATTRIBUTE").containsEntry("AttributeName", "AuthorizationByPaytSrvcPrvdr");
	}

	@Test
	void refundsGiveBackAllOrPartOfACharge() {
		// One merchant lookup and one refund per successful item; the amount is matched as the
		// exact string sent, and the refund ID echoes it so that item one's answer can be told
		// apart.
		for (String amount : new String[] { "10.50", "2.00" }) {
			merchant("pk_1", "EUR");
			expect(PI + "refund").andExpect(jsonPath("$.ChargeId").value("ch_1")).andExpect(jsonPath("$.amount").value(amount))
					.andRespond(withSuccess("{\"RefundId\":\"re_" + amount + "\",\"refund_creation_datetime\":1700000000}",
							MediaType.APPLICATION_JSON));
		}
		merchant("pk_1", "EUR");
		// The currency check is left to the refund endpoint: its CURRENCY_MISMATCH code becomes an
		// item error naming RefundCurrency.
		expect(PI + "refund").andRespond(withStatus(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON)
				.body("{\"error_code\":\"CURRENCY_MISMATCH\",\"message\":\"currency\"}"));
		merchant("pk_1", "EUR");
		// Spring's default 500 body carries no error_code and is mapped to INTERNAL_ERROR.
		expect(PI + "refund").andRespond(withStatus(HttpStatus.INTERNAL_SERVER_ERROR).contentType(MediaType.APPLICATION_JSON)
				.body("{\"status\":500,\"error\":\"Internal Server Error\",\"path\":\"/paymentintent/refund\"}"));

		String refund = "{Source:{Merchant:{Account:pk_1},PaymentType:PC},PaymentByPaymentServicePrvdr:ch_1,RefundCurrency:%s,"
				+ "AmountInRefundCurrency:'%s',ReferenceDocument:CR-1,DigitalPaymentTransaction:{}}";
		JSONArray items = post("paymentcards/refunds", "Refunds", String.format(refund, "EUR", "10.50"),
				String.format(refund, "EUR", "2.00"), String.format(refund, "USD", "1.00"), String.format(refund, "EUR", "3.00"));
		assertThat(items.getJSONObject(0).getJSONObject("Refund").getString("RefundByPaymentServiceProvider")).isEqualTo("re_10.50");
		assertThat(items.getJSONObject(1).getJSONObject("Refund").getString("AmountInRefundCurrency")).isEqualTo("2.00");
		assertThat(transaction(items, 2).getJSONObject("AdapterToCoreException").getString("AttributeName"))
				.isEqualTo("RefundCurrency");
		assertThat(error(items, 3)).isEqualTo("INTERNAL_ERROR");
	}

	@Test
	void cancellationCancelsAnOpenAuthorizationUnderTheGatewaysTransactionId() {
		merchant("pk_1", "EUR");
		// Only an intent still waiting for capture is cancelled, under a transactionId header that
		// is set and differs from the tenant ID; that item answers status 100.
		retrieve("pi_1", "{status:requires_capture}");
		expect(PI + "cancelPaymentIntent").andExpect(jsonPath("$.PaymentIntentId").value("pi_1"))
				.andExpect(request -> assertThat(request.getHeaders().getFirst("transactionId")).isNotBlank().isNotEqualTo("t1"))
				.andRespond(withSuccess("{\"status\":\"canceled\"}", MediaType.APPLICATION_JSON));
		merchant("pk_1", "EUR");
		// An intent that already succeeded gets no cancel call and answers status 302.
		retrieve("pi_2", "{status:succeeded}");

		String cancel = "{DigitalPaymentTransaction:{},Source:{Merchant:{Account:pk_1},Card:{PaytCardByPaytServiceProvider:pm_1}},AuthorizationByPaytSrvcPrvdr:%s}";
		JSONArray items = post("paymentcards/authorizations/cancellation", "CancelAuthorizations", String.format(cancel, "pi_1"),
				String.format(cancel, "pi_2"));
		assertThat(items.getJSONObject(0).getString("AuthorizationCancelStatus")).isEqualTo("100");
		assertThat(items.getJSONObject(1).getString("AuthorizationCancelStatus")).isEqualTo("302");
	}

	@Test
	void reauthorizationReplacesTheAuthorizationByANewOne() {
		merchant("pk_1", "EUR");
		// The open intent is read with completePI=true; its amount '9' is compared by value, so
		// the requested 9.00 EUR is no mismatch.
		String open = "{status:requires_capture,amount:'9',currency:eur,PaymentType:[card],payment_method:pm_1,capture_method:manual}";
		expect(PI + "retrievePaymentIntent?paymentIntentId=pi_1&Merchant=sk_1&completePI=true", open);
		// A new manual-capture intent with the same payment method and moto set to "true" replaces
		// the old one, which is cancelled as a duplicate only after the new one exists.
		expect(PI + "definePaymentIntent").andExpect(jsonPath("$.PaymentMethodId").value("pm_1"))
				.andExpect(jsonPath("$.moto").value("true")).andExpect(jsonPath("$.PaymentIsToBeCaptured").value(false))
				.andRespond(withSuccess("{\"PaymentIntentId\":\"pi_9\",\"status\":\"requires_capture\"}", MediaType.APPLICATION_JSON));
		expect(PI + "cancelPaymentIntent").andExpect(jsonPath("$.CancelReason").value("duplicate"))
				.andExpect(request -> assertThat(request.getHeaders().getFirst("transactionId")).isNotBlank().isNotEqualTo("t1"))
				.andRespond(withSuccess("{\"status\":\"canceled\"}", MediaType.APPLICATION_JSON));
		merchant("pk_1", "EUR");
		// USD against the eur intent fails with AMOUNT_CURRENCY_MISMATCH before any new intent is
		// made.
		expect(PI + "retrievePaymentIntent?paymentIntentId=pi_2&Merchant=sk_1&completePI=true", open);
		// a new PI that can't be created leaves the earlier one authorized: no cancellation
		merchant("pk_1", "EUR");
		expect(PI + "retrievePaymentIntent?paymentIntentId=pi_3&Merchant=sk_1&completePI=true", open);
		expect(PI + "definePaymentIntent").andRespond(withStatus(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON)
				.body(stripeError("card_declined", 402)));

		// Unlike the other request shapes, the merchant sits in Source as MerchantAccount, and
		// DigitalPaymentTransaction is a plain value.
		String reauthorization = "{DigitalPaymentTransaction:r,Source:{MerchantAccount:pk_1},AuthorizationByPaytSrvcPrvdr:%s,"
				+ "AmountInAuthorizationCurrency:'9.00',AuthorizationCurrency:%s}";
		JSONArray items = post("paymentcards/reauthorizations", "Reauthorizations", String.format(reauthorization, "pi_1", "EUR"),
				String.format(reauthorization, "pi_2", "USD"), String.format(reauthorization, "pi_3", "EUR"));
		assertThat(items.getJSONObject(0).getJSONObject("Reauthorization").getJSONObject("SuccessfulDetails")
				.getString("AuthorizationByPaytSrvcPrvdr")).isEqualTo("pi_9");
		assertThat(error(items, 1)).isEqualTo("AMOUNT_CURRENCY_MISMATCH");
		assertThat(items.getJSONObject(2).getJSONObject("Reauthorization").getString("ReauthorizationResponseType"))
				.isEqualTo("UNSUCCESSFUL");
	}

	private static String preparedAuthorization(String card, String type) {
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:p},MerchantAccount:pk_1,AuthorizationByPaytSrvcPrvdr:pi_1,"
				+ "AuthorizedAmountInAuthznCrcy:'9.00',AuthorizationCurrency:EUR,PaytCardByPaytServiceProvider:" + card
				+ ",PaymentType:" + type + "}";
	}

	/**
	 * Shared retrieve answer with payment method pm_1 and creation time 1700000000, which the
	 * preparation tests compare against.
	 */
	private static final String AUTHORIZED = "{status:requires_capture,amount:'9',currency:eur,PaymentType:[card],"
			+ "payment_method:pm_1,payment_intent_creation_datetime:1700000000,requestByPaytSrvcPrvdr:req_1}";

	@Test
	void cardAuthorizationPreparedForFurtherUsageMustUseTheCardOfThePayment() {
		// Each item reads the merchant and the intent, even the one that then fails.
		for (int i = 0; i < 2; i++) {
			merchant("pk_1", "EUR");
			retrieve("pi_1", AUTHORIZED);
		}
		JSONArray items = post("paymentcards/authorizations/preparation", "Authorizations", preparedAuthorization("pm_1", "PC"),
				preparedAuthorization("pm_2", "PC"));
		// The expiration is the creation time plus seven days: 1700000000 plus 604800 seconds
		// gives 1700604800, printed as the asserted ISO timestamp.
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").getString("AuthorizationExpirationDateTme"))
				.isEqualTo("2023-11-21T22:13:20.000Z");
		// pm_2 is not the intent's payment method pm_1, so the item fails with
		// CARD_AUTHORIZATION_MISMATCH.
		assertThat(error(items, 1)).isEqualTo("CARD_AUTHORIZATION_MISMATCH");
	}

	@Test
	void externalAuthorizationPreparedForFurtherUsageChecksTheWalletOfAWalletPayment() {
		merchant("pk_1", "EUR");
		retrieve("pi_1", AUTHORIZED);
		merchant("pk_1", "EUR");
		retrieve("pi_1", AUTHORIZED);
		// Only the GP item looks up the payment method; the card answer carries no wallet, so that
		// item fails naming PaymentType, while the PC item answers the intent's
		// requestByPaytSrvcPrvdr.
		paymentMethod("pm_1");
		JSONArray items = post("externalpayments/authorizations/preparation", "Authorizations", preparedAuthorization("pm_1", "PC"),
				preparedAuthorization("pm_1", "GP"));
		assertThat(transaction(items, 0).getString("RequestByPaytSrvcPrvdr")).isEqualTo("req_1");
		assertThat(transaction(items, 1).getJSONObject("AdapterToCoreException").getString("AttributeName")).isEqualTo("PaymentType");
	}

	private static String directCapture(String amount, String currency) {
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:d},MerchantAccount:pk_1,PaymentByPaymentServicePrvdr:ch_1,"
				+ "AmountInPaymentCurrency:'" + amount + "',PaymentCurrency:" + currency + ",PaytCardByPaytServiceProvider:pm_1,PaymentType:PC}";
	}

	@Test
	void directCapturesPreparedForFurtherUsageMustMatchTheCharge() {
		String charged = "{status:succeeded,amount:'5',currency:eur,PaymentType:[card],payment_method:pm_1,requestByPaytSrvcPrvdr:req_1}";
		// Four lookups serve two requests of two items each; the second request authorizes again,
		// so its authorize answer is queued before the third lookup.
		for (int i = 0; i < 4; i++) {
			if (i == 2)
				authorized();
			merchant("pk_1", "EUR");
			retrieve("ch_1", charged);
		}
		JSONArray card = post("paymentcards/directcaptures/preparation", "DirectCaptures", directCapture("5.00", "EUR"),
				directCapture("5.00", "USD"));
		// 5.00 EUR matches the charge's '5' eur by value, giving DigitalPaytTransResult 01; the
		// USD item fails on currency.
		assertThat(transaction(card, 0).getString("DigitalPaytTransResult")).isEqualTo("01");
		assertThat(error(card, 1)).isEqualTo("AMOUNT_CURRENCY_MISMATCH");
		JSONArray external = post("externalpayments/directcaptures/preparation", "DirectCaptures", directCapture("5.00", "EUR"),
				directCapture("4.00", "EUR"));
		// The external endpoint answers the request ID on success, and fails 4.00 against 5 on the
		// amount.
		assertThat(transaction(external, 0).getString("RequestByPaytSrvcPrvdr")).isEqualTo("req_1");
		assertThat(error(external, 1)).isEqualTo("AMOUNT_CURRENCY_MISMATCH");
	}

	@Test
	void paymentPageConfigurationPassesThroughAndAnUnknownMerchantIsAMissingConfiguration() {
		// The configuration call is passed through with its body unchanged and no merchant lookup;
		// the second request needs its own authorization.
		expect(PAGE + "customconfiguration", "{CustomPayload:'e30='}");
		authorized();
		// The downstream MERCHANT_NOT_ONBOARDED on MerchantAccount is turned into a 400 with
		// MISSING_CONFIGURATION in area MERCHANT.
		expect(PAGE + "customrequest").andRespond(withStatus(HttpStatus.BAD_REQUEST).contentType(MediaType.APPLICATION_JSON)
				.body("{\"PARAMETER_NAME\":\"MerchantAccount\",\"error_code\":\"MERCHANT_NOT_ONBOARDED\",\"error\":\"no\"}"));

		assertThat(call("paymentpage/customconfiguration", "{CustomPayload:'e30='}").getBody()).isEqualTo("{\"CustomPayload\":\"e30=\"}");
		ResponseEntity<String> response = call("paymentpage/customrequest", "{Source:{MerchantAccount:pk_x},CustomPayload:'e30='}");
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(new JSONObject(response.getBody()).toMap()).containsEntry("Id", "MISSING_CONFIGURATION")
				.containsEntry("ConfigurationArea", "MERCHANT");
	}

	@Test
	void authorizationByTempAuthReferenceReadsTheApprovedPaymentOfThePaymentPageSession() {
		merchant("pk_1", "EUR");
		String status = "{\"status\":\"requires_capture\",\"id\":\"pi_1\",\"AuthorizationCurrency\":\"EUR\"}";
		// The outgoing CustomPayload is Base64 JSON carrying the TempAuthReference as sessionId
		// along with the GET_PAYMENT_INTENT_STATUS action; the answer comes back encoded the same
		// way and names the intent pi_1.
		expect(PAGE + "customrequest").andExpect(request -> assertThat(new String(Base64.getDecoder().decode(new JSONObject(
				request.getBody().toString()).getString("CustomPayload")))).contains("\"sessionId\":\"session-1\"", "GET_PAYMENT_INTENT_STATUS"))
				.andRespond(withSuccess(new JSONObject(Map.of("CustomPayload", Base64.getEncoder().encodeToString(status.getBytes())))
						.toString(), MediaType.APPLICATION_JSON));
		// The intent is read first for its status, under a transactionId that differs from the
		// tenant ID, and then read again for its amount and charges.
		expect(PI + "retrievePaymentIntent?paymentIntentId=pi_1&Merchant=sk_1&completePI=false")
				.andExpect(request -> assertThat(request.getHeaders().getFirst("transactionId")).isNotEqualTo("t1"))
				.andRespond(withSuccess("{\"status\":\"requires_capture\"}", MediaType.APPLICATION_JSON));
		retrieve("pi_1", "{amount:'25',ChargeId:[ch_2,ch_1],payment_intent_creation_datetime:1700000000}");
		// Only the first charge ID in the list, ch_2, is read for risk, and riskLevel normal
		// becomes NONE.
		retrieve("ch_2", "{riskLevel:normal}");

		JSONObject answer = new JSONObject(call("paymentcards/authorizations/bytempauthreference",
				"{TempAuthReference:session-1,MerchantAccount:pk_1}").getBody());
		assertThat(answer.getString("AuthorizationResponseType")).isEqualTo("SUCCESSFUL");
		assertThat(answer.getString("DigitalPaymentFraudRisk")).isEqualTo("NONE");
		assertThat(answer.getJSONObject("SuccessfulDetails").toMap()).containsEntry("AuthorizationCurrency", "EUR")
				.containsEntry("AuthorizedAmountInAuthznCrcy", "25");
	}

	@Test
	void handlersThatKeepTheRequestInFieldsAreMadeForEachRequest() {
		// This test makes no HTTP call, so the authorization queued by bindServer is cleared;
		// otherwise verify would fail.
		server.reset();
		// Every handler bean except PaymentPageRequestHandler must be prototype scoped, so fields
		// holding one request are never shared with another.
		assertThat(context.getBeanNamesForType(AbstractExternalPaymentServiceHandler.class))
				.filteredOn(name -> !name.equals("PaymentPageRequestHandler")).allMatch(context::isPrototype);
	}
}
