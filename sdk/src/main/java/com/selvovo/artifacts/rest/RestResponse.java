package com.selvovo.artifacts.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The answer to a REST call: status, headers, the request it answers and, once processed, the payload.
 */
public class RestResponse<T> {

	private final int responseCode;
	private final String statusPhrase;
	/** Header names in lower case. */
	private final ListMultimap<String, String> headers;
	private final HttpMethod requestMethod;
	private final URI requestURI;
	@Nullable
	private final Object requestPayload;
	private final Class<T> expectedPayloadType;
	@Nullable
	private T payload;

	public RestResponse(int responseCode, String statusPhrase, ListMultimap<String, String> headers,
			HttpMethod requestMethod, URI requestURI, @Nullable Object requestPayload, Class<T> expectedPayloadType) {
		this.responseCode = responseCode;
		this.statusPhrase = statusPhrase;
		ImmutableListMultimap.Builder<String, String> lowerCaseHeaders = ImmutableListMultimap.builder();
		// Locale.ROOT keeps lower-casing independent of the default locale; a Turkish locale would
		// map "I" to a dotless i. Names that differ only in case merge under one key, with values
		// in arrival order.
		headers.entries().forEach(e -> lowerCaseHeaders.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue()));
		this.headers = lowerCaseHeaders.build();
		this.requestMethod = requestMethod;
		this.requestURI = requestURI;
		this.requestPayload = requestPayload;
		this.expectedPayloadType = expectedPayloadType;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getStatusPhrase() {
		return statusPhrase;
	}

	/**
	 * Whether the status is 2xx.
	 */
	public boolean isSuccess() {
		// 1xx and 3xx responses count as unsuccessful.
		return responseCode >= 200 && responseCode < 300;
	}

	/**
	 * The first value of the header (names are case-insensitive), or null.
	 */
	@Nullable
	public String getHeader(String name) {
		List<String> values = getHeaders(name);
		// With repeated headers only the first value is returned; getHeaders gives all of them.
		return values.isEmpty() ? null : values.get(0);
	}

	public String getHeaderChecked(String name) {
		// Throws NullPointerException with this message when the header is absent.
		return Preconditions.checkNotNull(getHeader(name), "The response has no %s header", name);
	}

	public List<String> getHeaders(String name) {
		// An absent header gives an empty list, never null.
		return ImmutableList.copyOf(headers.get(name.toLowerCase(Locale.ROOT)));
	}

	public HttpMethod getRequestMethod() {
		return requestMethod;
	}

	public URI getRequestURI() {
		return requestURI;
	}

	@Nullable
	public Object getRequestPayload() {
		return requestPayload;
	}

	public Class<T> getExpectedPayloadType() {
		return expectedPayloadType;
	}

	/**
	 * The processed payload; null for Void and for empty bodies.
	 */
	@SuppressWarnings("null")
	public T getPayload() {
		// Null until setPayload runs. The warning is suppressed because the field is nullable
		// while the return type is not.
		return payload;
	}

	void setPayload(@Nullable T payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return requestMethod + " " + requestURI + " -> " + responseCode + " " + statusPhrase;
	}
}
