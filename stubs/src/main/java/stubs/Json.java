/*
 * Reads and writes JSON with one cursor, pos, over the text. parse reads a single value
 * recursively through value and string, then accepts only trailing whitespace. Objects keep key
 * order in LinkedHashMap, arrays become ArrayList, and numbers become Long when integral and
 * Double otherwise.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer for the stand-ins: objects become LinkedHashMap, arrays ArrayList,
 * numbers Long or Double, and back.
 */
public final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	public static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipSpace();
		if (json.pos != text.length())
			throw new IllegalArgumentException("unexpected text at " + json.pos);
		return value;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		return (Map<String, Object>) parse(text);
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (out.charAt(out.length() - 1) != '{')
					out.append(',');
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Iterable) {
			out.append('[');
			for (Object item : (Iterable<?>) value) {
				if (out.charAt(out.length() - 1) != '[')
					out.append(',');
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		}
	}

	private Object value() {
		skipSpace();
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			pos++;
			skipSpace();
			if (text.charAt(pos) == '}') {
				pos++;
				return map;
			}
			do {
				skipSpace();
				String key = string();
				skipSpace();
				expect(':');
				map.put(key, value());
				skipSpace();
			} while (text.charAt(pos++) == ',');
			if (text.charAt(pos - 1) != '}')
				throw new IllegalArgumentException("expected } at " + (pos - 1));
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			pos++;
			skipSpace();
			if (text.charAt(pos) == ']') {
				pos++;
				return list;
			}
			do {
				list.add(value());
				skipSpace();
			} while (text.charAt(pos++) == ',');
			if (text.charAt(pos - 1) != ']')
				throw new IllegalArgumentException("expected ] at " + (pos - 1));
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" })
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		if (number.isEmpty())
			throw new IllegalArgumentException("unexpected character at " + start);
		// Any run of these characters counts as a number, unlike strict JSON. Text such as 1-2
		// therefore gets past the loop and fails in Double.valueOf with NumberFormatException.
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		char c;
		while ((c = text.charAt(pos++)) != '"') {
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
				case 'n': out.append('\n'); break;
				case 't': out.append('\t'); break;
				case 'r': out.append('\r'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
				default: out.append(c);
				}
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private void expect(char c) {
		if (text.charAt(pos++) != c)
			throw new IllegalArgumentException("expected " + c + " at " + (pos - 1));
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}
}
