/*
 * Immutable result of one call, holding the status code, the body read as text and every response
 * header.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.Map;

public class ScriptHttpClientResponse {

	private final int statusCode;

	private final String content;

	private final ListMultimap<String, String> headers;

	public ScriptHttpClientResponse(int statusCode, ImmutableListMultimap<String, String> headers, String content) {
		this.statusCode = statusCode;
		this.headers = Preconditions.checkNotNull(headers);
		// Never null; a body that was not read as text arrives as "".
		this.content = Preconditions.checkNotNull(content);
	}

	public int statusCode() {
		return statusCode;
	}

	public String content() {
		return content;
	}

	/**
	 * Groups repeated headers under one key, e.g. two Set-Cookie headers give one key with a
	 * two-element list; names match exactly as received.
	 */
	public Map<String, List<String>> headers() {
		return Multimaps.asMap(headers);
	}
}
