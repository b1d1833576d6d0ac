package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Amazon EventBridge as the advice scheduler calls it through the AWS SDK (AWS JSON 1.1:
 * {@code POST /} with {@code X-Amz-Target: AWSEvents.<Operation>}): {@code PutRule} (a schedule rule,
 * created or updated; the schedule expression must be {@code rate(...)} or a six-field {@code cron(...)}
 * with {@code ?} in exactly one of day-of-month and day-of-week), {@code PutTargets}, {@code RemoveTargets},
 * {@code DisableRule} and {@code DeleteRule} (refused while the rule has targets; a missing rule is no
 * error), kept in memory per event bus. Errors are AWS-shaped: 400 {@code {"__type","message"}}.
 * It does not fire rules. {@code GET /rules} lists the rules it holds with their targets.
 * The SDK is pointed at it with {@code AWS_ENDPOINT_URL} (or {@code -Daws.endpointUrl}) and any credentials.
 *
 * <pre>
 * java -cp stubs/target/classes stubs.AwsStandIn [port]     (default 12113)
 * </pre>
 */
public class AwsStandIn {

	/** The account of the rules' ARNs. */
	private static final String ACCOUNT = "000000000000";
	private static final Pattern NAME = Pattern.compile("[\\.\\-_A-Za-z0-9]{1,64}");
	private static final Pattern REGION = Pattern.compile("Credential=[^/]+/[^/]+/([^/]+)/");

	/** A refused request: answered 400 with the AWS error type and message. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String type;

		Fail(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private final HttpServer server;
	/** Rules by event bus and name; each rule keeps its targets by id under "Targets". */
	private final Map<String, Map<String, Object>> rules = new ConcurrentHashMap<>();

	private AwsStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static AwsStandIn start(int port) throws IOException {
		return new AwsStandIn(port);
	}

	public static void main(String[] args) throws IOException {
		AwsStandIn aws = start(args.length > 0 ? Integer.parseInt(args[0]) : 12113);
		System.out.println("AWS (EventBridge) stand-in listening on " + aws.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The rules held, each with its targets, as {@code GET /rules} lists them. */
	public synchronized List<Map<String, Object>> rules() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> rule : rules.values()) {
			Map<String, Object> copy = new LinkedHashMap<>(rule);
			copy.put("Targets", new ArrayList<>(target(rule).values()));
			list.add(copy);
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/rules")) {
				send(exchange, 200, Map.of("Rules", rules()));
				return;
			}
			String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
			Map<String, Object> request = Json.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Matcher region = REGION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			Object answer;
			synchronized (this) {
				answer = switch (target) {
				case "AWSEvents.PutRule" -> putRule(request, region.find() ? region.group(1) : "us-east-1");
				case "AWSEvents.PutTargets" -> putTargets(request);
				case "AWSEvents.RemoveTargets" -> removeTargets(request);
				case "AWSEvents.DisableRule" -> disableRule(request);
				case "AWSEvents.DeleteRule" -> deleteRule(request);
				default -> throw new Fail("UnknownOperationException", "Unknown operation " + target);
				};
			}
			send(exchange, 200, answer);
		} catch (Fail fail) {
			send(exchange, 400, Map.of("__type", fail.type, "message", fail.getMessage()));
		} catch (RuntimeException e) {
			send(exchange, 400, Map.of("__type", "SerializationException", "message", String.valueOf(e.getMessage())));
		}
	}

	private Map<String, Object> putRule(Map<String, Object> request, String region) {
		String name = required(request, "Name");
		if (!NAME.matcher(name).matches())
			throw new Fail("ValidationException", "Rule name " + name + " is not valid.");
		String expression = (String) request.get("ScheduleExpression");
		if (expression == null || expression.isEmpty())
			throw new Fail("ValidationException", "Parameter(s) EventPattern or ScheduleExpression must be specified.");
		if (!validSchedule(expression))
			throw new Fail("ValidationException", "Parameter ScheduleExpression is not valid.");
		String bus = bus(request);
		String arn = "arn:aws:events:" + region + ":" + ACCOUNT + ":rule/" + ("default".equals(bus) ? "" : bus + "/") + name;
		Map<String, Object> rule = rules.computeIfAbsent(bus + "/" + name, key -> new LinkedHashMap<>());
		rule.put("Name", name);
		rule.put("Arn", arn);
		rule.put("EventBusName", bus);
		rule.put("ScheduleExpression", expression);
		rule.put("State", request.getOrDefault("State", "ENABLED"));
		rule.put("Description", request.get("Description"));
		target(rule);
		return Map.of("RuleArn", arn);
	}

	/** rate(N unit) or cron with six fields and ? in exactly one of day-of-month and day-of-week. */
	private static boolean validSchedule(String expression) {
		if (expression.matches("rate\\(\\d+ (minute|minutes|hour|hours|day|days)\\)"))
			return true;
		if (!expression.startsWith("cron(") || !expression.endsWith(")"))
			return false;
		String[] fields = expression.substring(5, expression.length() - 1).trim().split("\\s+");
		return fields.length == 6 && ("?".equals(fields[2]) != "?".equals(fields[4]));
	}

	private Map<String, Object> putTargets(Map<String, Object> request) {
		Map<String, Object> rule = rule(request, "Rule");
		for (Object item : list(request, "Targets")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> target = (Map<String, Object>) item;
			String id = required(target, "Id");
			required(target, "Arn");
			if (target.get("Input") != null) {
				try {
					Json.parse((String) target.get("Input"));
				} catch (RuntimeException e) {
					throw new Fail("ValidationException", "Input of target " + id + " is not valid JSON: " + e.getMessage());
				}
			}
			target(rule).put(id, target);
		}
		return Map.of("FailedEntryCount", 0, "FailedEntries", List.of());
	}

	private Map<String, Object> removeTargets(Map<String, Object> request) {
		Map<String, Object> rule = rule(request, "Rule");
		for (Object id : list(request, "Ids"))
			target(rule).remove(id);
		return Map.of("FailedEntryCount", 0, "FailedEntries", List.of());
	}

	private Map<String, Object> disableRule(Map<String, Object> request) {
		rule(request, "Name").put("State", "DISABLED");
		return Map.of();
	}

	private Map<String, Object> deleteRule(Map<String, Object> request) {
		Map<String, Object> rule = rules.get(bus(request) + "/" + required(request, "Name"));
		if (rule != null && !target(rule).isEmpty())
			throw new Fail("ValidationException", "Rule can't be deleted since it has targets.");
		if (rule != null)
			rules.remove(bus(request) + "/" + rule.get("Name"));
		return Map.of();
	}

	private Map<String, Object> rule(Map<String, Object> request, String nameKey) {
		String name = required(request, nameKey);
		Map<String, Object> rule = rules.get(bus(request) + "/" + name);
		if (rule == null)
			throw new Fail("ResourceNotFoundException", "Rule " + name + " does not exist on EventBus " + bus(request) + ".");
		return rule;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> target(Map<String, Object> rule) {
		return (Map<String, Object>) rule.computeIfAbsent("Targets", key -> new LinkedHashMap<>());
	}

	private static String bus(Map<String, Object> request) {
		Object bus = request.get("EventBusName");
		return bus == null ? "default" : (String) bus;
	}

	private static String required(Map<String, Object> request, String key) {
		Object value = request.get(key);
		if (!(value instanceof String) || ((String) value).isEmpty())
			throw new Fail("ValidationException", "1 validation error detected: Value null at '" + key
					+ "' failed to satisfy constraint: Member must not be null");
		return (String) value;
	}

	private static List<?> list(Map<String, Object> request, String key) {
		Object value = request.get(key);
		if (!(value instanceof List) || ((List<?>) value).isEmpty())
			throw new Fail("ValidationException", "1 validation error detected: Value null at '" + key
					+ "' failed to satisfy constraint: Member must not be null");
		return (List<?>) value;
	}

	private static void send(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
		exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
