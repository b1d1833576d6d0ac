package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AWS Lambda host: turns a request given as arguments into an
 * API Gateway proxy event, hands it to a handler's
 * {@code handleRequest(InputStream, OutputStream, Context)} with a mock context
 * and prints the response event.
 *
 * <pre>
 * java -cp service.jar -Dloader.path=stubs/target/classes -Dloader.main=stubs.LambdaHost \
 *      org.springframework.boot.loader.PropertiesLauncher HANDLER_CLASS METHOD PATH [Header:value ...] [BODY]
 * </pre>
 * or with a ready event (e.g. the input of an EventBridge rule) read from a file: {@code HANDLER_CLASS EVENT_FILE}.
 */
public class LambdaHost {

	public static void main(String[] args) throws Exception {
		if (args.length == 2) {
			System.out.println(invoke(Class.forName(args[0]), java.nio.file.Files.readString(java.nio.file.Path.of(args[1]))));
			System.exit(0);
		}
		if (args.length < 3) {
			System.err.println("usage: LambdaHost HANDLER_CLASS METHOD PATH[?query] [Name:value ...] [BODY] | HANDLER_CLASS EVENT_FILE");
			System.exit(2);
		}
		Map<String, String> headers = new LinkedHashMap<>();
		String body = null;
		for (int i = 3; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			if (i == args.length - 1 && (colon <= 0 || args[i].startsWith("{") || args[i].startsWith("[")))
				body = args[i];
			else
				headers.put(args[i].substring(0, colon).trim(), args[i].substring(colon + 1).trim());
		}
		System.out.println(invoke(Class.forName(args[0]), args[1], args[2], headers, body));
		System.exit(0);
	}

	/** Builds the proxy event, calls the handler and returns the response event as JSON. */
	public static String invoke(Class<?> handlerClass, String httpMethod, String pathAndQuery,
			Map<String, String> headers, String body) throws Exception {
		return invoke(handlerClass, event(httpMethod, pathAndQuery, headers, body));
	}

	/** Calls the handler with a ready API Gateway proxy event and returns the response event as JSON. */
	public static String invoke(Class<?> handlerClass, String event) throws Exception {
		Object handler = handlerClass.getDeclaredConstructor().newInstance();
		Method handle = null;
		for (Method m : handlerClass.getMethods())
			if (m.getName().equals("handleRequest") && m.getParameterCount() == 3)
				handle = m;
		Class<?> contextType = handle.getParameterTypes()[2];
		Object context = Proxy.newProxyInstance(contextType.getClassLoader(), new Class<?>[] { contextType },
				(proxy, method, methodArgs) -> contextValue(method));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handle.invoke(handler, new ByteArrayInputStream(event.getBytes(StandardCharsets.UTF_8)), out, context);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** What the mock Lambda context answers. */
	private static Object contextValue(Method method) {
		switch (method.getName()) {
		case "getAwsRequestId":
			return java.util.UUID.randomUUID().toString();
		case "getFunctionName":
			return "local";
		case "getRemainingTimeInMillis":
			return 300000;
		case "getMemoryLimitInMB":
			return 1024;
		case "getLogger":
			Class<?> loggerType = method.getReturnType();
			return Proxy.newProxyInstance(loggerType.getClassLoader(), new Class<?>[] { loggerType },
					(proxy, m, a) -> {
						if (a != null && a.length > 0)
							System.err.println(a[0] instanceof byte[] ? new String((byte[]) a[0]) : a[0]);
						return null;
					});
		case "toString":
			return "LambdaHost context";
		case "hashCode":
			return 0;
		case "equals":
			return false;
		default:
			return null;
		}
	}

	/** An API Gateway (REST API) proxy event. */
	static String event(String httpMethod, String pathAndQuery, Map<String, String> headers, String body) {
		String path = pathAndQuery;
		Map<String, String> query = new LinkedHashMap<>();
		int q = pathAndQuery.indexOf('?');
		if (q >= 0) {
			path = pathAndQuery.substring(0, q);
			for (String pair : pathAndQuery.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		Map<String, String> allHeaders = new LinkedHashMap<>(headers);
		if (body != null)
			allHeaders.putIfAbsent("Content-Type", "application/json");
		Map<String, Object> event = new LinkedHashMap<>();
		event.put("resource", "/{proxy+}");
		event.put("path", path);
		event.put("httpMethod", httpMethod.toUpperCase());
		event.put("headers", allHeaders);
		event.put("multiValueHeaders", multiValue(allHeaders));
		event.put("queryStringParameters", query.isEmpty() ? null : query);
		event.put("multiValueQueryStringParameters", query.isEmpty() ? null : multiValue(query));
		event.put("requestContext", Map.of("stage", "local", "path", path, "httpMethod", httpMethod.toUpperCase(),
				"requestId", java.util.UUID.randomUUID().toString(), "identity", Map.of("sourceIp", "127.0.0.1")));
		event.put("body", body);
		event.put("isBase64Encoded", false);
		return Json.write(event);
	}

	private static Map<String, List<String>> multiValue(Map<String, String> map) {
		Map<String, List<String>> multiValue = new LinkedHashMap<>();
		map.forEach((name, value) -> multiValue.put(name, List.of(value)));
		return multiValue;
	}
}
