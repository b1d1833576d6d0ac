package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SAP Digital Payments core and its XSUAA sign-in server, as far as the adapter
 * calls them:
 * <ul>
 * <li>{@code POST /oauth/token?grant_type=client_credentials[&authorities={"az_attr":{...}}]} with
 * HTTP Basic client credentials: answers an RS256 JWT carrying the configured {@code authorities}
 * and the requested {@code az_attr};</li>
 * <li>{@code GET /token_keys}: the JWKS of its two signing keys (the first and the next);</li>
 * <li>{@code POST /dpa/token} with {@code {"tenantId":...,"pspCode":...}}: the token the core calls the
 * adapter's API gateway with, an RS256 JWT with the configured {@code authorities} and that {@code az_attr},
 * valid for {@code ?expiresIn=} seconds (default 43199; a negative value gives an expired token), signed
 * with the next key of the JWKS when asked with {@code ?key=next} (for signing key rotations).</li>
 * </ul>
 * Client credentials and authorities come from the environment ({@code CORE_CLIENT_ID},
 * {@code CORE_CLIENT_SECRET}, {@code CORE_AUTHORITIES}, comma separated) or from {@link #start}.
 * Run: {@code java -cp stubs/target/classes stubs.CoreStandIn [port]} (default 12112).
 * <p>
 * Advices of the post advice service: {@code POST /core/v2/postAdvice} with a bearer token signed by
 * one of this stand-in's keys and not expired (else 401 {@code {"message"}}) keeps the advice and answers
 * {@code {"DigitalPaymentTransaction":{"DigitalPaytTransResult":"01","DigitalPaymentTransaction":id,
 * "DigitalPaymentDateTime":...}}}; an advice without transactions is refused (400, result "02" with a
 * {@code CoreToAdapterException}). {@code GET /core/v2/postAdvice} lists what was received.
 * <p>
 * Cards of the card service: {@code POST /core/v1/storePaymentCard} with such a bearer token keeps the card
 * (the body) and answers 200 {@code {}}; {@code GET /core/v1/storePaymentCard} lists the cards kept.
 */
public class CoreStandIn {

	private final HttpServer server;
	private final String clientId;
	private final String clientSecret;
	private final List<String> authorities;
	private final KeyPair keyPair;
	private final String kid = "core-" + UUID.randomUUID().toString().substring(0, 8);
	/** The key the core rotates to: published beside the first, signs tokens asked for with ?key=next. */
	private final KeyPair nextKeyPair;
	private final String nextKid = kid + "-next";

	private CoreStandIn(int port, String clientId, String clientSecret, List<String> authorities) throws Exception {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.authorities = authorities;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		nextKeyPair = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CoreStandIn start(int port, String clientId, String clientSecret, List<String> authorities)
			throws Exception {
		return new CoreStandIn(port, clientId, clientSecret, authorities);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12112;
		String authorities = System.getenv().getOrDefault("CORE_AUTHORITIES", "EU_PRODUCTION_SVC");
		CoreStandIn core = start(port, System.getenv("CORE_CLIENT_ID"), System.getenv("CORE_CLIENT_SECRET"),
				Arrays.asList(authorities.split(",")));
		System.out.println("SAP DPA core stand-in listening on " + core.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An RS256 JWT signed with this stand-in's key. */
	public String token(Map<String, Object> azAttr, long expiresInSeconds) throws Exception {
		return token(azAttr, expiresInSeconds, false);
	}

	/** An RS256 JWT signed with this stand-in's first or next key. */
	public String token(Map<String, Object> azAttr, long expiresInSeconds, boolean nextKey) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> header = new LinkedHashMap<>();
		header.put("alg", "RS256");
		header.put("typ", "JWT");
		header.put("kid", nextKey ? nextKid : kid);
		header.put("jku", url() + "/token_keys");
		Map<String, Object> claims = new LinkedHashMap<>();
		claims.put("jti", UUID.randomUUID().toString());
		claims.put("iss", url() + "/oauth/token");
		claims.put("sub", clientId);
		claims.put("client_id", clientId);
		claims.put("cid", clientId);
		claims.put("grant_type", "client_credentials");
		claims.put("authorities", authorities);
		claims.put("scope", authorities);
		if (azAttr != null)
			claims.put("az_attr", azAttr);
		claims.put("iat", now);
		claims.put("exp", now + expiresInSeconds);
		String signingInput = base64Url(Json.write(header).getBytes(StandardCharsets.UTF_8)) + "."
				+ base64Url(Json.write(claims).getBytes(StandardCharsets.UTF_8));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign((nextKey ? nextKeyPair : keyPair).getPrivate());
		signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
		return signingInput + "." + base64Url(signature.sign());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (method.equals("POST") && path.equals("/oauth/token"))
				oauthToken(exchange);
			else if (method.equals("POST") && path.equals("/dpa/token")) {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				send(exchange, 200, Map.of("access_token", token(Json.parseObject(
						new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
						Long.parseLong(query.getOrDefault("expiresIn", "43199")), "next".equals(query.get("key"))),
						"token_type", "bearer"));
			} else if (method.equals("GET") && path.equals("/token_keys"))
				send(exchange, 200, Map.of("keys", List.of(jwk(keyPair, kid), jwk(nextKeyPair, nextKid))));
			else if (path.equals("/core/v2/postAdvice"))
				postAdvice(exchange, method);
			else if (path.equals("/core/v1/storePaymentCard"))
				storePaymentCard(exchange, method);
			else
				send(exchange, 404, Map.of("error", "not_found", "error_description", method + " " + path));
		} catch (Exception e) {
			send(exchange, 500, Map.of("error", "server_error", "error_description", String.valueOf(e)));
		}
	}

	private void oauthToken(HttpExchange exchange) throws Exception {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(body));
		String basic = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder()
				.encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		if (clientId == null || !expected.equals(basic)) {
			send(exchange, 401, Map.of("error", "unauthorized", "error_description", "Bad credentials"));
			return;
		}
		if (!"client_credentials".equals(params.get("grant_type"))) {
			send(exchange, 400, Map.of("error", "unsupported_grant_type", "error_description",
					"Unsupported grant type: " + params.get("grant_type")));
			return;
		}
		Object azAttr = null;
		if (params.containsKey("authorities"))
			azAttr = Json.parseObject(params.get("authorities")).get("az_attr");
		@SuppressWarnings("unchecked")
		String token = token((Map<String, Object>) azAttr, 43199);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("access_token", token);
		answer.put("token_type", "bearer");
		answer.put("expires_in", 43199);
		answer.put("scope", String.join(" ", authorities));
		answer.put("jti", UUID.randomUUID().toString());
		send(exchange, 200, answer);
	}

	// ---------------------------------------------------------------- payment cards (card service)

	private final List<Object> paymentCards = new CopyOnWriteArrayList<>();

	private void storePaymentCard(HttpExchange exchange, String method) throws IOException {
		if (method.equals("GET"))
			send(exchange, 200, paymentCards);
		else if (claims(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))) == null)
			send(exchange, 401, Map.of("message", "The bearer token is missing, invalid or expired"));
		else {
			paymentCards.add(Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			send(exchange, 200, Map.of());
		}
	}

	// ---------------------------------------------------------------- advices (post advice service)

	/** The advices received, each with the token's az_attr and the answer. */
	private final List<Map<String, Object>> advices = new CopyOnWriteArrayList<>();

	public List<Map<String, Object>> advices() {
		return advices;
	}

	private void postAdvice(HttpExchange exchange, String method) throws IOException {
		if (method.equals("GET")) {
			send(exchange, 200, Map.of("advices", advices));
			return;
		}
		Map<String, Object> advice = Json.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, Object> claims = claims(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		if (claims == null) {
			send(exchange, 401, Map.of("message", "The bearer token is missing, invalid or expired"));
			return;
		}
		Object transactions = advice.get("AdviceTransactions");
		boolean empty = !(transactions instanceof List) || ((List<?>) transactions).isEmpty();
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("DigitalPaytTransResult", empty ? "02" : "01");
		if (empty)
			result.put("CoreToAdapterException", Map.of("message", "The advice holds no transactions"));
		else {
			result.put("DigitalPaymentTransaction", UUID.randomUUID().toString());
			result.put("DigitalPaymentDateTime", Instant.now().toString());
		}
		Map<String, Object> answer = Map.of("DigitalPaymentTransaction", result);
		Map<String, Object> received = new LinkedHashMap<>();
		received.put("az_attr", claims.get("az_attr"));
		received.put("advice", advice);
		received.put("answer", answer);
		advices.add(received);
		send(exchange, empty ? 400 : 200, answer);
	}

	/** The claims of an RS256 bearer token signed with one of this stand-in's keys and not expired, else null. */
	private Map<String, Object> claims(String authorization) {
		try {
			String[] parts = authorization.substring("Bearer ".length()).split("\\.");
			Map<String, Object> header = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
			Map<String, Object> claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify((nextKid.equals(header.get("kid")) ? nextKeyPair : keyPair).getPublic());
			signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			boolean valid = "RS256".equals(header.get("alg")) && signature.verify(Base64.getUrlDecoder().decode(parts[2]))
					&& ((Number) claims.get("exp")).longValue() > System.currentTimeMillis() / 1000;
			return valid ? claims : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, Object> jwk(KeyPair keyPair, String kid) {
		RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
		Map<String, Object> jwk = new LinkedHashMap<>();
		jwk.put("kty", "RSA");
		jwk.put("use", "sig");
		jwk.put("alg", "RS256");
		jwk.put("kid", kid);
		jwk.put("n", base64Url(unsigned(key.getModulus())));
		jwk.put("e", base64Url(unsigned(key.getPublicExponent())));
		return jwk;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> params = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty())
			return params;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	private static String base64Url(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
