package com.selvovo.artifacts.rest;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.AuthCache;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Calls a REST API: paths are relative to the repository location and the base path, and may hold URL variables:
 * {@code {name}} or {@code {0}} filled from the call's arguments in order (a collection comma-joined, a value with
 * label by its id), and
 * {@code {#name}} filled from the
 * operation's entity (a registered {@link UrlVariableResolver}, else the entity's attribute of that field identity
 * or field template identity, e.g. {@code {#$type}}). Values are percent-encoded unless the variable ends with {@code :unencoded}. Payloads are written by the request processor, responses read (or turned into exceptions)
 * by the response processor.
 * <p>
 * Clients derived with {@link #with} and {@link #withBasePath} share the HTTP connections and cookies.
 */
public class RestClient {

	/**
	 * Braces holding no other braces. An empty {} counts as a positional variable.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]*)\\}");
	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

	private final RestClientConfiguration configuration;
	private final CloseableHttpClient httpClient;
	private final BasicCookieStore cookieStore;
	private final String basePath;
	private final RequestProcessor requestProcessor;
	private final ResponseProcessor responseProcessor;

	public RestClient(RestClientConfiguration configuration) {
		this.configuration = configuration;
		this.cookieStore = new BasicCookieStore();
		// The cookie store exists before the HTTP client, which the factory builds around it.
		this.httpClient = HttpClientFactory.create(configuration, cookieStore);
		// The base path and processors are copied here, so later changes to the configuration miss
		// this client. Interceptors, the location, resolvers and the entity supplier are read
		// again on every call.
		this.basePath = configuration.getBasePath();
		this.requestProcessor = configuration.getRequestProcessor();
		this.responseProcessor = configuration.getResponseProcessor();
	}

	/**
	 * Derived clients share the HTTP client, the cookie store and the configuration, including its
	 * interceptors.
	 */
	private RestClient(RestClient other, String basePath, RequestProcessor requestProcessor,
			ResponseProcessor responseProcessor) {
		this.configuration = other.configuration;
		this.cookieStore = other.cookieStore;
		this.httpClient = other.httpClient;
		this.basePath = basePath;
		this.requestProcessor = requestProcessor;
		this.responseProcessor = responseProcessor;
	}

	/**
	 * A client like this one that prepares requests with the given processor.
	 */
	public RestClient with(RequestProcessor processor) {
		return new RestClient(this, basePath, processor, responseProcessor);
	}

	/**
	 * A client like this one that reads responses with the given processor.
	 */
	public RestClient with(ResponseProcessor processor) {
		return new RestClient(this, basePath, requestProcessor, processor);
	}

	/**
	 * A client like this one whose paths are relative to the given base path instead.
	 */
	public RestClient withBasePath(String path) {
		return new RestClient(this, path, requestProcessor, responseProcessor);
	}

	public RestRequest createGet(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.GET, toUri(path, variables));
	}

	public RestRequest createPost(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.POST, toUri(path, variables));
	}

	public RestRequest createPut(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.PUT, toUri(path, variables));
	}

	public RestRequest createPatch(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.PATCH, toUri(path, variables));
	}

	public RestRequest createDelete(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.DELETE, toUri(path, variables));
	}

	public RestRequest createOptions(String path, Object... variables) {
		return new RestRequest(this, HttpMethod.OPTIONS, toUri(path, variables));
	}

	public <T> T doGet(String path, Class<T> payloadType) {
		return createGet(path).execute(payloadType).getPayload();
	}

	public <T> T doPost(String path, Class<T> payloadType) {
		return createPost(path).execute(payloadType).getPayload();
	}

	public <T> T doPost(String path, Class<T> payloadType, @Nullable Object payload) {
		return createPost(path).execute(payloadType, payload).getPayload();
	}

	public <T> T doPut(String path, Class<T> payloadType, @Nullable Object payload) {
		return createPut(path).execute(payloadType, payload).getPayload();
	}

	public <T> T doPatch(String path, Class<T> payloadType, @Nullable Object payload) {
		return createPatch(path).execute(payloadType, payload).getPayload();
	}

	public <T> T doDelete(String path, Class<T> payloadType) {
		return createDelete(path).execute(payloadType).getPayload();
	}

	/**
	 * The response to a HEAD request, whose status the caller reads (such as 404 for a path the server lacks); only
	 * the failures that look the same on every server (401, 403, 407, temporary errors) throw.
	 */
	public RestResponse<Void> doHead(String path) {
		RestRequest request = new RestRequest(this, HttpMethod.HEAD, toUri(path));
		// HEAD responses have no body, so the common failures are checked against an empty reader.
		try (CloseableHttpResponse httpResponse = send(request, null)) {
			RestResponse<Void> response = toRestResponse(request, httpResponse, null, Void.class);
			if (!responseProcessor.isSuccessful(response)) {
				// Only throws for the common failures; any other unsuccessful status is returned
				// for the caller to read.
				responseProcessor.handleCommonUnsuccessfulResponses(response, new StringReader(""));
			}
			return response;
		} catch (IOException e) {
			throw transportException(request, e);
		}
	}

	/**
	 * All pages, in order. The strategy must be one for pages of the payload type.
	 */
	public <T> List<T> doGetPaged(String path, Class<T> payloadType, PaginationStrategy<?> paginationStrategy) {
		List<T> pages = new ArrayList<>();
		doGetPaged(path, payloadType, paginationStrategy, new PageVisitor<T>() {
			@Override
			public void acceptResponse(T response) {
				pages.add(response);
			}
		});
		return pages;
	}

	/**
	 * The items of all pages, in order, as the function takes them from each page.
	 */
	public <T, E, C extends Collection<? extends E>> List<E> doGetPaged(String path, Class<T> payloadType,
			PaginationStrategy<?> paginationStrategy, Function<? super T, C> itemsOfPage) {
		List<E> items = new ArrayList<>();
		doGetPaged(path, payloadType, paginationStrategy, new PageVisitor<T>() {
			@Override
			public void acceptResponse(T response) {
				C pageItems = itemsOfPage.apply(response);
				if (pageItems != null) {
					items.addAll(pageItems);
				}
			}
		});
		return items;
	}

	/**
	 * Hands each page to the visitor as it is fetched.
	 */
	public <T> void doGetPaged(String path, Class<T> payloadType, PaginationStrategy<?> paginationStrategy,
			PageVisitor<? super T> visitor) {
		doPaged(HttpMethod.GET, path, payloadType, null, paginationStrategy, visitor);
	}

	/**
	 * Posts the same payload to each page's path and hands each page to the visitor.
	 */
	public <T> void doPostPaged(String path, Class<T> payloadType, @Nullable Object payload,
			PaginationStrategy<?> paginationStrategy, PageVisitor<? super T> visitor) {
		doPaged(HttpMethod.POST, path, payloadType, payload, paginationStrategy, visitor);
	}

	private <T> void doPaged(HttpMethod method, String path, Class<T> payloadType, @Nullable Object payload,
			PaginationStrategy<?> paginationStrategy, PageVisitor<? super T> visitor) {
		@SuppressWarnings("unchecked")
		PaginationStrategy<T> strategy = (PaginationStrategy<T>) paginationStrategy;
		String pagePath = path;
		while (true) {
			// The next page path is expanded with no arguments. Positional variables in it stay
			// literal, while {#name} variables are still resolved.
			RestResponse<T> response = new RestRequest(this, method, toUri(pagePath)).execute(payloadType, payload);
			visitor.acceptResponse(response.getPayload());
			// The strategy always gets the first path, not the current page's path.
			if (!strategy.hasMorePages(path, response)) {
				return;
			}
			pagePath = strategy.getNextPagePath(path, response);
		}
	}

	<T> RestResponse<T> execute(RestRequest request, Class<T> payloadType, @Nullable Object payload) {
		try (CloseableHttpResponse httpResponse = send(request, payload)) {
			RestResponse<T> response = toRestResponse(request, httpResponse, payload, payloadType);
			// The body is decoded with the response's charset, or UTF-8 when none is given.
			response.setPayload(responseProcessor.process(payloadType, response, reader(httpResponse.getEntity())));
			return response;
		} catch (IOException e) {
			throw transportException(request, e);
		}
	}

	void executeStreamInto(RestRequest request, ContentSink sink) {
		try (CloseableHttpResponse httpResponse = send(request, null)) {
			RestResponse<Void> response = toRestResponse(request, httpResponse, null, Void.class);
			HttpEntity entity = httpResponse.getEntity();
			// A successful response without a body leaves the sink untouched. An unsuccessful one
			// still gets an empty stream so the processor can raise its error.
			if (entity == null && responseProcessor.isSuccessful(response)) {
				return;
			}
			try (InputStream in = entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent()) {
				responseProcessor.process(response, in, sink);
			}
		} catch (IOException e) {
			throw transportException(request, e);
		}
	}

	private CloseableHttpResponse send(RestRequest request, @Nullable Object payload) throws IOException {
		// The order matters. The processor runs first, then the fallback entity, then the
		// interceptors, which see and may replace the final entity and headers. Accept is added
		// last, and only if nobody set it.
		requestProcessor.process(request, payload);
		if (payload != null && request.getEntity() == null) {
			// a processor that only adds headers leaves the payload to be written here
			request.setEntity(requestProcessor.toEntity(payload));
		}
		for (RestCallInterceptor interceptor : configuration.getInterceptors()) {
			interceptor.interceptRequest(request);
		}
		if (request.getHttpHeader("Accept") == null) {
			List<String> acceptable = responseProcessor.getDeserializer().getAcceptableContentTypes();
			if (!acceptable.isEmpty()) {
				request.httpHeader("Accept", String.join(", ", acceptable));
			}
		}
		GenericRequest httpRequest = new GenericRequest(request.getMethod().name(), request.getURI());
		request.getHttpHeaders().forEach(httpRequest::addHeader);
		// The request's own cookies go out as one Cookie header, in addition to those from the
		// shared store.
		if (!request.getCookies().isEmpty()) {
			httpRequest.addHeader("Cookie", request.getCookies().stream()
					.map(c -> c.getName() + "=" + c.getValue()).collect(Collectors.joining("; ")));
		}
		httpRequest.setEntity(request.getEntity());
		// A new context per request, but over the shared cookie store, so cookies set by one call
		// are sent by the next.
		return httpClient.execute(httpRequest, createContext());
	}

	private HttpClientContext createContext() {
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore);
		// Caching a BasicScheme for the location's host makes the first request carry the
		// credentials without waiting for a 401. Absolute URLs to other hosts are not covered.
		if (configuration.isPreemptiveBasicAuthentication()) {
			URI location = configuration.getLocation();
			AuthCache authCache = new BasicAuthCache();
			authCache.put(new HttpHost(location.getHost(), location.getPort(), location.getScheme()), new BasicScheme());
			context.setAuthCache(authCache);
		}
		return context;
	}

	private static <T> RestResponse<T> toRestResponse(RestRequest request, CloseableHttpResponse httpResponse,
			@Nullable Object payload, Class<T> payloadType) {
		ListMultimap<String, String> headers = ArrayListMultimap.create();
		for (Header header : httpResponse.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		String phrase = httpResponse.getStatusLine().getReasonPhrase();
		// Some responses carry no reason phrase; an empty string keeps RestResponse free of null.
		return new RestResponse<>(httpResponse.getStatusLine().getStatusCode(), phrase == null ? "" : phrase, headers,
				request.getMethod(), request.getURI(), payload, payloadType);
	}

	private static Reader reader(@Nullable HttpEntity entity) throws IOException {
		if (entity == null) {
			return new StringReader("");
		}
		ContentType contentType = ContentType.get(entity);
		Charset charset = contentType == null ? null : contentType.getCharset();
		// UTF-8 is the fallback when the content type names no charset.
		return new InputStreamReader(entity.getContent(), charset == null ? StandardCharsets.UTF_8 : charset);
	}

	private static ConnectorException transportException(RestRequest request, IOException e) {
		return new ConnectorTransportException(
				"Cannot reach " + request.getURI().getHost() + " (" + request + "): " + e.getMessage(), e);
	}

	URI toUri(String pathTemplate, Object... variables) {
		String path = expand(pathTemplate, variables);
		if (!SCHEME.matcher(path).matches()) {
			path = join(configuration.getLocation().toString(), basePath, path);
		}
		// Escaping runs after joining, so literal braces, spaces and non-ASCII characters left in
		// the path become %XX.
		return URI.create(escapeIllegalCharacters(path));
	}

	private String expand(String template, Object[] variables) {
		Matcher matcher = VARIABLE.matcher(template);
		StringBuffer result = new StringBuffer();
		int next = 0;
		while (matcher.find()) {
			String name = matcher.group(1);
			boolean encoded = true;
			if (name.endsWith(":unencoded")) {
				name = name.substring(0, name.length() - ":unencoded".length());
				encoded = false;
			}
			// Any '?' before the variable in the template means it is in the query and is
			// form-encoded (a space becomes +); otherwise it is path-encoded (a space becomes
			// %20). For example, "items/{0}?q={1}" with "a b", "c d" gives "items/a%20b?q=c+d". A
			// '?' in the location or base path does not count.
			boolean inQuery = template.lastIndexOf('?', matcher.start()) >= 0;
			String value;
			if (name.startsWith("#")) {
				value = resolveContextVariable(name.substring(1), inQuery, encoded);
			} else {
				// Only unnumbered variables advance the counter. For example, "{x}/{0}/{y}" with
				// a, b gives "a/a/b".
				int index = name.matches("\\d+") ? Integer.parseInt(name) : next++;
				// With too few arguments the variable text is kept, braces included.
				if (index >= variables.length) {
					// not a variable of this call (e.g. literal braces): kept, escaped below
					matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
					continue;
				}
				// A collection is comma-joined before encoding, so a comma inside an element
				// cannot be told apart from a separator.
				value = variables[index] instanceof Iterable
						? com.google.common.base.Joiner.on(',').join((Iterable<?>) variables[index])
						: variables[index] instanceof ValueWithLabel ? ((ValueWithLabel) variables[index]).getId()
								: String.valueOf(variables[index]);
				value = encoded ? encode(value, inQuery) : value;
			}
			// quoteReplacement keeps '$' and '\' in values literal instead of being read as group
			// references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private String resolveContextVariable(String name, boolean inQuery, boolean encoded) {
		UrlVariableResolver resolver = configuration.getUrlVariableResolverConfiguration().getVariableResolver(name);
		EntityContext context = configuration.getEntityContextSupplier().get();
		if (resolver != null) {
			if (context == null) {
				// A resolver never gets a null context. Without an entity, every attribute it asks
				// for is null.
				context = new EntityContext(field -> null);
			}
			String value = resolver.resolve(context);
			// A resolver can opt out of encoding even when the variable lacks :unencoded.
			return encoded && resolver.requiresEncoding() ? encode(value, inQuery) : value;
		}
		Object value = context == null ? null : context.getAttribute(name);
		if (value == null) {
			// A missing value fails the call rather than leaving an empty segment in the URL.
			throw new IllegalStateException("No value for the URL variable {#" + name + "}");
		}
		String text = value instanceof ValueWithLabel ? ((ValueWithLabel) value).getId() : value.toString();
		return encoded ? encode(text, inQuery) : text;
	}

	private static String encode(String value, boolean inQuery) {
		return inQuery ? UrlEscapers.urlFormParameterEscaper().escape(value)
				: UrlEscapers.urlPathSegmentEscaper().escape(value);
	}

	private static String join(String location, String basePath, String path) {
		String result = location;
		for (String part : new String[] { basePath, path }) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.startsWith("?")) {
				result = result + part;
			} else {
				result = trimTrailingSlash(result) + "/" + (part.startsWith("/") ? part.substring(1) : part);
			}
		}
		return result;
	}

	private static String trimTrailingSlash(String value) {
		return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
	}

	/**
	 * Percent-encodes the characters that may not appear in a URI (spaces, quotes, braces, ...), leaving existing
	 * escapes as they are.
	 */
	private static String escapeIllegalCharacters(String uri) {
		StringBuilder result = new StringBuilder();
		// This works on UTF-8 bytes, so a non-ASCII character becomes one escape per byte; for
		// example, "é" gives "%C3%A9".
		for (byte b : uri.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			// The check against 0x80 is needed because isLetterOrDigit accepts Latin-1 letters
			// such as 0xE9. '%' is kept so existing escapes are not escaped twice.
			if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
				result.append(c);
			} else {
				result.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return result.toString();
	}

	/**
	 * A request of any method, with or without a body.
	 */
	private static class GenericRequest extends HttpEntityEnclosingRequestBase {

		private final String method;

		GenericRequest(String method, URI uri) {
			this.method = method;
			setURI(uri);
		}

		@Override
		public String getMethod() {
			return method;
		}
	}

	@Override
	public String toString() {
		return "RestClient[" + configuration.getLocation() + " " + basePath + "]";
	}
}
