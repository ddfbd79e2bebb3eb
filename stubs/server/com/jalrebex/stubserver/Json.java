package com.jalrebex.stubserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes the replies: objects are maps, arrays are collections, every scalar goes out as a JSON string. */
final class Json {

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The given keys of a record; a key the record lacks goes out as "". */
	static Map<String, Object> pick(Map<String, String> rec, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys)
			m.put(k, rec == null || rec.get(k) == null ? "" : rec.get(k));
		return m;
	}

	static String str(Object x) {
		StringBuilder b = new StringBuilder();
		write(b, x);
		return b.toString();
	}

	private static void write(StringBuilder b, Object x) {
		if (x instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) x).entrySet()) {
				if (b.charAt(b.length() - 1) != '{')
					b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (x instanceof Collection) {
			b.append('[');
			for (Object o : (Collection<?>) x) {
				if (b.charAt(b.length() - 1) != '[')
					b.append(',');
				write(b, o);
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : String.valueOf(x == null ? "" : x).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}
}
