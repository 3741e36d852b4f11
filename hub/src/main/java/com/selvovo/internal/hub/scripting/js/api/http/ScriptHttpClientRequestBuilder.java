/*
 * Licensed builder that adds a payload and the POST, PUT, DELETE and HEAD terminal methods. Its
 * setter overrides only narrow the return type, so a chain such as
 * uri(...).header(...).payload(...) keeps access to these extra methods.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.Preconditions;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptHttpClientRequestBuilder extends BasicScriptHttpClientRequestBuilder {

	@Nullable
	private String payload;

	@Nullable
	String getPayload() {
		return payload;
	}

	public ScriptHttpClientRequest POST() {
		return newScriptHttpClientRequest(ScriptHttpClientRequest.Method.POST, Optional.ofNullable(payload));

	}

	public ScriptHttpClientRequest PUT() {
		return newScriptHttpClientRequest(ScriptHttpClientRequest.Method.PUT, Optional.ofNullable(payload));
	}

	/**
	 * DELETE and HEAD are marked as not carrying a body, so a set payload is not sent and
	 * parameters go into the query string.
	 */
	public ScriptHttpClientRequest DELETE() {
		return newScriptHttpClientRequest(ScriptHttpClientRequest.Method.DELETE, Optional.ofNullable(payload));
	}

	public ScriptHttpClientRequest HEAD() {
		return newScriptHttpClientRequest(ScriptHttpClientRequest.Method.HEAD, Optional.ofNullable(payload));
	}

	public ScriptHttpClientRequestBuilder payload(String payload) {
		// Null is rejected; a later call replaces the earlier payload.
		this.payload = Preconditions.checkNotNull(payload, "Must provide a payload");
		return this;
	}

	@Override
	public ScriptHttpClientRequestBuilder proxy(String hostName, int port) {
		// Returning this as the subclass type keeps payload and the extra methods reachable in a
		// script's chain.
		super.proxy(hostName, port);
		return this;
	}

	@Override
	public ScriptHttpClientRequestBuilder proxy(String hostName, int port, String username,
			String password) {

		super.proxy(hostName, port, username, password);
		return this;
	}

	@Override
	public ScriptHttpClientRequestBuilder uri(String uri) {
		super.uri(uri);
		return this;
	}

	@Override
	public ScriptHttpClientRequestBuilder header(String name, String value) {
		super.header(name, value);
		return this;
	}

	@Override
	public ScriptHttpClientRequestBuilder parameter(String name, String value) {
		super.parameter(name, value);
		return this;
	}

}
