/*
 * Runs the payment intent endpoints end to end: each test posts a JSON map through
 * TestRestTemplate to a /paymentintent/ path of the application on a random port, and that
 * application's stripe.api-base property is set to the URL of the server held in STRIPE. Helpers
 * shape the bodies: define builds a 10.50 EUR invoice request, intent and authorizedCardIntent
 * chain define and confirm calls to reach a wanted intent status, and capture and refund wrap the
 * bodies of those endpoints. Some checks read objects back with the Stripe client and KEY instead
 * of relying on the endpoint's answer. STRIPE is static, so all tests share one server, started
 * when the class loads.
 */
package com.obnotec.stripe.dpa;

import static org.assertj.core.api.Assertions.assertThat;

import com.stripe.model.Charge;
import com.stripe.model.PaymentIntent;
import com.stripe.model.PaymentMethod;
import com.stripe.net.RequestOptions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.StripeStandIn;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PaymentIntentJobsTest {

	/**
	 * Sent as the Merchant field of every request and used as the API key of direct client calls,
	 * so endpoint calls and read-backs use the same secret key.
	 */
	private static final String KEY = "sk_test_jobs";
	/**
	 * A static initializer runs at class load, before Spring builds the context and asks
	 * stripeApiBase for the URL, so the server is already running when the property is read.
	 */
	private static final StripeStandIn STRIPE = start();
	/**
	 * Shipping fields merged into confirming requests; Name counts only together with address,
	 * since the error test shows that Name alone answers MISSING_MANDATORY_FIELD, and Return_url
	 * goes with the redirect confirmation in the confirm test.
	 */
	private static final Map<String, Object> ADDRESS = Map.of("Name", "Erika Mustermann", "address",
			Map.of("line1", "Hauptstr. 1", "city", "Berlin", "postal_code", "10115", "country", "DE"), "Return_url",
			"https://shop.example/return");

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Static field initializers can't throw checked exceptions, so the IOException from starting
	 * the server is rethrown unchecked; with 0 passed as the port, the tests learn the address
	 * only through url().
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
		// Registered as a method reference, so the URL is read when Spring resolves
		// stripe.api-base rather than here.
		registry.add("stripe.api-base", STRIPE::url);
	}

	@Test
	void definePaymentIntentForACardWithItsPaymentMethod() {
		// Capture "false" with a payment method and no confirm call leaves the intent at
		// requires_confirmation; PaymentMethod answers the type of the attached method.
		Map<String, Object> body = post("definePaymentIntent", define("card", "false", "pm_card_visa")).getBody();
		assertThat(body).containsEntry("status", "requires_confirmation").containsEntry("PaymentMethod", "card");
		// The client secret is checked by shape only: the intent ID followed by _secret_.
		assertThat(body.get("ClientSecret").toString()).startsWith(body.get("PaymentIntentId") + "_secret_");
	}

	@Test
	void createAndConfirmPaymentIntentChargesTheCardWithItsShippingDetails() throws Exception {
		// Capture "true" makes the single create-and-confirm call charge at once, so the answer
		// holds succeeded and a ch_ charge ID.
		Map<String, Object> request = define("card", "true", "pm_card_visa");
		request.put("currency", "EUR");
		request.putAll(ADDRESS);
		Map<String, Object> body = post("createAndConfirmPaymentIntent", request).getBody();
		assertThat(body).containsEntry("status", "succeeded");
		assertThat(body.get("ChargeId").toString()).startsWith("ch_");
		// Read back with the Stripe client, so the check proves that the ADDRESS shipping details
		// reached the stored intent, not just the endpoint's answer.
		assertThat(PaymentIntent.retrieve(body.get("PaymentIntentId").toString(), options()).getShipping().getAddress()
				.getCity()).isEqualTo("Berlin");
	}

	@Test
	void createAndConfirmPaymentIntentOnlyAuthorizesAPaymentNotToBeCaptured() {
		// Capture "false" means manual capture: confirmation stops at requires_capture, with the
		// amount only authorized.
		Map<String, Object> request = define("card", "false", "pm_card_visa");
		request.put("currency", "EUR");
		assertThat(post("createAndConfirmPaymentIntent", request).getBody()).containsEntry("status", "requires_capture");
	}

	@Test
	void createAndConfirmPaymentIntentWithACardThatNeedsThreeDSecureAnswersTheIntentWithoutACharge() {
		// This card needs customer authentication, so confirmation stops at requires_action with
		// no charge yet, and the answer leaves the ChargeId key out.
		Map<String, Object> request = define("card", "false", "pm_card_threeDSecure2Required");
		request.put("currency", "EUR");
		Map<String, Object> body = post("createAndConfirmPaymentIntent", request).getBody();
		assertThat(body).containsEntry("status", "requires_action").doesNotContainKey("ChargeId");
	}

	@Test
	void definePaymentIntentWithoutPaymentMethodKeepsTheRedirectPaymentType() {
		// Redirect types are defined without a payment method; PaymentMethod in the answer then
		// falls back to the requested PaymentType.
		for (String type : List.of("giropay", "eps", "p24"))
			assertThat(post("definePaymentIntent", define(type, "true", null)).getBody()).containsEntry("PaymentMethod", type);
	}

	@Test
	void cancelPaymentIntentReleasesIt() {
		String id = intent("card", "false", "pm_card_visa");
		assertThat(post("cancelPaymentIntent", Map.of("Merchant", KEY, "PaymentType", "card", "PaymentIntentId", id,
				"CancelReason", "requested_by_customer")).getBody()).containsEntry("status", "canceled");
	}

	@Test
	void attachPaymentMethodToAnIntentWithoutOne() {
		// Defined with no payment method, so attaching one moves the intent on to
		// requires_confirmation.
		String id = intent("card", "true", null);
		assertThat(post("attachPaymentMethod", Map.of("Merchant", KEY, "PaymentType", "card", "PaymentIntentId", id,
				"PaymentMethodId", "pm_card_mastercard")).getBody()).containsEntry("status", "requires_confirmation");
	}

	@Test
	@SuppressWarnings("unchecked")
	void retrievePaymentIntentShowsAmountsInMajorUnitsAndCharges() {
		// Worked example: the invoice of 10.50 is held as 1050 minor units and answered as the
		// string "10.5", with the trailing zero dropped; one authorization gives exactly one
		// charge ID in the list.
		String id = authorizedCardIntent();
		Map<String, Object> body = rest.getForObject(
				"/paymentintent/retrievePaymentIntent?paymentIntentId=" + id + "&Merchant=" + KEY, Map.class);
		assertThat(body).containsEntry("status", "requires_capture").containsEntry("amount", "10.5")
				.containsEntry("amount_capturable", "10.5").containsEntry("capture_method", "manual");
		assertThat((List<String>) body.get("ChargeId")).hasSize(1);
	}

	@Test
	void confirmPaymentIntentAuthorizesACardAndRedirectsGiropay() {
		assertThat(authorizedCardIntent()).startsWith("pi_");
		// The payment method of this type is created directly through the client and attached at
		// definition; confirming with ADDRESS answers requires_action and a redirect URL under the
		// server's /redirect/ path for this intent.
		String id = intent("giropay", "true", paymentMethod(Map.of("type", "giropay")));
		Map<String, Object> request = new HashMap<>(ADDRESS);
		request.putAll(Map.of("Merchant", KEY, "PaymentType", "giropay", "PaymentIntentId", id));
		Map<String, Object> body = post("confirmPaymentIntent", request).getBody();
		assertThat(body).containsEntry("status", "requires_action");
		assertThat(body.get("url").toString()).startsWith(STRIPE.url() + "/redirect/" + id);

		// A card that needs authentication also answers requires_action, but the url key is left
		// out for it.
		String threeDSecure = intent("card", "false", "pm_card_threeDSecure2Required");
		assertThat(post("confirmPaymentIntent", Map.of("Merchant", KEY, "PaymentType", "card", "PaymentIntentId",
				threeDSecure)).getBody()).containsEntry("status", "requires_action").doesNotContainKey("url");
	}

	@Test
	void capturePaymentIntentCapturesTheLevel3Total() throws Exception {
		Map<String, Object> body = capture(authorizedCardIntent()).getBody();
		assertThat(body).containsEntry("status", "succeeded");
		// 2 x 4.00 + 1.00 tax + 0.50 freight, of the 10.50 authorized
		assertThat(Charge.retrieve(body.get("ChargeId").toString(), options()).getAmountCaptured()).isEqualTo(950);
		// an item without unit price or quantity adds nothing
		body = capture(authorizedCardIntent(), Map.of("Product", "P-2", "ProductName", "Gift wrap")).getBody();
		assertThat(Charge.retrieve(body.get("ChargeId").toString(), options()).getAmountCaptured()).isEqualTo(950);
	}

	@Test
	@SuppressWarnings("unchecked")
	void retrieveChargeAnswersItsAmountAndType() {
		// The charge's amount is what was authorized, 10.50, answered as "10.5", although the
		// capture took only 9.50; PaymentType is answered as a list of method types.
		String chargeId = capture(authorizedCardIntent()).getBody().get("ChargeId").toString();
		Map<String, Object> body = rest.getForObject("/paymentintent/retrieveCharge?ChargeId=" + chargeId
				+ "&Merchant=" + KEY, Map.class);
		assertThat(body).containsEntry("status", "succeeded").containsEntry("amount", "10.5")
				.containsEntry("currency", "eur").containsEntry("PaymentType", List.of("card"));
	}

	@Test
	void refundByChargeIdOrPaymentIntentIdUpToWhatIsLeft() {
		// Worked through: the capture took 9.50, and the first refund of 5.00 leaves 4.50, so a
		// second 5.00 exceeds what is left and the Stripe error comes back as a 400 with
		// amount_too_large in its message.
		String chargeId = capture(authorizedCardIntent()).getBody().get("ChargeId").toString();
		assertThat(refund(chargeId, "5.00", "EUR").getBody()).containsEntry("amount", "5")
				.containsEntry("status", "succeeded");
		ResponseEntity<Map> tooMuch = refund(chargeId, "5.00", "EUR");
		assertThat(tooMuch.getStatusCodeValue()).isEqualTo(400);
		assertThat(tooMuch.getBody()).containsEntry("error_code", "STRIPE_EXCEPTION");
		assertThat(tooMuch.getBody().get("message").toString()).contains("amount_too_large");
		// A refund in a currency other than the charge's is refused with the endpoint's own
		// CURRENCY_MISMATCH code.
		assertThat(refund(chargeId, "1.00", "USD").getBody()).containsEntry("error_code", "CURRENCY_MISMATCH");

		// An intent ID may also go in the ChargeId field; this intent was charged in full, so
		// refunding all 10.50 is accepted.
		Map<String, Object> paid = define("card", "true", "pm_card_visa");
		paid.put("currency", "EUR");
		String id = post("createAndConfirmPaymentIntent", paid).getBody().get("PaymentIntentId").toString();
		assertThat(refund(id, "10.50", "EUR").getBody()).containsEntry("amount", "10.5");
	}

	@Test
	@SuppressWarnings("unchecked")
	void zeroDecimalCurrencyAmountsAreAnsweredAsStripeHoldsThem() {
		// JPY has no minor unit, so the gross 1000 is sent and answered as 1000, not scaled by 100
		// the way 10.50 EUR becomes 1050; the refund of 300 likewise comes back unchanged.
		Map<String, Object> request = define("card", "true", "pm_card_visa");
		request.putAll(Map.of("currency", "JPY", "InvoiceDetails", Map.of("InvoiceGrossAmount", "1000", "InvoiceCurrency", "JPY")));
		String chargeId = post("createAndConfirmPaymentIntent", request).getBody().get("ChargeId").toString();
		assertThat(rest.getForObject("/paymentintent/retrieveCharge?ChargeId=" + chargeId + "&Merchant=" + KEY, Map.class))
				.containsEntry("amount", "1000").containsEntry("currency", "jpy");
		assertThat(refund(chargeId, "300", "JPY").getBody()).containsEntry("amount", "300");
	}

	@Test
	void setupIntentIsCreatedUpdatedAndConfirmed() {
		// One request map serves both update and confirm: update attaches the payment method, and
		// confirm then succeeds with it.
		Map<String, Object> created = post("setup_intents", Map.of("Merchant", KEY, "PaymentType", "card")).getBody();
		assertThat(created).containsEntry("status", "requires_payment_method");
		Map<String, Object> request = Map.of("Merchant", KEY, "PaymentType", "card", "SetupIntentId", created.get("Id"),
				"PaymentMethod", "pm_card_visa");
		assertThat(post("update_setup_intents", request).getBody()).containsEntry("status", "requires_confirmation");
		assertThat(post("confirm_setup_intents", request).getBody()).containsEntry("status", "succeeded");
	}

	@Test
	void harmlessMistakesAnswerTheErrorsTheCodeBuilds() {
		// A request without Merchant is refused with 409 and INVALID_MERCHANT; the unknown intent
		// below is Stripe's own error instead, a 400 whose message carries resource_missing.
		Map<String, Object> noMerchant = define("card", "true", null);
		noMerchant.remove("Merchant");
		ResponseEntity<Map> response = post("definePaymentIntent", noMerchant);
		assertThat(response.getStatusCodeValue()).isEqualTo(409);
		assertThat(response.getBody()).containsEntry("error_code", "INVALID_MERCHANT");

		response = rest.getForEntity("/paymentintent/retrievePaymentIntent?paymentIntentId=pi_unknown&Merchant=" + KEY,
				Map.class);
		assertThat(response.getStatusCodeValue()).isEqualTo(400);
		assertThat(response.getBody().get("message").toString()).contains("resource_missing");

		// Capture "false" is refused for this redirect type, and a missing PaymentIsToBeCaptured
		// flag is refused the same way for another type, both with UNSUPPORTED_CAPTURE_METHOD.
		assertThat(post("definePaymentIntent", define("giropay", "false", null)).getBody())
				.containsEntry("error_code", "UNSUPPORTED_CAPTURE_METHOD");
		Map<String, Object> noCaptureFlag = define("alipay", "true", null);
		noCaptureFlag.remove("PaymentIsToBeCaptured");
		assertThat(post("definePaymentIntent", noCaptureFlag).getBody())
				.containsEntry("error_code", "UNSUPPORTED_CAPTURE_METHOD");

		// Name without its address counts as incomplete shipping: a 400 with
		// MISSING_MANDATORY_FIELD.
		Map<String, Object> nameWithoutAddress = define("card", "false", "pm_card_visa");
		nameWithoutAddress.putAll(Map.of("currency", "EUR", "Name", "Erika Mustermann"));
		response = post("createAndConfirmPaymentIntent", nameWithoutAddress);
		assertThat(response.getStatusCodeValue()).isEqualTo(400);
		assertThat(response.getBody()).containsEntry("error_code", "MISSING_MANDATORY_FIELD");
	}

	@Test
	void captureAndConfirmCheckTheIntentStatus() {
		// An intent still at requires_confirmation can't be captured, and one already at
		// requires_capture can't be confirmed again; both answer INVALID_REQUEST.
		String id = intent("card", "true", "pm_card_visa");
		assertThat(capture(id).getBody()).containsEntry("error_code", "INVALID_REQUEST");
		Map<String, Object> confirm = Map.of("Merchant", KEY, "PaymentType", "card", "PaymentIntentId",
				authorizedCardIntent());
		assertThat(post("confirmPaymentIntent", confirm).getBody()).containsEntry("error_code", "INVALID_REQUEST");
	}

	@Test
	void aDeclinedCardAnswersStripesError() {
		// The decline comes from Stripe and is passed on as a 400 whose message carries
		// card_declined.
		Map<String, Object> request = define("card", "true", "pm_card_chargeDeclined");
		request.put("currency", "EUR");
		ResponseEntity<Map> response = post("createAndConfirmPaymentIntent", request);
		assertThat(response.getStatusCodeValue()).isEqualTo(400);
		assertThat(response.getBody().get("message").toString()).contains("card_declined");
	}

	/**
	 * Copies into a HashMap because Map.of is immutable and tests add or remove keys;
	 * PaymentIsToBeCaptured travels as the string "true" or "false", and a null paymentMethodId
	 * leaves its key out rather than sending null.
	 */
	private Map<String, Object> define(String type, String capture, String paymentMethodId) {
		Map<String, Object> request = new HashMap<>(Map.of("Merchant", KEY, "PaymentType", type, "PaymentIsToBeCaptured",
				capture, "InvoiceDetails", Map.of("InvoiceGrossAmount", "10.50", "InvoiceCurrency", "EUR")));
		if (paymentMethodId != null)
			request.put("PaymentMethodId", paymentMethodId);
		return request;
	}

	/**
	 * Defines the intent and returns only its ID, for tests that need an intent in a given
	 * starting state.
	 */
	private String intent(String type, String capture, String paymentMethodId) {
		return post("definePaymentIntent", define(type, capture, paymentMethodId)).getBody().get("PaymentIntentId")
				.toString();
	}

	/** A card PaymentIntent confirmed with manual capture: authorized, waiting for capture. */
	private String authorizedCardIntent() {
		String id = intent("card", "false", "pm_card_visa");
		// Asserting the status here makes a broken setup fail at this step instead of in the later
		// check that uses the intent.
		assertThat(post("confirmPaymentIntent", Map.of("Merchant", KEY, "PaymentType", "card", "PaymentIntentId", id))
				.getBody()).containsEntry("status", "requires_capture");
		return id;
	}

	/**
	 * Builds an L3 capture with one item of 2 × 4.00 plus 1.00 tax and 0.50 freight, with any
	 * extra items appended; AmountInPaymentCurrency stays 10.50, yet the capture test finds 950
	 * captured, the sum of the lines.
	 */
	@SafeVarargs
	private ResponseEntity<Map> capture(String id, Map<String, Object>... moreItems) {
		List<Map<String, Object>> items = new ArrayList<>(List.of(Map.of("Product", "P-1", "ProductName", "Widget",
				"Quantity", "2", "DigitalPaymentSlsDocItmUnitPrc", "4.00", "Tax",
				List.of(Map.of("DigitalPaymentItmIsTaxExempted", false, "TaxAmount", "1.00")))));
		items.addAll(List.of(moreItems));
		Map<String, Object> l3 = Map.of("SalesOrder", "SO-1", "DigitalPaymentFreightAmount", "0.50", "L3Items", items);
		return post("capturePaymentIntent", Map.of("Merchant", KEY, "PaymentIntentId", id, "ChargeRequest",
				Map.of("AmountInPaymentCurrency", "10.50", "PaymentCurrency", "EUR", "Source", Map.of("PaymentType", "PC"),
						"ReferenceDocument", "INV-1", "L2L3Data", l3)));
	}

	/**
	 * The id may be a charge or an intent ID; amount and currency go as major-unit strings, and
	 * the endpoint checks the currency against the charge.
	 */
	private ResponseEntity<Map> refund(String id, String amount, String currency) {
		return post("refund", Map.of("Merchant", KEY, "ChargeId", id, "amount", amount, "currency", currency,
				"PaymentTransactionDescription", "customer returned goods", "RefundRequest",
				Map.of("Source", Map.of("PaymentType", "PC"))));
	}

	/**
	 * Returns the whole ResponseEntity so tests can check status codes; TestRestTemplate doesn't
	 * throw on 4xx or 5xx, so error bodies are parsed into the Map as well.
	 */
	@SuppressWarnings("unchecked")
	private ResponseEntity<Map> post(String path, Map<String, Object> body) {
		return rest.postForEntity("/paymentintent/" + path, body, Map.class);
	}

	/**
	 * Creates the method directly through the client with KEY; any failure, checked
	 * StripeException included, becomes an IllegalStateException so it can be called inline.
	 */
	private static String paymentMethod(Map<String, Object> params) {
		try {
			return PaymentMethod.create(params, options()).getId();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Built anew for each call and carries only the API key KEY.
	 */
	private static RequestOptions options() {
		return RequestOptions.builder().setApiKey(KEY).build();
	}
}
