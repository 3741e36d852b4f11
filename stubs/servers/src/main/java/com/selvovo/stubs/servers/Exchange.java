package com.selvovo.stubs.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Stand-in servers of the outside tools: one request to a stand-in and its answer, over the JDK's HTTP server.
 */
public final class Exchange {

	/**
	 * One part of a multipart/form-data body.
	 */
	public static final class Part {
		public final String name;
		public final String fileName;
		public final String contentType;
		public final byte[] content;

		Part(String name, String fileName, String contentType, byte[] content) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.content = content;
		}

		public String text() {
			return new String(content, StandardCharsets.UTF_8);
		}
	}

	private final HttpExchange exchange;
	final Map<String, String> pathVariables = new HashMap<>();
	private Map<String, List<String>> query;
	private byte[] body;
	private boolean answered;

	Exchange(HttpExchange exchange) {
		this.exchange = exchange;
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/**
	 * The decoded path of the request, without the query.
	 */
	public String path() {
		return exchange.getRequestURI().getPath();
	}

	/**
	 * The value of a {@code {name}} of the route's pattern.
	 */
	public String pathVariable(String name) {
		return pathVariables.get(name);
	}

	/**
	 * The first value of the query parameter, or null.
	 */
	public String query(String name) {
		List<String> values = queries().get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The query parameters, decoded, in their order.
	 */
	public Map<String, List<String>> queries() {
		if (query == null) {
			query = parseForm(exchange.getRequestURI().getRawQuery());
		}
		return query;
	}

	/**
	 * The parameters of an application/x-www-form-urlencoded body.
	 */
	public Map<String, List<String>> form() {
		return parseForm(text());
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * The user and password of a basic Authorization header, or null.
	 */
	public String[] basicCredentials() {
		String authorization = header("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8);
		int colon = decoded.indexOf(':');
		return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
	}

	/**
	 * Whether the request carries a basic Authorization header of the user and password.
	 */
	public boolean hasBasic(String user, String password) {
		String[] credentials = basicCredentials();
		return credentials != null && credentials[0].equals(user) && credentials[1].equals(password);
	}

	/**
	 * The token of a bearer Authorization header, or null.
	 */
	public String bearer() {
		String authorization = header("Authorization");
		return authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
				? authorization.substring(7).trim()
				: null;
	}

	/**
	 * The value of a cookie of the request, or null.
	 */
	public String cookie(String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String cookie : header.split(";")) {
				int equals = cookie.indexOf('=');
				if (equals > 0 && cookie.substring(0, equals).trim().equals(name)) {
					return cookie.substring(equals + 1).trim();
				}
			}
		}
		return null;
	}

	public byte[] body() {
		if (body == null) {
			try {
				body = exchange.getRequestBody().readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return body;
	}

	public String text() {
		return new String(body(), StandardCharsets.UTF_8);
	}

	public JsonElement json() {
		return JsonParser.parseString(text());
	}

	public JsonObject jsonObject() {
		return json().getAsJsonObject();
	}

	/**
	 * The body as an XML document, namespace aware.
	 */
	public Document xml() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body()));
	}

	/**
	 * The parts of a multipart/form-data body.
	 */
	public List<Part> multipart() {
		String contentType = header("Content-Type");
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			throw new IllegalArgumentException("Not a multipart body: " + contentType);
		}
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 keeps every byte as one character, so the parts' bytes come back unchanged.
		String content = new String(body(), StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		for (String chunk : content.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = chunk.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			String name = null;
			String fileName = null;
			String partType = null;
			for (String line : chunk.substring(0, headersEnd).split("\r\n")) {
				if (line.regionMatches(true, 0, "Content-Disposition:", 0, 20)) {
					name = parameter(line, "name");
					fileName = parameter(line, "filename");
				} else if (line.regionMatches(true, 0, "Content-Type:", 0, 13)) {
					partType = line.substring(13).trim();
				}
			}
			String data = chunk.substring(headersEnd + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			parts.add(new Part(name, fileName, partType, data.getBytes(StandardCharsets.ISO_8859_1)));
		}
		return parts;
	}

	public Exchange responseHeader(String name, String value) {
		exchange.getResponseHeaders().add(name, value);
		return this;
	}

	public void respond(int status, String contentType, byte[] content) throws IOException {
		answered = true;
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean empty = content == null || content.length == 0 || "HEAD".equals(method());
		exchange.sendResponseHeaders(status, empty ? -1 : content.length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		}
	}

	/**
	 * Answers a JSON element, or an object that Gson writes.
	 */
	public void json(int status, Object value) throws IOException {
		String json = value instanceof JsonElement ? StandIn.GSON.toJson((JsonElement) value) : StandIn.GSON.toJson(value);
		respond(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String text) throws IOException {
		respond(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public void xml(int status, String xml) throws IOException {
		respond(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	public void empty(int status) throws IOException {
		respond(status, null, null);
	}

	boolean answered() {
		return answered;
	}

	private static String parameter(String header, String name) {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"")
				.matcher(header);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static Map<String, List<String>> parseForm(String raw) {
		Map<String, List<String>> parameters = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return parameters;
		}
		for (String pair : raw.split("&")) {
			int equals = pair.indexOf('=');
			String name = decode(equals < 0 ? pair : pair.substring(0, equals));
			String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
			parameters.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
		}
		return parameters;
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
