package cl.recorrido.booking.service;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies the API sets during a session and sends them back with later calls.
 */
public class CookieManager {

	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * Reads the Set-Cookie headers of a response. A cookie set empty or already expired (Max-Age
	 * of 0) is forgotten.
	 */
	public synchronized void storeCookies(HttpURLConnection connection) {
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String setCookie : header.getValue()) {
				String[] parts = setCookie.split(";");
				int eq = parts[0].indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String name = parts[0].substring(0, eq).trim();
				String value = parts[0].substring(eq + 1).trim();
				boolean expired = value.isEmpty();
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].trim().toLowerCase().replace(" ", "").equals("max-age=0")) {
						expired = true;
					}
				}
				if (expired) {
					cookies.remove(name);
				} else {
					cookies.put(name, value);
				}
			}
		}
	}

	/**
	 * Adds the kept cookies to a request as its Cookie header.
	 */
	public synchronized void setCookies(HttpURLConnection connection) {
		if (cookies.isEmpty()) {
			return;
		}
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		connection.setRequestProperty("Cookie", header.toString());
	}
}
