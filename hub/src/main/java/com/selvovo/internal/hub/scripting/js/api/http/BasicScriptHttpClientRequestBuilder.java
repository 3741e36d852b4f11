/*
 * Collects a target URI, an optional proxy, headers and parameters from a script and turns them
 * into a GET ScriptHttpClientRequest. Each setter changes the builder and returns it for chaining,
 * and headers and parameters pile up, so repeated names keep every value in call order.
 * newScriptHttpClientRequest is the single point where a request is built, and the subclass reuses
 * it for its other methods. uri must have been called before any terminal method.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.hub.executor.CheckedExecutor;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class BasicScriptHttpClientRequestBuilder {
	/**
	 * getScheme returns the scheme as written and contains compares exactly, so the scheme must be
	 * lowercase "http" or "https".
	 */
	private static final List<String> SUPPORTED_SCHEMES = ImmutableList.of("http", "https");

	@Nullable
	private URI uri;

	private final Multimap<String, String> headers = ArrayListMultimap.create();

	private final ListMultimap<String, String> parameters = ArrayListMultimap.create();

	/**
	 * Empty until a proxy method is called; a later call replaces the earlier settings.
	 */
	private Optional<ProxySettings> proxySettings = Optional.empty();

	BasicScriptHttpClientRequestBuilder() {
	}

	public BasicScriptHttpClientRequestBuilder proxy(String hostName, int port) {
		// The proxy is stored as a URI holding only host and port; the request later reads them
		// back to build its proxy host.
		proxySettings = Optional.of(ProxySettings.create(toUri(hostName, port)));
		return this;
	}

	public BasicScriptHttpClientRequestBuilder proxy(String hostName, int port, String username,
			String password) {
		proxySettings = Optional.of(ProxySettings.create(toUri(hostName, port), username, password));
		return this;
	}

	public BasicScriptHttpClientRequestBuilder uri(String uri) {
		this.uri = parseUri(uri);
		return this;
	}

	public BasicScriptHttpClientRequestBuilder header(String name, String value) {
		headers.put(
				checkHeaderName(name),
				Preconditions.checkNotNull(value, "Must provide a header value"));
		return this;
	}

	public BasicScriptHttpClientRequestBuilder parameter(String name, String value) {
		parameters.put(
				checkParameterName(name),
				Preconditions.checkNotNull(value, "Must provide a parameter value"));
		return this;
	}

	/**
	 * The only terminal method here; without a prior uri call the null check in
	 * newScriptHttpClientRequest throws NullPointerException.
	 */
	public ScriptHttpClientRequest GET() {
		return newScriptHttpClientRequest(ScriptHttpClientRequest.Method.GET, Optional.empty());
	}

	protected ScriptHttpClientRequest newScriptHttpClientRequest(ScriptHttpClientRequest.Method method,
			Optional<String> payload) {
		// The live multimaps are passed, but the request constructor copies them into immutable
		// multimaps, so later builder calls do not change a built request.
		return new ScriptHttpClientRequest(
				Preconditions.checkNotNull(uri, "Must provide a uri"),
				proxySettings,
				parameters,
				headers,
				payload,
				method
				);
	}
	
	private URI parseUri(String uri) {
		URI uriParameter = URI.create(Preconditions.checkNotNull(uri, "Must provide a uri"));
		Preconditions.checkArgument(uriParameter.isAbsolute(), "uri must have a scheme");
		Preconditions.checkArgument(SUPPORTED_SCHEMES.contains(uriParameter.getScheme()),
				"uri scheme must be one of %s", SUPPORTED_SCHEMES);
		return uriParameter;
	}

	private String checkHeaderName(String name) {
		Preconditions.checkNotNull(name, "Must provide a header name");
		Preconditions.checkArgument(!name.isEmpty(), "header name must be non-empty");
		return name;
	}

	private String checkParameterName(String name) {
		Preconditions.checkNotNull(name, "Must provide a parameter name");
		Preconditions.checkArgument(!name.isEmpty(), "parameter name must be non-empty");
		return name;
	}

	@Nullable
	URI getUri() {
		return uri;
	}

	Multimap<String, String> getHeaders() {
		return headers;
	}

	ListMultimap<String, String> getParameters() {
		return parameters;
	}
	
	/**
	 * Builds a URI with only host and port, so ("proxy", 3128) gives "//proxy:3128"; a port of -1
	 * leaves it undefined.
	 */
	private URI toUri(String hostName, int port) {
		return CheckedExecutor.call(
				() -> new URI(null, null, hostName, port, null, null, null));	
	}

}
