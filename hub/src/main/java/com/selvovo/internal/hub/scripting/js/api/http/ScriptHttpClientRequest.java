/*
 * Holds one fixed HTTP call and runs it in response(). That builds an Apache client with
 * one-minute timeouts and any proxy, makes the method's request with headers and either a query
 * string or a form body, executes it, and wraps the status, headers and text body in a
 * ScriptHttpClientResponse. Each response() call opens and closes its own client, so a request can
 * be run more than once.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.types.ProxySettings;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class ScriptHttpClientRequest {

	/**
	 * One minute is 60000 ms; cast to int because RequestConfig takes int timeouts.
	 */
	private static final int CONNECT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(1);

	private static final int READ_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(1);

	private final URI uri;

	private final Optional<ProxySettings> proxySettings;

	private final Multimap<String, String> headers;

	private final Multimap<String, String> parameters;

	private final Method method;

	private final Optional<String> payload;

	/**
	 * The payload flag decides whether parameters travel in the body or in the query string.
	 */
	enum Method {
		GET(false), POST(true), PUT(true), DELETE(false), HEAD(false);

		private final boolean payloadSupport;

		Method(boolean payloadSupport) {
			this.payloadSupport = payloadSupport;
		}

		boolean supportsPayload() {
			return payloadSupport;
		}
	}

	ScriptHttpClientRequest(URI uri, Optional<ProxySettings> proxySettings, ListMultimap<String, String> parameters,
			Multimap<String, String> headers, Optional<String> payload, Method method) {

		this.uri = Preconditions.checkNotNull(uri);
		this.proxySettings = Preconditions.checkNotNull(proxySettings);
		// Copies, so later changes to the builder's multimaps cannot reach this request.
		this.headers = ImmutableMultimap.copyOf(headers);
		this.parameters = ImmutableMultimap.copyOf(parameters);
		this.payload = Preconditions.checkNotNull(payload);
		this.method = Preconditions.checkNotNull(method);
	}

	public ScriptHttpClientResponse response() {
		// Decided first, because whether parameters join the URI depends on method and payload.
		final URI uri = uri();

		// Try-with-resources closes the response and then the client, even on failure; the body
		// must be read inside because closing the response ends its stream.
		try (final CloseableHttpClient client = createClient();
				final CloseableHttpResponse response = client.execute(createRequest(uri))) {
			return new ScriptHttpClientResponse(
					response.getStatusLine().getStatusCode(),
					getResponseHeaders(response),
					readContent(response));
		} catch (IOException e) {
			// Connection, execution and read failures all surface to scripts as
			// UncheckedIOException.
			throw HttpExceptionWrapper.wrap(e);
		}
	}

	private String readContent(CloseableHttpResponse response) throws IOException {
		TextHttpContentReader reader = new TextHttpContentReader();
		// Bodies that are not text, are empty or come with status 204 become "" rather than being
		// read.
		if (reader.isApplicable(response)) {
			return reader.read(response);
		} else {
			return "";
		}
	}

	@VisibleForTesting
	void addHttpHeaders(HttpRequest request) {
		headers.forEach((header, value) -> {
			request.addHeader(header, value);
		});
	}

	@VisibleForTesting
	void addPayload(HttpRequest request) {
		// GET, DELETE and HEAD get no entity, so the cast below only meets POST and PUT, whose
		// Apache classes enclose an entity.
		if (!method.supportsPayload()) {
			return;
		}
		// An explicit payload wins; otherwise parameters are form-encoded, e.g. a=1 and b="x y"
		// give "a=1&b=x+y", and no parameters give an empty body.
		final String data = payload.orElseGet(
				() -> parameters
						.entries()
						.stream()
						.map(this::encodeParameterEntry)
						.collect(Collectors.joining("&")));

		// StringEntity's constructor declares an encoding exception, an IOException, hence the
		// catch.
		try {
			((HttpEntityEnclosingRequest) request).setEntity(new StringEntity(data));
		} catch (IOException e) {
			throw HttpExceptionWrapper.wrap(e);
		}
	}

	@VisibleForTesting
	RequestConfig getDefaultSettings() {
		return RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(READ_TIMEOUT)
				.build();
	}

	@VisibleForTesting
	CloseableHttpClient createClient() {
		HttpClientBuilder clientBuilder = HttpClientBuilder.create()
				.setDefaultRequestConfig(getDefaultSettings());

		// Proxy and credentials are only set when proxy settings exist; otherwise the client
		// connects directly.
		getProxyHost().ifPresent(clientBuilder::setProxy);
		getProxyCredentialsProvider().ifPresent(clientBuilder::setDefaultCredentialsProvider);
		return clientBuilder.build();
	}

	@VisibleForTesting
	Optional<HttpHost> getProxyHost() {
		// Host and port come back from the URI the builder made; the port is -1 when none was
		// given.
		return proxySettings.map(s -> new HttpHost(s.getLocation().getHost(), s.getLocation().getPort()));
	}

	@VisibleForTesting
	Optional<CredentialsProvider> getProxyCredentialsProvider() {
		// Credentials are added only when a username was set, and scoped to the proxy's host and
		// port.
		return proxySettings.filter(s -> s.getUsername() != null).map(s -> {
			final CredentialsProvider credentialsPovider = new BasicCredentialsProvider();
			credentialsPovider.setCredentials(
					new AuthScope(getProxyHost().get()),
					new UsernamePasswordCredentials(s.getUsername(), s.getPassword()));
			return credentialsPovider;
		});
	}

	@VisibleForTesting
	HttpUriRequest createRequest(URI uri) {
		// The request object must exist before headers and body can be attached to it.
		final HttpUriRequest request = newRequest(uri);
		addHttpHeaders(request);
		addPayload(request);
		return request;
	}

	private HttpUriRequest newRequest(URI uri) {
		switch (method) {
		case GET:
			return new HttpGet(uri);
		case POST:
			return new HttpPost(uri);
		case PUT:
			return new HttpPut(uri);
		case DELETE:
			return new HttpDelete(uri);
		case HEAD:
			return new HttpHead(uri);
		default:
			throw new UnsupportedOperationException("Unsupported method " + method);
		}
	}

	private URI uri() {
		// Parameters join the query string unless the method carries a body and no payload was
		// set; e.g. POST with payload "x" and a=1 sends "?a=1" plus body "x", while POST without
		// payload puts "a=1" in the body.
		return method.supportsPayload() && !payload.isPresent() ? uri : uriWithParameters();
	}

	private URI uriWithParameters() {
		if (parameters.isEmpty()) {
			return uri;
		}

		String uriString = uri.toString();
		uriString += uriString.contains("?") ? "&" : "?";
		uriString += parameters.entries().stream().map(this::encodeParameterEntry).collect(Collectors.joining("&"));
		return URI.create(uriString);
	}

	private String encodeParameterEntry(Map.Entry<String, String> entry) {
		// The form escaper turns spaces into '+' and escapes '&' and '=', so key "a b" with value
		// "c&d" gives "a+b=c%26d".
		Escaper escaper = UrlEscapers.urlFormParameterEscaper();
		return MessageFormat.format("{0}={1}", escaper.escape(entry.getKey()), escaper.escape(entry.getValue()));
	}

	@VisibleForTesting
	URI getUri() {
		return uri;
	}

	@VisibleForTesting
	Multimap<String, String> getHeaders() {
		return headers;
	}

	@VisibleForTesting
	Multimap<String, String> getParameters() {
		return parameters;
	}

	@VisibleForTesting
	Method getMethod() {
		return method;
	}

	private ImmutableListMultimap<String, String> getResponseHeaders(CloseableHttpResponse response) {
		// Keeps every header, repeated names included, in the order received.
		return Stream.of(response.getAllHeaders())
				.collect(ImmutableListMultimap.toImmutableListMultimap(NameValuePair::getName, NameValuePair::getValue));
	}
}
