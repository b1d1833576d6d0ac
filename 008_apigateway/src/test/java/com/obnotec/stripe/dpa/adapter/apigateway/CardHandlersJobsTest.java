/*
 * Drives the card routes of the gateway over HTTP. A MockRestServiceServer answers each outbound
 * call in the order the gateway makes it. Every test starts with one token check queued, then
 * queues, per item, the merchant lookup that yields the secret key before the card-service calls
 * that use it. Request bodies and mock answers are written as relaxed org.json text with unquoted
 * keys, and toString turns them into standard JSON. Item-level failures show up inside a 200
 * answer as a result code on that item's transaction. The other items are still processed.
 */
package com.obnotec.stripe.dpa.adapter.apigateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.obnotec.stripe.dpa.util.EncryptorUtillity;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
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
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.web.client.RestTemplate;

/**
 * The gateway's card jobs over HTTP: registration, retrieval, deletion, preparation and 3-D Secure
 * authorization through the card (010), merchant (011), payment configuration (004) and payment intent (002)
 * services, answered by a mock server bound to the gateway's RestTemplate at the URLs of application.yml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CardHandlersJobsTest {

	/**
	 * Base of the card service's URLs; the versioned paths follow it.
	 */
	private static final String CARD = "http://localhost:8087/card/";

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private RestTemplate gatewayRestTemplate;

	private MockRestServiceServer server;

	@BeforeAll
	static void encryptionKey() {
		// Runs once before any test in the class, so the property is set before the gateway
		// encrypts a token or the registration test decrypts one.
		System.setProperty("DPA_ENCRYPTION_KEY", Base64.getEncoder().encodeToString(new byte[32]));
	}

	@BeforeEach
	void bindServer() {
		server = MockRestServiceServer.bindTo(gatewayRestTemplate).build();
		// Queues the token check for a test's first request. A test that sends a second request
		// queues another, as registration does.
		expect("http://localhost:8081/authorize", "{status:200,tenantId:t1,tenant_region:EU10}");
	}

	@AfterEach
	void everyExpectedCallMade() {
		server.verify();
	}

	private ResponseActions expect(String url) {
		return server.expect(requestTo(url));
	}

	private void expect(String url, String json) {
		// The relaxed JSON is rewritten by org.json, so a quoted value such as '4242' stays a
		// string while 7 becomes a number.
		expect(url).andRespond(withSuccess(new JSONObject(json).toString(), MediaType.APPLICATION_JSON));
	}

	/** 011 knows pk_1 with the secret key sk_1. */
	private void merchant() {
		// The secret key sk_1 from this answer is what the later card-service URLs carry as
		// Merchant.
		expect("http://localhost:8086/merchant/getmerchant?tenantId=t1&publishableKey=pk_1",
				"{Merchant:{secretApiKey:sk_1,currency:EUR}}");
	}

	/** 010 v1 answers the card pm_1 (no customer), and its error for any other payment method. */
	private void retrieve(String pm) {
		// The URL has Merchant=sk_1, the secret key from the merchant lookup. merchant() must
		// therefore be queued before retrieve() for the same item.
		ResponseActions call = expect(CARD + "v1/retrieve?paymentMethodId=" + pm + "&Merchant=sk_1")
				.andExpect(method(HttpMethod.GET));
		if (pm.equals("pm_1"))
			call.andRespond(withSuccess(new JSONObject("{paymentMethodId:pm_1,PaymentMethod:card,"
					+ "card:{brand:Visa,last4:'4242',expMonth:7,expYear:2030}}").toString(), MediaType.APPLICATION_JSON));
		else
			call.andRespond(withStatus(HttpStatus.INTERNAL_SERVER_ERROR).contentType(MediaType.APPLICATION_JSON)
					.body("{\"EXCEPTION\":\"No such payment_method: " + pm + "\",\"error_code\":\"STRIPE_CARD_RETRIEVAL_FAILED\"}"));
	}

	private ResponseEntity<String> call(String path, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setBearerAuth("dpa-token");
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Every card route is a POST under paymentcards.
		return rest.exchange("/core/v1/paymentcards/" + path, HttpMethod.POST,
				new HttpEntity<>(new JSONObject(json).toString(), headers), String.class);
	}

	/** Sends the items as the named list and answers the items of that list in the answer. */
	private JSONArray post(String path, String list, String... items) {
		// For example, post("retrieval", "PaymentCards", a, b) sends {PaymentCards:[a,b]}. The
		// whole answer must be 200 even when single items fail.
		ResponseEntity<String> response = call(path, "{" + list + ":[" + String.join(",", items) + "]}");
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
		return new JSONObject(response.getBody()).getJSONArray(list);
	}

	private static JSONObject transaction(JSONArray items, int index) {
		return items.getJSONObject(index).getJSONObject("DigitalPaymentTransaction");
	}

	private static String card(String tx, String pm) {
		// The payment method id appears both at item level and inside PaymentCard.
		return "{DigitalPaymentTransaction:{DigitalPaymentTransaction:" + tx + "},MerchantAccount:pk_1,"
				+ "PaytCardByPaytServiceProvider:" + pm + ",PaymentCard:{PaytCardByPaytServiceProvider:" + pm + "}}";
	}

	@Test
	void registrationAnswersThePageUrlWithAnEncryptedTokenAndReusesTheTokenOfASavedSession() {
		// First registration: the session is stored under the transaction id tx1. The answer
		// status true leaves the gateway to build its own encrypted token.
		expect(CARD + "v1/persistdpasessionid").andExpect(jsonPath("$.dpa_id").value("tx1"))
				.andRespond(withSuccess("{\"status\":true}", MediaType.APPLICATION_JSON));
		// The second registration is a new request, so it needs its own token check. Its persist
		// answer has status false with a stored token.
		expect("http://localhost:8081/authorize", "{status:200,tenantId:t1,tenant_region:EU10}");
		expect(CARD + "v1/persistdpasessionid", "{status:false,token:saved-token}");
		String request = "{DigitalPaymentTransaction:{DigitalPaymentTransaction:tx1},MerchantAccount:pk_1,"
				+ "DigitalPaymentCommerceType:ECOM";
		JSONObject first = new JSONObject(call("registration", request + "}").getBody());
		String url = first.getString("PaymentCardRegistrationURL");
		// Without a RedirectURL, the page is the card service's cardregistration page and the
		// token is the query value.
		assertThat(url).startsWith("http://localhost:8087/cardregistration?registrationToken=");
		// The text after '=' decrypts to JSON with the merchant, tenant, region and commerce type.
		// The transaction object is in it as a JSON string, not as a nested object.
		assertThat(new JSONObject(EncryptorUtillity.decrypt(url.substring(url.indexOf('=') + 1))).toMap())
				.containsEntry("Merchant", "pk_1").containsEntry("tenantId", "t1").containsEntry("tenant_region", "EU10")
				.containsEntry("DigitalPaymentCommerceType", "ECOM")
				.containsEntry("DigitalPaymentTransaction", "{\"DigitalPaymentTransaction\":\"tx1\"}");
		// The session reported back is the transaction id.
		assertThat(first.getString("PaymentCardRegistrationSession")).isEqualTo("tx1");

		// A RedirectURL replaces the page base. With a stored session, the saved token is put in
		// the URL as it was returned, without encryption.
		assertThat(new JSONObject(call("registration", request + ",RedirectURL:'https://shop/cards'}").getBody())
				.getString("PaymentCardRegistrationURL")).isEqualTo("https://shop/cards?registrationToken=saved-token");
	}

	@Test
	void retrievalAnswersEachCardOrTheCardServicesError() {
		// Queued per item in item order: merchant and retrieve for pm_1, then merchant and
		// retrieve for pm_x, which fails.
		merchant();
		retrieve("pm_1");
		merchant();
		retrieve("pm_x");
		JSONArray items = post("retrieval", "PaymentCards", card("tx1", "pm_1"), card("tx2", "pm_x"));
		// brand, last4 and expMonth become the card fields. The month is "7", unpadded, in
		// retrieval.
		assertThat(items.getJSONObject(0).getJSONObject("PaymentCard").toMap()).containsEntry("PaymentCardType", "Visa")
				.containsEntry("PaymentCardMaskedNumber", "4242").containsEntry("PaymentCardExpirationMonth", "7")
				.containsEntry("PaytCardByPaytServiceProvider", "pm_1");
		// A failed item gets result 02 and a description made of a fixed prefix plus the EXCEPTION
		// text from the card service.
		assertThat(transaction(items, 1).toMap()).containsEntry("DigitalPaytTransResult", "02")
				.containsEntry("DigitalPaytTransRsltDesc", "Unable to retrieve the card: No such payment_method: pm_x");
	}

	@Test
	void deletionDeletesAKnownCard() {
		merchant();
		retrieve("pm_1");
		// Deletion first retrieves the card, then deletes it with the same payment method and
		// secret key. The success result is 01.
		expect(CARD + "v1/delete?paymentMethodId=pm_1&Merchant=sk_1").andExpect(method(HttpMethod.DELETE))
				.andRespond(withSuccess("{\"paymentMethodId\":\"pm_1\"}", MediaType.APPLICATION_JSON));
		assertThat(transaction(post("deletion", "PaymentCards", card("tx1", "pm_1")), 0).getString("DigitalPaytTransResult"))
				.isEqualTo("01");
	}

	@Test
	void preparationCreatesTheCustomerOfACardWithoutOne() {
		merchant();
		retrieve("pm_1");
		// The retrieved card has no customer, so preparation creates one from the secret key and
		// the payment method.
		expect("http://localhost:8083/paymentconfiguration/createCustomer").andExpect(jsonPath("$.Merchant").value("sk_1"))
				.andExpect(jsonPath("$.payment_method").value("pm_1"))
				.andRespond(withSuccess("{\"Customer\":\"cus_1\"}", MediaType.APPLICATION_JSON));
		JSONArray items = post("preparation", "PaymentCards", card("tx1", "pm_1"));
		assertThat(transaction(items, 0).getString("DigitalPaytTransResult")).isEqualTo("01");
		// Unlike retrieval, preparation pads the month to two digits: 7 becomes "07".
		assertThat(items.getJSONObject(0).getJSONObject("PaymentCard").getString("PaymentCardExpirationMonth")).isEqualTo("07");
	}

	private static String authorization(String tx) {
		// An offline 3-D Secure item for 5.00 EUR, with the merchant and card under Source.
		return "{DigitalPaymentTransaction:" + tx + ",DigitalPaymentSessionType:OFFLINE,AmountInAuthorizationCurrency:'5.00',"
				+ "AuthorizationCurrency:EUR,Source:{MerchantAccount:pk_1,PaytCardByPaytServiceProvider:pm_1}}";
	}

	@Test
	void threeDSecureAuthorizationOfflineGoesThroughTheCardServiceAndAFailedItemKeepsItsTransaction() {
		// Each item queues the merchant lookup, the payment method read from the configuration
		// service and the card service's v2 authorization. The secret key and the customer cus_1
		// from the payment method are passed on to it. Only item 0 succeeds, so only item 0 queues
		// the charge read that gives the fraud risk.
		for (int item = 0; item < 2; item++) {
			merchant();
			expect("http://localhost:8083/paymentconfiguration/retrievePaymentMethod?requestId=pm_1&PaymentMethodType=card"
					+ "&Merchant=sk_1", "{paymentMethodId:pm_1,PaymentMethod:card,Customer:cus_1}");
			ResponseActions authorize = expect(CARD + "v2/authorizepayment").andExpect(jsonPath("$.MerchantSK").value("sk_1"))
					.andExpect(jsonPath("$.StripeCustomerId").value("cus_1"));
			if (item == 0)
				authorize.andRespond(withSuccess("{\"PaymentIntentId\":\"pi_1\",\"ChargeId\":\"ch_1\","
						+ "\"payment_intent_creation_datetime\":1700000000}", MediaType.APPLICATION_JSON));
			else
				authorize.andRespond(withStatus(HttpStatus.INTERNAL_SERVER_ERROR).contentType(MediaType.APPLICATION_JSON)
						.body("{\"Exception\":\"{\\\"status\\\":500}\"}"));
			if (item == 0)
				expect("http://localhost:8084/paymentintent/retrieveCharge?ChargeId=ch_1&Merchant=sk_1", "{riskLevel:elevated}");
		}
		JSONArray items = post("authorizations/threedsecure", "Authorizations", authorization("tx1"), authorization("tx2"));
		// riskLevel elevated becomes ELEVATED. The creation time in epoch seconds comes back as an
		// ISO instant with milliseconds in UTC.
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").toMap())
				.containsEntry("AuthorizationResponseType", "SUCCESSFUL").containsEntry("DigitalPaymentFraudRisk", "ELEVATED");
		assertThat(items.getJSONObject(0).getJSONObject("Authorization").getJSONObject("SuccessfulDetails").toMap())
				.containsEntry("AuthorizationByPaytSrvcPrvdr", "pi_1").containsEntry("AuthorizedAmountInAuthznCrcy", "5.00")
				.containsEntry("AuthorizationDateTime", "2023-11-14T22:13:20.000Z");
		// The failed second item still reports its own transaction id tx2, with result 02.
		assertThat(transaction(items, 1).toMap()).containsEntry("DigitalPaymentTransaction", "tx2")
				.containsEntry("DigitalPaytTransResult", "02");
	}
}
