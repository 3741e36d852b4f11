package com.selvovo.artifacts.rest;

import com.selvovo.artifacts.io.ContentSink;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A REST call being prepared: method, URI, headers, cookies and body. Created by the {@link RestClient}'s
 * {@code createXxx} methods, run with {@link #execute} or {@link #executeStreamInto}.
 */
public class RestRequest {

	private final RestClient client;
	private final HttpMethod method;
	private URI uri;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final List<HttpCookie> cookies = new ArrayList<>();
	@Nullable
	private HttpEntity entity;

	RestRequest(RestClient client, HttpMethod method, URI uri) {
		this.client = client;
		this.method = method;
		this.uri = uri;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	/**
	 * Sets a header, replacing any earlier value of the same name (names are case-insensitive).
	 */
	public RestRequest httpHeader(String name, String value) {
		// Existing names are dropped case-insensitively first, so setting "content-type" after
		// "Content-Type" replaces it. The new entry goes last in the insertion order.
		headers.keySet().removeIf(n -> n.equalsIgnoreCase(name));
		headers.put(name, value);
		return this;
	}

	@Nullable
	String getHttpHeader(String name) {
		// Keys keep the caller's casing, so this scans instead of using get. httpHeader keeps at
		// most one match.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getKey().equalsIgnoreCase(name)) {
				return header.getValue();
			}
		}
		return null;
	}

	/**
	 * This is the live map. Entries put through it skip the case-insensitive replacement done by
	 * httpHeader.
	 */
	Map<String, String> getHttpHeaders() {
		return headers;
	}

	/**
	 * Sends the cookie with this request (in addition to those the client keeps).
	 */
	public void addCookie(HttpCookie cookie) {
		// Cookie names compare case-sensitively, unlike headers. A cookie of the same name is
		// replaced, so there is one per name and the last one wins.
		cookies.removeIf(c -> c.getName().equals(cookie.getName()));
		cookies.add(cookie);
	}

	List<HttpCookie> getCookies() {
		return cookies;
	}

	public Set<String> getCookieNames() {
		// The set does not keep the cookies' order.
		return cookies.stream().map(HttpCookie::getName).collect(Collectors.toSet());
	}

	@Nullable
	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(@Nullable HttpEntity entity) {
		this.entity = entity;
	}

	/**
	 * Sends the request without a payload; unsuccessful responses throw the response processor's exception.
	 */
	public <T> RestResponse<T> execute(Class<T> payloadType) {
		return client.execute(this, payloadType, null);
	}

	/**
	 * Sends the request with the payload, which the request processor turns into the body.
	 */
	public <T> RestResponse<T> execute(Class<T> payloadType, @Nullable Object payload) {
		return client.execute(this, payloadType, payload);
	}

	/**
	 * Sends the request and hands the body to the response processor, which by default copies the body of a
	 * successful response into the sink.
	 */
	public void executeStreamInto(ContentSink sink) {
		client.executeStreamInto(this, sink);
	}

	@Override
	public String toString() {
		return method + " " + uri;
	}
}
