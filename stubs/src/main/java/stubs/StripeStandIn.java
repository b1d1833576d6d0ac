/*
 * Serves an in-memory imitation of the Stripe REST API over the JDK's HttpServer, with one object
 * store per test secret key. Each request goes to exchange, which merges the query string and form
 * body through parseForm, picks the key's store and hands off to dispatch. Dispatch tries the
 * routes in registration order and runs the first match while holding the store's lock. It then
 * strips underscore-prefixed internal fields through render and applies any expand paths. Objects
 * are plain maps keyed by id and last only as long as the process. No webhook events are sent,
 * unlike Stripe, which notifies webhook endpoints of these changes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the Stripe REST API (api.stripe.com, API version 2022-08-01 as stripe-java 21
 * speaks it), for local runs and tests. Requests are form-encoded ({@code a[b][c]=v},
 * {@code a[0]=v}, {@code a[]=v}), answers are JSON objects with {@code "object"} and Stripe-style
 * ids, errors have Stripe's shape {@code {"error":{"type","code","message","param"}}} and status.
 * Each secret key ({@code sk_test_...}, as Bearer or Basic user) is one account with its own
 * objects, kept in memory; any other key answers 401.
 * <p>
 * What it does: PaymentIntents (create, retrieve, update, confirm, cancel, capture) that charge the
 * attached PaymentMethod: cards by test number (4242424242424242 succeeds, 4000000000000002 is
 * declined, 4000002760003184 and {@code request_three_d_secure=any} need authentication; tokens
 * such as {@code pm_card_visa} stand for these numbers), redirect methods (sofort, giropay, ideal
 * ...) go to {@code requires_action} with a URL on this server, {@code GET /redirect/{id}}
 * ({@code ?result=fail} to refuse) that completes them like the customer would. Charges with
 * their balance transactions (amount, fee, net), partial capture, refunds up to what is left,
 * cancel; SetupIntents (create, retrieve, update, confirm); PaymentMethods (create, retrieve, attach, detach);
 * Customers (create). New endpoints are one {@code route(...)} line each (see the constructor).
 * Balance transactions (list newest first with {@code created[gt|gte|lt|lte]}, {@code type},
 * {@code limit}, {@code starting_after}; retrieve), refunds and disputes (retrieve): a charge paid
 * with the dispute test card 4000000000000259 ({@code pm_card_createDispute}) is disputed at once,
 * which books the amount back with Stripe's dispute fee (1500) as an {@code adjustment}.
 *
 * <pre>
 * java -cp stubs/target/classes stubs.StripeStandIn [port]     (default 12111)
 * </pre>
 */
public class StripeStandIn {

	/** A failed request: answered with Stripe's error shape. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final Map<String, Object> error = new LinkedHashMap<>();

		Fail(int status, String type, String code, String message, String param) {
			super(message);
			this.status = status;
			error.put("type", type);
			error.put("code", code);
			error.put("message", message);
			error.put("param", param);
		}

		Fail with(String key, Object value) {
			error.put(key, value);
			return this;
		}
	}

	/** One request: the account's objects, the parameters, the ids from the path, this server's URL. */
	record Call(Map<String, Map<String, Object>> store, Map<String, Object> form, String[] ids, String base) {
	}

	private record Route(String method, Pattern path, Function<Call, Map<String, Object>> handler) {
	}

	private static final String LIST_TYPES = "payment_method_types";
	private static final Set<String> REDIRECT_TYPES = Set.of("sofort", "giropay", "ideal", "bancontact", "eps", "p24",
			"alipay", "wechat_pay", "klarna", "afterpay_clearpay", "paypal");
	private static final Set<String> THREE_D_SECURE_CARDS = Set.of("4000002760003184", "4000002500003155");
	private static final String DISPUTE_CARD = "4000000000000259";
	private static final Set<String> DECLINED_CARDS = Set.of("4000000000000002", "4000000000009995");
	/** Test tokens usable as PaymentMethod ids, and the card numbers they stand for. */
	private static final Map<String, String> CARD_TOKENS = Map.of("pm_card_visa", "4242424242424242",
			"pm_card_mastercard", "5555555555554444", "pm_card_amex", "378282246310005",
			"pm_card_chargeDeclined", "4000000000000002", "pm_card_threeDSecure2Required", "4000002760003184",
			"pm_card_createDispute", DISPUTE_CARD);
	/** Lists rendered inside an object: type -> {field, child type, child's reference field}. */
	private static final Map<String, String[]> CHILD_LISTS = Map.of(
			"payment_intent", new String[] { "charges", "charge", "payment_intent" },
			"charge", new String[] { "refunds", "refund", "charge" });

	private final HttpServer server;
	/** Objects by id, per secret key (one account each). */
	private final Map<String, Map<String, Map<String, Object>>> accounts = new ConcurrentHashMap<>();
	private final List<Route> routes = new ArrayList<>();

	private StripeStandIn(int port) throws IOException {
		route("GET", "/v1/account", this::account);
		route("POST", "/v1/payment_intents", this::createPaymentIntent);
		route("GET", "/v1/payment_intents/{id}", c -> find(c, "payment_intent", c.ids()[0]));
		route("POST", "/v1/payment_intents/{id}", this::updatePaymentIntent);
		route("POST", "/v1/payment_intents/{id}/confirm", c -> confirmRequest(c, "payment_intent"));
		route("POST", "/v1/payment_intents/{id}/cancel", this::cancelPaymentIntent);
		route("POST", "/v1/payment_intents/{id}/capture", this::capturePaymentIntent);
		route("GET", "/v1/charges/{id}", c -> find(c, "charge", c.ids()[0]));
		route("POST", "/v1/refunds", this::createRefund);
		route("POST", "/v1/setup_intents", this::createSetupIntent);
		route("GET", "/v1/setup_intents/{id}", c -> find(c, "setup_intent", c.ids()[0]));
		route("POST", "/v1/setup_intents/{id}", this::updateSetupIntent);
		route("POST", "/v1/setup_intents/{id}/confirm", c -> confirmRequest(c, "setup_intent"));
		route("POST", "/v1/payment_methods", this::createPaymentMethod);
		route("GET", "/v1/payment_methods/{id}", c -> find(c, "payment_method", c.ids()[0]));
		route("POST", "/v1/payment_methods/{id}/attach", c -> attach(c, true));
		route("POST", "/v1/payment_methods/{id}/detach", c -> attach(c, false));
		route("POST", "/v1/customers", this::createCustomer);
		route("GET", "/v1/balance_transactions", this::listBalanceTransactions);
		route("GET", "/v1/balance_transactions/{id}", c -> find(c, "balance_transaction", c.ids()[0]));
		route("GET", "/v1/refunds/{id}", c -> find(c, "refund", c.ids()[0]));
		route("GET", "/v1/disputes/{id}", c -> find(c, "dispute", c.ids()[0]));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stripe-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Starts the stand-in on the port (0: a free one). */
	public static StripeStandIn start(int port) throws IOException {
		return new StripeStandIn(port);
	}

	public static void main(String[] args) throws IOException {
		StripeStandIn stripe = start(args.length > 0 ? Integer.parseInt(args[0]) : 12111);
		System.out.println("Stripe stand-in listening on " + stripe.url());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The API base to hand to stripe-java ({@code Stripe.overrideApiBase}). */
	public String url() {
		return "http://localhost:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void route(String method, String path, Function<Call, Map<String, Object>> handler) {
		routes.add(new Route(method, Pattern.compile(path.replace("{id}", "([^/]+)")), handler));
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		// The Idempotency-Key request header is never read, so a retried POST creates a second
		// object, whereas Stripe returns the first result again for a repeated key.
		int status = 200;
		Object body;
		try {
			String query = ex.getRequestURI().getRawQuery();
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, Object> form = parseForm((query == null ? "" : query) + "&" + text);
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/redirect/")) {
				redirect(ex, path.substring("/redirect/".length()), form, base);
				return;
			}
			Map<String, Map<String, Object>> store = accounts.computeIfAbsent(apiKey(ex), k -> new LinkedHashMap<>());
			body = dispatch(ex.getRequestMethod(), path, form, store, base);
		} catch (Fail f) {
			status = f.status;
			body = Map.of("error", f.error);
		} catch (RuntimeException e) {
			status = 500;
			body = Map.of("error", new Fail(500, "api_error", null, e.toString(), null).error);
		}
		if (status != 200)
			ex.getResponseHeaders().set("Stripe-Should-Retry", "false");
		respond(ex, status, body);
	}

	private Map<String, Object> dispatch(String method, String path, Map<String, Object> form,
			Map<String, Map<String, Object>> store, String base) {
		for (Route route : routes) {
			Matcher m = route.path().matcher(path);
			if (route.method().equals(method) && m.matches()) {
				String[] ids = new String[m.groupCount()];
				for (int i = 0; i < ids.length; i++)
					ids[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
				Object expand = form.remove("expand");
				synchronized (store) {
					Call call = new Call(store, form, ids, base);
					Map<String, Object> result = render(store, route.handler().apply(call));
					for (Object p : list(expand))
						expand(store, result, p.toString().split("\\."), 0);
					return result;
				}
			}
		}
		throw new Fail(404, "invalid_request_error", null,
				"Unrecognized request URL (" + method + ": " + path + ").", null);
	}

	private static String apiKey(HttpExchange ex) {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		String key = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
		if (auth.startsWith("Basic "))
			key = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
					.split(":", 2)[0];
		// Any key shaped as sk_test_ followed by word characters is accepted and gets a fresh,
		// empty account on its first use. Stripe accepts only keys it has issued, and it also
		// accepts live and restricted keys, which this check refuses.
		if (!key.matches("sk_test_\\w+"))
			throw new Fail(401, "invalid_request_error", null, "Invalid API Key provided: "
					+ (key.length() > 8 ? key.substring(0, 8) + "****" + key.substring(key.length() - 4) : key), null);
		return key;
	}

	private static void respond(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.getResponseHeaders().set("Request-Id", id("req"));
		// The version is fixed whatever Stripe-Version header the client sends, while Stripe
		// answers in the version the request asks for.
		ex.getResponseHeaders().set("Stripe-Version", "2022-08-01");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The page the customer is sent to for a redirect method or 3-D Secure: completes (or with
	 * {@code result=fail} refuses) the intent and sends the browser to the return URL.
	 */
	private void redirect(HttpExchange ex, String id, Map<String, Object> form, String base) throws IOException {
		for (Map<String, Map<String, Object>> store : accounts.values()) {
			synchronized (store) {
				Map<String, Object> intent = store.get(id);
				if (intent == null || !"requires_action".equals(intent.get("status")))
					continue;
				Call call = new Call(store, new LinkedHashMap<>(), new String[] { id }, base);
				String result = "succeeded";
				try {
					if ("fail".equals(form.get("result")))
						throw failIntent(call, intent, new Fail(402, "invalid_request_error",
								intent.get("object") + "_authentication_failure",
								"The provided PaymentMethod has failed authentication.", null));
					intent.put("_authenticated", true);
					confirm(call, intent);
				} catch (Fail f) {
					result = "failed";
				}
				Object returnUrl = intent.remove("_return_url");
				if (returnUrl != null) {
					ex.getResponseHeaders().set("Location", returnUrl + (returnUrl.toString().contains("?") ? "&" : "?")
							+ intent.get("object") + "=" + id + "&redirect_status=" + result);
					ex.sendResponseHeaders(302, -1);
					ex.close();
				} else
					respond(ex, 200, Map.of("id", id, "status", intent.get("status"), "redirect_status", result));
				return;
			}
		}
		respond(ex, 404, Map.of("error", new Fail(404, "invalid_request_error", "resource_missing",
				"No intent awaiting action: " + id, "id").error));
	}

	// ---------------------------------------------------------------- Account

	/** The account of the secret key, made on its first request. */
	private Map<String, Object> account(Call c) {
		return c.store().values().stream().filter(o -> "account".equals(o.get("object"))).findFirst()
				.orElseGet(() -> create(c, id("acct"), "account"));
	}

	// ---------------------------------------------------------------- PaymentIntents

	private Map<String, Object> createPaymentIntent(Call c) {
		allow(c.form(), "amount currency payment_method_types payment_method capture_method confirmation_method confirm "
				+ "customer description metadata setup_future_usage shipping return_url payment_method_options "
				+ "receipt_email statement_descriptor mandate_data use_stripe_sdk off_session");
		// amount() only requires a value of at least 1, while Stripe also refuses PaymentIntent
		// amounts below the currency's minimum charge, such as 50 for usd.
		long amount = amount(c.form(), "amount");
		String currency = currency(c.form());
		Map<String, Object> pi = create(c, id("pi"), "payment_intent");
		pi.putAll(mapOf("amount", amount, "amount_capturable", 0L, "amount_received", 0L, "canceled_at", null,
				"cancellation_reason", null, "capture_method", "automatic", "client_secret", pi.get("id") + "_secret_"
						+ random(24), "confirmation_method", "automatic", "currency", currency, "customer", null,
				"description", null, "last_payment_error", null, "next_action", null, "payment_method", null,
				"payment_method_options", new LinkedHashMap<>(), LIST_TYPES, List.of("card"), "receipt_email", null,
				"setup_future_usage", null, "shipping", null, "statement_descriptor", null));
		set(c, pi, c.form());
		pi.put("status", pi.get("payment_method") == null ? "requires_payment_method" : "requires_confirmation");
		return isTrue(c.form().get("confirm")) ? confirm(c, pi) : pi;
	}

	private Map<String, Object> updatePaymentIntent(Call c) {
		Map<String, Object> pi = find(c, "payment_intent", c.ids()[0]);
		allow(c.form(), "amount currency payment_method_types payment_method capture_method customer description "
				+ "metadata setup_future_usage shipping payment_method_options receipt_email statement_descriptor");
		Set<String> keys = new HashSet<>(c.form().keySet());
		keys.removeAll(Set.of("metadata", "description", "receipt_email"));
		if (!keys.isEmpty())
			expectStatus(pi, "update", "requires_payment_method", "requires_confirmation", "requires_action");
		if (c.form().containsKey("amount"))
			pi.put("amount", amount(c.form(), "amount"));
		if (c.form().containsKey("currency"))
			pi.put("currency", currency(c.form()));
		set(c, pi, c.form());
		if (c.form().containsKey("payment_method"))
			pi.put("status", pi.get("payment_method") == null ? "requires_payment_method" : "requires_confirmation");
		return pi;
	}

	private Map<String, Object> cancelPaymentIntent(Call c) {
		Map<String, Object> pi = find(c, "payment_intent", c.ids()[0]);
		allow(c.form(), "cancellation_reason");
		expectStatus(pi, "cancel", "requires_payment_method", "requires_capture", "requires_confirmation",
				"requires_action", "processing");
		Object reason = oneOf(c.form(), "cancellation_reason", "duplicate", "fraudulent", "requested_by_customer",
				"abandoned");
		for (Map<String, Object> charge : children(c.store(), "charge", "payment_intent", pi.get("id")))
			if (Boolean.FALSE.equals(charge.get("captured")) && "succeeded".equals(charge.get("status"))) {
				charge.put("amount_refunded", charge.get("amount"));
				charge.put("refunded", true);
			}
		pi.put("status", "canceled");
		pi.put("cancellation_reason", reason);
		pi.put("canceled_at", now());
		pi.put("amount_capturable", 0L);
		pi.put("next_action", null);
		return pi;
	}

	private Map<String, Object> capturePaymentIntent(Call c) {
		Map<String, Object> pi = find(c, "payment_intent", c.ids()[0]);
		allow(c.form(), "amount_to_capture metadata level3 statement_descriptor");
		expectStatus(pi, "capture", "requires_capture");
		long capturable = (Long) pi.get("amount_capturable");
		long amount = c.form().containsKey("amount_to_capture") ? amount(c.form(), "amount_to_capture") : capturable;
		if (amount > capturable)
			throw new Fail(400, "invalid_request_error", "amount_too_large", "The amount to capture (" + amount
					+ ") is greater than the amount capturable on this PaymentIntent (" + capturable + ").",
					"amount_to_capture");
		set(c, pi, c.form());
		Map<String, Object> charge = children(c.store(), "charge", "payment_intent", pi.get("id")).stream()
				.filter(ch -> "succeeded".equals(ch.get("status"))).reduce((a, b) -> b).get();
		charge.put("captured", true);
		charge.put("amount_captured", amount);
		charge.put("amount_refunded", (Long) charge.get("amount") - amount);
		charge.put("balance_transaction", balanceTransaction(c, charge, amount, "charge"));
		dispute(c, charge);
		pi.put("amount_capturable", 0L);
		pi.put("amount_received", amount);
		pi.put("status", "succeeded");
		return pi;
	}

	// ---------------------------------------------------------------- SetupIntents

	private Map<String, Object> createSetupIntent(Call c) {
		allow(c.form(), "payment_method_types payment_method confirm customer description metadata usage "
				+ "mandate_data payment_method_options return_url single_use");
		Map<String, Object> si = create(c, id("seti"), "setup_intent");
		si.putAll(mapOf("client_secret", si.get("id") + "_secret_" + random(24), "customer", null, "description", null,
				"last_setup_error", null, "mandate", null, "next_action", null, "payment_method", null,
				"payment_method_options", new LinkedHashMap<>(), LIST_TYPES, List.of("card"), "usage", "off_session"));
		set(c, si, c.form());
		oneOf(si, "usage", "on_session", "off_session");
		si.put("status", si.get("payment_method") == null ? "requires_payment_method" : "requires_confirmation");
		return isTrue(c.form().get("confirm")) ? confirm(c, si) : si;
	}

	private Map<String, Object> updateSetupIntent(Call c) {
		Map<String, Object> si = find(c, "setup_intent", c.ids()[0]);
		allow(c.form(), "payment_method payment_method_types customer description metadata payment_method_options");
		expectStatus(si, "update", "requires_payment_method", "requires_confirmation", "requires_action");
		set(c, si, c.form());
		if (c.form().containsKey("payment_method"))
			si.put("status", si.get("payment_method") == null ? "requires_payment_method" : "requires_confirmation");
		return si;
	}

	// ---------------------------------------------------------------- confirming and charging

	private Map<String, Object> confirmRequest(Call c, String object) {
		Map<String, Object> intent = find(c, object, c.ids()[0]);
		allow(c.form(), "payment_method return_url shipping setup_future_usage payment_method_options "
				+ "use_stripe_sdk mandate_data off_session receipt_email capture_method");
		expectStatus(intent, "confirm", "requires_payment_method", "requires_confirmation", "requires_action");
		set(c, intent, c.form());
		return confirm(c, intent);
	}

	/**
	 * Confirms a PaymentIntent or SetupIntent with its payment method: authentication by redirect
	 * where the method needs it, then the charge (PaymentIntent) or the saved method (SetupIntent).
	 */
	private Map<String, Object> confirm(Call c, Map<String, Object> intent) {
		String object = intent.get("object").toString();
		if (intent.get("payment_method") == null)
			throw new Fail(400, "invalid_request_error", object + "_unexpected_state", "You cannot confirm this "
					+ object + " because it is missing a payment method.", "payment_method").with(object,
							render(c.store(), intent));
		Map<String, Object> pm = find(c, "payment_method", intent.get("payment_method").toString());
		String type = pm.get("type").toString();
		if (!((List<?>) intent.get(LIST_TYPES)).contains(type))
			throw new Fail(400, "invalid_request_error", "payment_intent_incompatible_payment_method",
					"The PaymentMethod provided (" + type + ") is not allowed for this " + object
							+ ". Allowed types: " + intent.get(LIST_TYPES), "payment_method");
		String returnUrl = string(c.form().get("return_url"));
		String number = String.valueOf(pm.get("_number"));
		boolean threeDs = "card".equals(type) && (THREE_D_SECURE_CARDS.contains(number)
				|| "any".equals(path(intent, "payment_method_options", "card", "request_three_d_secure")));
		if ((threeDs || REDIRECT_TYPES.contains(type)) && !Boolean.TRUE.equals(intent.remove("_authenticated"))) {
			if (returnUrl == null && !"card".equals(type) && !"wechat_pay".equals(type))
				throw new Fail(400, "invalid_request_error", "parameter_missing", "You must provide a return_url "
						+ "when confirming a " + object + " with the payment method type " + type + ".", "return_url");
			String url = c.base() + "/redirect/" + intent.get("id");
			Map<String, Object> action = new LinkedHashMap<>();
			String actionType = "alipay".equals(type) ? "alipay_handle_redirect"
					: "wechat_pay".equals(type) ? "wechat_pay_display_qr_code"
							: returnUrl == null ? "use_stripe_sdk" : "redirect_to_url";
			action.put("type", actionType);
			action.put(actionType, "wechat_pay".equals(type) ? Map.of("data", url, "image_url_svg", url + ".svg",
					"image_url_png", url + ".png", "hosted_instructions_url", url)
					: "use_stripe_sdk".equals(actionType) ? Map.of("type", "three_d_secure_redirect", "stripe_js", url)
							: mapOf("url", url, "return_url", returnUrl));
			intent.put("next_action", action);
			intent.put("_return_url", returnUrl);
			intent.put("status", "requires_action");
			return intent;
		}
		intent.put("next_action", null);
		String declined = DECLINED_CARDS.contains(number) ? number : null;
		if (object.equals("setup_intent")) {
			if (declined != null)
				throw failIntent(c, intent, cardDeclined(declined, null));
			intent.put("status", "succeeded");
		} else {
			Map<String, Object> charge = charge(c, intent, pm, declined);
			if (declined != null)
				throw failIntent(c, intent, cardDeclined(declined, charge.get("id")));
			boolean automatic = "automatic".equals(intent.get("capture_method"));
			intent.put("status", automatic ? "succeeded" : "requires_capture");
			intent.put(automatic ? "amount_received" : "amount_capturable", intent.get("amount"));
		}
		intent.put("last_" + (object.equals("setup_intent") ? "setup" : "payment") + "_error", null);
		if (intent.get("customer") != null && (object.equals("setup_intent") || intent.get("setup_future_usage") != null))
			pm.put("customer", intent.get("customer"));
		return intent;
	}

	private static Fail cardDeclined(String number, Object chargeId) {
		boolean funds = number.endsWith("9995");
		return new Fail(402, "card_error", "card_declined",
				funds ? "Your card has insufficient funds." : "Your card was declined.", null)
						.with("decline_code", funds ? "insufficient_funds" : "generic_decline").with("charge", chargeId);
	}

	/** The intent goes back to requires_payment_method with the error as its last error. */
	private Fail failIntent(Call c, Map<String, Object> intent, Fail fail) {
		String object = intent.get("object").toString();
		Map<String, Object> error = new LinkedHashMap<>(fail.error);
		error.put("payment_method", render(c.store(), find(c, "payment_method", intent.get("payment_method").toString())));
		intent.put(object.equals("setup_intent") ? "last_setup_error" : "last_payment_error", error);
		intent.put("payment_method", null);
		intent.put("next_action", null);
		intent.put("status", "requires_payment_method");
		return fail.with(object, render(c.store(), intent));
	}

	/** The charge of a confirmed PaymentIntent: captured at once with automatic capture, else authorized. */
	private Map<String, Object> charge(Call c, Map<String, Object> pi, Map<String, Object> pm, String declined) {
		boolean captured = declined == null && "automatic".equals(pi.get("capture_method"));
		Map<String, Object> charge = create(c, id("ch"), "charge");
		for (String key : List.of("amount", "currency", "customer", "description", "receipt_email", "shipping"))
			charge.put(key, pi.get(key));
		charge.putAll(mapOf("amount_captured", captured ? pi.get("amount") : 0L, "amount_refunded", 0L,
				"balance_transaction", null, "billing_details", pm.get("billing_details"), "captured", captured,
				"failure_code", declined == null ? null : "card_declined", "failure_message", declined == null ? null
						: "Your card was declined.", "metadata", new LinkedHashMap<>((Map<?, ?>) pi.get("metadata"))));
		charge.put("outcome", mapOf("network_status", declined == null ? "approved_by_network" : "declined_by_network",
				"reason", declined == null ? null : "generic_decline", "risk_level", "normal", "risk_score", 20L,
				"seller_message", declined == null ? "Payment complete." : "The bank did not return any further details "
						+ "with this decline.", "type", declined == null ? "authorized" : "issuer_declined"));
		charge.putAll(mapOf("paid", declined == null, "payment_intent", pi.get("id"), "payment_method", pm.get("id"),
				"payment_method_details", mapOf("type", pm.get("type"), pm.get("type"), pm.get(pm.get("type"))),
				"refunded", false, "status", declined == null ? "succeeded" : "failed"));
		if (captured) {
			charge.put("balance_transaction", balanceTransaction(c, charge, (Long) charge.get("amount"), "charge"));
			dispute(c, charge);
		}
		return charge;
	}

	/** Books money moved on the account: Stripe's fee on charges (2.9% + 30), none on refunds. */
	private String balanceTransaction(Call c, Map<String, Object> source, long amount, String type) {
		Map<String, Object> txn = create(c, id("txn"), "balance_transaction");
		long fee = type.equals("charge") ? Math.round(amount * 0.029) + 30 : 0;
		// available_on is always two days after creation and the status stays pending here. On
		// Stripe, the availability date depends on the account, and the status later changes to
		// available.
		txn.putAll(mapOf("amount", amount, "available_on", (Long) txn.get("created") + 2 * 86400, "currency",
				source.get("currency"), "description", source.get("description"), "exchange_rate", null, "fee", fee,
				"fee_details", fee == 0 ? List.of() : List.of(mapOf("amount", fee, "application", null, "currency",
						source.get("currency"), "description", "Stripe processing fees", "type", "stripe_fee")),
				"net", amount - fee, "reporting_category", type, "source", source.get("id"), "status", "pending",
				"type", type));
		return txn.get("id").toString();
	}

	// ---------------------------------------------------------------- Refunds

	private Map<String, Object> createRefund(Call c) {
		allow(c.form(), "charge payment_intent amount reason metadata");
		Map<String, Object> charge;
		if (c.form().get("charge") != null)
			charge = find(c, "charge", c.form().get("charge").toString());
		else if (c.form().get("payment_intent") != null)
			charge = children(c.store(), "charge", "payment_intent",
					find(c, "payment_intent", c.form().get("payment_intent").toString()).get("id")).stream()
					.filter(ch -> Boolean.TRUE.equals(ch.get("captured"))).findFirst()
					.orElseThrow(() -> new Fail(400, "invalid_request_error", "charge_not_refundable",
							"This PaymentIntent does not have a successful charge to refund.", "payment_intent"));
		else
			throw new Fail(400, "invalid_request_error", "parameter_missing",
					"One of the following params should be provided for this request: payment_intent or charge.", null);
		if (!Boolean.TRUE.equals(charge.get("captured")))
			throw new Fail(400, "invalid_request_error", "charge_not_refundable", "Charge " + charge.get("id")
					+ " has not been captured; cancel its PaymentIntent instead.", "charge");
		long refundable = (Long) charge.get("amount") - (Long) charge.get("amount_refunded");
		if (refundable == 0)
			throw new Fail(400, "invalid_request_error", "charge_already_refunded",
					"Charge " + charge.get("id") + " has already been refunded.", "charge");
		long amount = c.form().containsKey("amount") ? amount(c.form(), "amount") : refundable;
		if (amount > refundable)
			throw new Fail(400, "invalid_request_error", "amount_too_large", "Refund amount (" + amount
					+ ") is greater than unrefunded amount on charge (" + refundable + ")", "amount");
		Map<String, Object> refund = create(c, id("re"), "refund");
		refund.putAll(mapOf("amount", amount, "charge", charge.get("id"), "currency", charge.get("currency"),
				"failure_balance_transaction", null, "failure_reason", null, "payment_intent", charge.get("payment_intent"),
				"reason", oneOf(c.form(), "reason", "duplicate", "fraudulent", "requested_by_customer"), "status",
				"succeeded"));
		set(c, refund, c.form());
		refund.put("balance_transaction", balanceTransaction(c, refund, -amount, "refund"));
		charge.put("amount_refunded", (Long) charge.get("amount_refunded") + amount);
		charge.put("refunded", charge.get("amount_refunded").equals(charge.get("amount")));
		return refund;
	}

	// ---------------------------------------------------------------- Balance transactions and disputes

	/** The account's balance transactions, newest first, filtered and paged as Stripe does. */
	private Map<String, Object> listBalanceTransactions(Call c) {
		allow(c.form(), "created type limit starting_after");
		// No upper bound is applied to limit, while Stripe accepts only values from 1 to 100.
		long limit = c.form().containsKey("limit") ? amount(c.form(), "limit") : 10;
		List<Map<String, Object>> all = new ArrayList<>();
		c.store().values().stream().filter(o -> "balance_transaction".equals(o.get("object"))).forEach(o -> all.add(0, o));
		Object after = c.form().get("starting_after");
		int from = after == null ? 0 : all.indexOf(find(c, "balance_transaction", after.toString())) + 1;
		List<Object> data = all.subList(from, all.size()).stream().filter(o -> created(o, c.form().get("created"))
				&& (c.form().get("type") == null || c.form().get("type").equals(o.get("type"))))
				.map(o -> render(c.store(), o)).collect(Collectors.toList());
		return mapOf("object", "list", "data", data.subList(0, (int) Math.min(limit, data.size())), "has_more",
				data.size() > limit, "url", "/v1/balance_transactions");
	}

	/** Whether the object was created in the range ({@code created[gte]=...}) or second ({@code created=...}). */
	private static boolean created(Map<String, Object> o, Object filter) {
		long created = (Long) o.get("created");
		if (!(filter instanceof Map))
			return filter == null || created == Long.parseLong(filter.toString());
		for (Map.Entry<String, Object> e : map(filter).entrySet()) {
			long bound = Long.parseLong(e.getValue().toString());
			if (!switch (e.getKey()) {
				case "gt" -> created > bound;
				case "gte" -> created >= bound;
				case "lt" -> created < bound;
				case "lte" -> created <= bound;
				default -> throw new Fail(400, "invalid_request_error", "parameter_unknown",
						"Received unknown parameter: created[" + e.getKey() + "]", "created[" + e.getKey() + "]");
			})
				return false;
		}
		return true;
	}

	/** A charge paid with the dispute test card is disputed: its amount and the dispute fee are taken back. */
	private void dispute(Call c, Map<String, Object> charge) {
		if (!DISPUTE_CARD.equals(c.store().get(charge.get("payment_method")).get("_number")))
			return;
		long amount = (Long) charge.get("amount_captured");
		Map<String, Object> dispute = create(c, id("dp"), "dispute");
		dispute.putAll(mapOf("amount", amount, "charge", charge.get("id"), "currency", charge.get("currency"),
				"is_charge_refundable", false, "payment_intent", charge.get("payment_intent"), "reason", "fraudulent",
				"status", "needs_response"));
		Map<String, Object> txn = c.store().get(balanceTransaction(c, dispute, -amount, "adjustment"));
		txn.putAll(mapOf("fee", 1500L, "fee_details", List.of(mapOf("amount", 1500L, "application", null, "currency",
				charge.get("currency"), "description", "Dispute fee", "type", "stripe_fee")), "net", -amount - 1500,
				"reporting_category", "dispute"));
		dispute.put("balance_transactions", List.of(txn));
		charge.put("disputed", true);
	}

	// ---------------------------------------------------------------- PaymentMethods and Customers

	/** What Stripe requires to create a PaymentMethod of these types, as {@code hash.field} (card: see card). */
	private static final Map<String, String> REQUIRED_FIELDS = Map.of("sepa_debit", "sepa_debit.iban",
			"us_bank_account", "us_bank_account.account_number us_bank_account.routing_number billing_details.name",
			"acss_debit", "acss_debit.account_number acss_debit.institution_number acss_debit.transit_number "
					+ "billing_details.name billing_details.email",
			"bacs_debit", "bacs_debit.account_number bacs_debit.sort_code billing_details.name billing_details.email "
					+ "billing_details.address",
			"au_becs_debit", "au_becs_debit.account_number au_becs_debit.bsb_number billing_details.name "
					+ "billing_details.email",
			"sofort", "sofort.country");

	private Map<String, Object> createPaymentMethod(Call c) {
		String type = required(c.form(), "type");
		allow(c.form(), "type billing_details metadata " + type);
		for (String field : REQUIRED_FIELDS.getOrDefault(type, "type").split(" "))
			required(c.form(), field.split("\\."));
		Map<String, Object> pm = create(c, id("pm"), "payment_method");
		Map<String, Object> details = new LinkedHashMap<>(map(c.form().get(type)));
		pm.put("type", type);
		if (type.equals("card"))
			card(pm, details);
		for (String secret : List.of("iban", "account_number"))
			if (details.containsKey(secret))
				details.put("last4", last4(details.remove(secret).toString()));
		pm.put(type, details);
		Map<String, Object> billing = mapOf("address", null, "email", null, "name", null, "phone", null);
		billing.putAll(map(c.form().get("billing_details")));
		pm.put("billing_details", billing);
		pm.put("customer", null);
		set(c, pm, Map.of("metadata", map(c.form().get("metadata"))));
		return pm;
	}

	/** Checks a test card as Stripe does (number, expiry) and keeps only what Stripe shows of it. */
	private static void card(Map<String, Object> pm, Map<String, Object> card) {
		String number = string(card.remove("number"));
		for (String param : List.of("number", "exp_month", "exp_year"))
			if ((param.equals("number") ? number : card.get(param)) == null)
				throw new Fail(400, "invalid_request_error", "parameter_missing",
						"Missing required param: card[" + param + "].", "card[" + param + "]");
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
			sum += d > 9 ? d - 9 : d;
		}
		if (!number.matches("\\d{12,19}") || sum % 10 != 0)
			throw new Fail(402, "card_error", "incorrect_number", "Your card number is incorrect.", "number");
		long month = amount(card, "exp_month"), year = amount(card, "exp_year");
		year += year < 100 ? 2000 : 0;
		if (month < 1 || month > 12 || year * 12 + month < java.time.YearMonth.now().getYear() * 12L
				+ java.time.YearMonth.now().getMonthValue())
			throw new Fail(402, "card_error", "invalid_expiry_year", "Your card's expiration date is invalid.", "exp_year");
		Object cvc = card.remove("cvc");
		card.put("exp_month", month);
		card.put("exp_year", year);
		card.put("brand", number.startsWith("4") ? "visa" : number.matches("5[1-5].*|2[2-7].*") ? "mastercard"
				: number.matches("3[47].*") ? "amex" : number.startsWith("6") ? "discover" : "unknown");
		card.put("last4", last4(number));
		// Country and funding are the same for every card here, while Stripe reports those of the
		// test card used; some test numbers are debit cards or are issued outside the US.
		card.put("country", "US");
		card.put("funding", "credit");
		card.put("fingerprint", Integer.toHexString(number.hashCode()));
		card.put("checks", mapOf("cvc_check", cvc == null ? null : "pass", "address_line1_check", null,
				"address_postal_code_check", null));
		card.put("three_d_secure_usage", mapOf("supported", true));
		pm.put("_number", number);
	}

	/** Attaches the PaymentMethod to a customer, or detaches it from its customer. */
	private Map<String, Object> attach(Call c, boolean attach) {
		Map<String, Object> pm = find(c, "payment_method", c.ids()[0]);
		allow(c.form(), attach ? "customer" : "");
		if (attach == (pm.get("customer") != null))
			throw new Fail(400, "invalid_request_error", "payment_method_unexpected_state", attach
					? "The payment method you provided has already been attached to a customer."
					: "The payment method you provided is not attached to a customer so detachment is impossible.", null);
		pm.put("customer", attach ? find(c, "customer", required(c.form(), "customer")).get("id") : null);
		return pm;
	}

	/** The parameter at the path ({@code a, b} for {@code a[b]}), or Stripe's error when missing. */
	private static String required(Map<String, Object> form, String... keys) {
		String value = string(path(form, keys));
		if (value == null) {
			String param = String.join("[", keys) + "]".repeat(keys.length - 1);
			throw new Fail(400, "invalid_request_error", "parameter_missing", "Missing required param: " + param + ".", param);
		}
		return value;
	}

	private Map<String, Object> createCustomer(Call c) {
		allow(c.form(), "name email description phone metadata payment_method address shipping invoice_settings");
		Map<String, Object> customer = create(c, id("cus"), "customer");
		for (String key : List.of("address", "description", "email", "name", "phone", "shipping"))
			customer.put(key, c.form().get(key));
		customer.put("balance", 0L);
		customer.put("invoice_settings", mapOf("default_payment_method", path(c.form(), "invoice_settings",
				"default_payment_method"), "custom_fields", null, "footer", null));
		set(c, customer, Map.of("metadata", map(c.form().get("metadata"))));
		if (c.form().get("payment_method") != null)
			find(c, "payment_method", c.form().get("payment_method").toString()).put("customer", customer.get("id"));
		return customer;
	}

	// ---------------------------------------------------------------- objects

	/** A new object of the account with Stripe's common fields. */
	private static Map<String, Object> create(Call c, String id, String object) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", id);
		o.put("object", object);
		o.put("created", now());
		o.put("livemode", false);
		o.put("metadata", new LinkedHashMap<>());
		c.store().put(o.get("id").toString(), o);
		return o;
	}

	/** The object of that type and id, or Stripe's 404. */
	private static Map<String, Object> find(Call c, String object, String id) {
		Map<String, Object> o = c.store().get(id);
		// A test token becomes a PaymentMethod stored under the token itself. Intents therefore
		// report payment_method as, for example, pm_card_visa, and every use within the account
		// shares that one object. Stripe instead makes a new pm_ object with its own id on each
		// use.
		if (o == null && object.equals("payment_method") && CARD_TOKENS.containsKey(id)) {
			o = create(c, id, object);
			o.put("type", "card");
			o.put("billing_details", mapOf("address", null, "email", null, "name", null, "phone", null));
			o.put("customer", null);
			Map<String, Object> card = mapOf("number", CARD_TOKENS.get(id), "exp_month", "12", "exp_year",
					String.valueOf(java.time.Year.now().getValue() + 3));
			card(o, card);
			o.put("card", card);
			c.store().put(id, o);
		}
		if (o == null || !object.equals(o.get("object")))
			throw new Fail(404, "invalid_request_error", "resource_missing", "No such " + object + ": '" + id + "'",
					object.endsWith("intent") ? "intent" : "id");
		return o;
	}

	/**
	 * Sets the parameters that reference or hold plain values: ids are checked, metadata merged,
	 * empty values unset.
	 */
	private static void set(Call c, Map<String, Object> o, Map<String, Object> form) {
		for (Map.Entry<String, Object> e : form.entrySet()) {
			String key = e.getKey();
			Object value = "".equals(e.getValue()) ? null : e.getValue();
			if (key.equals("metadata")) {
				Map<String, Object> metadata = map(o.get("metadata"));
				map(value).forEach((k, v) -> {
					if ("".equals(v))
						metadata.remove(k);
					else
						metadata.put(k, v);
				});
			} else if (key.equals(LIST_TYPES))
				o.put(key, list(value));
			else if (key.equals("payment_method_options"))
				map(value).forEach((k, v) -> map(o.get(key)).put(k, v));
			else if (value != null && (key.equals("payment_method") || key.equals("customer")))
				o.put(key, find(c, key, value.toString()).get("id"));
			else if (key.equals("capture_method"))
				o.put(key, oneOf(form, key, "automatic", "manual"));
			else if (!Set.of("confirm", "return_url", "use_stripe_sdk", "off_session", "amount", "currency",
					"expand", "amount_to_capture", "level3", "charge", "payment_intent", "reason").contains(key))
				o.put(key, value);
		}
	}

	private static void expectStatus(Map<String, Object> intent, String action, String... statuses) {
		if (!Arrays.asList(statuses).contains(intent.get("status")))
			throw new Fail(400, "invalid_request_error", intent.get("object") + "_unexpected_state", "You cannot "
					+ action + " this " + intent.get("object") + " because it has a status of " + intent.get("status")
					+ ". Only a " + intent.get("object") + " with one of the following statuses may be " + action
					+ (action.endsWith("e") ? "d: " : "ed: ") + String.join(", ", statuses) + ".", null);
	}

	private static List<Map<String, Object>> children(Map<String, Map<String, Object>> store, String object,
			String field, Object parentId) {
		return store.values().stream().filter(o -> object.equals(o.get("object")) && parentId.equals(o.get(field)))
				.collect(Collectors.toList());
	}

	/** A copy for the answer: without internal fields, with the lists it holds (a charge's refunds ...). */
	private static Map<String, Object> render(Map<String, Map<String, Object>> store, Map<String, Object> o) {
		Map<String, Object> out = new LinkedHashMap<>();
		o.forEach((k, v) -> {
			if (!k.startsWith("_"))
				out.put(k, v);
		});
		String[] child = CHILD_LISTS.get(o.get("object"));
		if (child != null) {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> ch : children(store, child[1], child[2], o.get("id")))
				data.add(0, render(store, ch));
			out.put(child[0], mapOf("object", "list", "data", data, "has_more", false, "total_count",
					(long) data.size(), "url", "/v1/" + child[1] + "s?" + child[2] + "=" + o.get("id")));
		}
		return out;
	}

	/** Replaces the id at a path such as {@code charges.data.balance_transaction} by its object. */
	private static void expand(Map<String, Map<String, Object>> store, Object node, String[] path, int i) {
		if (node instanceof List)
			for (Object element : (List<?>) node)
				expand(store, element, path, i);
		else if (node instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) node;
			Object value = map.get(path[i]);
			if (value instanceof String && store.containsKey(value))
				map.put(path[i], value = render(store, store.get(value)));
			if (i + 1 < path.length)
				expand(store, value, path, i + 1);
		}
	}

	// ---------------------------------------------------------------- parameters

	private static void allow(Map<String, Object> form, String keys) {
		Set<String> allowed = new HashSet<>(Arrays.asList(keys.split(" ")));
		for (String key : form.keySet())
			if (!allowed.contains(key))
				throw new Fail(400, "invalid_request_error", "parameter_unknown",
						"Received unknown parameter: " + key, key);
	}

	private static long amount(Map<String, Object> form, String key) {
		String value = string(form.get(key));
		if (value == null)
			throw new Fail(400, "invalid_request_error", "parameter_missing", "Missing required param: " + key + ".", key);
		try {
			long amount = Long.parseLong(value);
			if (amount < 1)
				throw new Fail(400, "invalid_request_error", "parameter_invalid_integer",
						"This value must be greater than or equal to 1.", key);
			return amount;
		} catch (NumberFormatException e) {
			throw new Fail(400, "invalid_request_error", "parameter_invalid_integer", "Invalid integer: " + value, key);
		}
	}

	private static String currency(Map<String, Object> form) {
		String currency = string(form.get("currency"));
		if (currency == null)
			throw new Fail(400, "invalid_request_error", "parameter_missing", "Missing required param: currency.",
					"currency");
		// Any three letters pass, so an unsupported code is accepted here, while Stripe refuses
		// currencies it does not support.
		if (!currency.matches("[A-Za-z]{3}"))
			throw new Fail(400, "invalid_request_error", "parameter_invalid_string",
					"Invalid currency: " + currency.toLowerCase(), "currency");
		return currency.toLowerCase();
	}

	private static Object oneOf(Map<String, Object> form, String key, String... values) {
		Object value = string(form.get(key));
		if (value != null && !Arrays.asList(values).contains(value))
			throw new Fail(400, "invalid_request_error", "parameter_invalid_string", "Invalid " + key + ": must be one of "
					+ String.join(", ", values), key);
		return value;
	}

	/**
	 * Reads form parameters as Stripe does: {@code a[b]=v} nests objects, {@code a[0]=v} and
	 * {@code a[]=v} make lists.
	 */
	static Map<String, Object> parseForm(String text) {
		Map<String, Object> root = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			List<String> names = new ArrayList<>(List.of(key.split("\\[", -1)));
			Map<String, Object> node = root;
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i).replace("]", "");
				if (name.isEmpty())
					name = String.valueOf(node.size());
				if (i == names.size() - 1)
					node.put(name, value);
				else {
					Object next = node.get(name);
					if (!(next instanceof Map))
						node.put(name, next = new LinkedHashMap<String, Object>());
					node = map(next);
				}
			}
		}
		return lists(root);
	}

	/** Turns the objects whose keys are all indexes into lists. */
	@SuppressWarnings("unchecked")
	private static <T> T lists(Object value) {
		if (!(value instanceof Map))
			return (T) value;
		Map<String, Object> map = (Map<String, Object>) value;
		map.replaceAll((k, v) -> lists(v));
		if (map.isEmpty() || !map.keySet().stream().allMatch(k -> k.matches("\\d+")))
			return (T) map;
		Map<Integer, Object> sorted = new TreeMap<>();
		map.forEach((k, v) -> sorted.put(Integer.valueOf(k), v));
		return (T) new ArrayList<>(sorted.values());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	private static List<?> list(Object value) {
		return value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value);
	}

	private static Object path(Map<String, Object> map, String... keys) {
		Object value = map;
		for (String key : keys)
			value = map(value).get(key);
		return value;
	}

	private static String string(Object value) {
		return value == null || "".equals(value) ? null : value.toString();
	}

	private static boolean isTrue(Object value) {
		return "true".equals(String.valueOf(value));
	}

	/** A map that, unlike Map.of, keeps its order and takes null values. */
	private static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
		return map;
	}

	private static String last4(String number) {
		return number.substring(Math.max(0, number.length() - 4));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String id(String prefix) {
		return prefix + "_" + random(24);
	}

	private static String random(int length) {
		return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, length);
	}
}
