package com.selvovo.artifacts.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.ProxyAuthenticationFailedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.ContentType;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Turns the body of each response into the payload (through the deserializer) or, for an unsuccessful response,
 * into the connector's exception. Subclasses refine how errors are recognised and reported.
 */
public class ResponseProcessor {

	/**
	 * DOTALL lets the title span lines, and the lazy match stops at the first </title>.
	 */
	private static final Pattern HTML_TITLE = Pattern.compile("<title>(.*?)</title>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Deserializer deserializer;

	public ResponseProcessor(Deserializer deserializer) {
		this.deserializer = deserializer;
	}

	public Deserializer getDeserializer() {
		return deserializer;
	}

	/**
	 * The payload of a successful response; otherwise throws: first the common failures
	 * ({@link #handleCommonUnsuccessfulResponses}), then HTML error pages ({@link #handleHtmlErrorResponse}), then
	 * {@link #createUnsuccessfulException}.
	 */
	@Nullable
	public <T> T process(Class<T> payloadType, RestResponse<?> response, Reader reader) {
		// A successful response's reader is handed on unread. For a failure, the body is read once
		// into a string, because each step below needs its own reader.
		if (isSuccessful(response)) {
			return processResponse(payloadType, response, reader);
		}
		String content = readFully(reader);
		handleCommonUnsuccessfulResponses(response, new StringReader(content));
		// Common failures are checked before HTML pages, so a 401 answered with an HTML login page
		// still gives AuthenticationFailedException.
		if (isHtmlResponse(response)) {
			handleHtmlErrorResponse(response, content);
		}
		// This is reached only when no earlier step threw, and a 404 gives
		// ArtifactNotFoundException.
		throw createUnsuccessfulException(response, new StringReader(content));
	}

	/**
	 * Writes the body of a successful response into the sink, for {@link RestRequest#executeStreamInto}; an
	 * unsuccessful response throws as {@link #process(Class, RestResponse, Reader)} does. Subclasses may decode the
	 * body on the way, such as a file inside a SOAP message.
	 */
	public void process(RestResponse<?> response, InputStream stream, ContentSink sink) throws IOException {
		if (!isSuccessful(response)) {
			String contentType = response.getHeader("Content-Type");
			// The error body is decoded with the Content-Type charset, or UTF-8 when the header
			// names none. The call below throws, because the response is unsuccessful.
			Charset charset = contentType == null ? null : ContentType.parse(contentType).getCharset();
			process(Void.class, response,
					new InputStreamReader(stream, charset == null ? StandardCharsets.UTF_8 : charset));
			return;
		}
		// The sink's stream is closed after the copy, while the response stream is left to the
		// caller.
		try (OutputStream out = sink.openStream()) {
			ByteStreams.copy(stream, out);
		}
	}

	/**
	 * Reads the payload of a successful response: null for Void and for an empty body.
	 */
	@Nullable
	protected <T> T processResponse(Class<T> payloadType, RestResponse<?> response, Reader reader) {
		// HEAD responses have no body, so null is returned whatever payloadType asks for.
		if (payloadType == Void.class || response.getRequestMethod() == HttpMethod.HEAD) {
			return null;
		}
		String content = readFully(reader);
		// An empty body gives null rather than a deserializer error.
		if (content.isEmpty()) {
			return null;
		}
		return deserializer.deserialize(payloadType, new StringReader(content));
	}

	protected boolean isSuccessful(RestResponse<?> response) {
		return response.isSuccess();
	}

	/**
	 * Throws for failures that look the same on every server: 401, 403, 407 and temporary errors.
	 */
	protected void handleCommonUnsuccessfulResponses(RestResponse<?> response, Reader reader) {
		// readKeeping leaves the text in a resettable reader for later use, and each check then
		// gets a fresh reader on it.
		String content = readKeeping(reader);
		// Order matters here: 407, then 401, then 403, then the retry codes. A subclass that
		// overrides an is*Error method with body checks can send a response to another exception.
		if (isProxyAuthenticationError(response, new StringReader(content))) {
			throw new ProxyAuthenticationFailedException();
		}
		if (isAuthenticationError(response, new StringReader(content))) {
			throw new AuthenticationFailedException(createMessage(response, new StringReader(content)));
		}
		if (isPermissionDeniedError(response, new StringReader(content))) {
			throw new PermissionDeniedException(createMessage(response, new StringReader(content)));
		}
		if (isRetryableError(response, new StringReader(content))) {
			// This is wrapped in RetryOperationException so the caller may try the operation
			// again.
			throw new RetryOperationException(new ConnectorException(createMessage(response, new StringReader(content))));
		}
	}

	protected boolean isAuthenticationError(RestResponse<?> response, Reader reader) {
		return response.getResponseCode() == 401;
	}

	protected boolean isPermissionDeniedError(RestResponse<?> response, Reader reader) {
		return response.getResponseCode() == 403;
	}

	protected boolean isProxyAuthenticationError(RestResponse<?> response, Reader reader) {
		return response.getResponseCode() == 407;
	}

	/**
	 * 429 (too many requests), 502, 503 and 504: worth trying again later.
	 */
	protected boolean isRetryableError(RestResponse<?> response, Reader reader) {
		int code = response.getResponseCode();
		return code == 429 || code == 502 || code == 503 || code == 504;
	}

	protected boolean isHtmlResponse(RestResponse<?> response) {
		String contentType = response.getHeader("Content-Type");
		// The match ignores case and looks for containment, so "text/html; charset=utf-8" counts.
		return contentType != null && contentType.toLowerCase(Locale.ROOT).contains("text/html");
	}

	/**
	 * An HTML page instead of the API's error body (a proxy or server error page): reported with its title.
	 */
	protected void handleHtmlErrorResponse(RestResponse<?> response, String html) {
		Matcher matcher = HTML_TITLE.matcher(html);
		// A page without a title reports only the status.
		String title = matcher.find() ? matcher.group(1).trim() : "";
		throw new ConnectorException(MessageFormat.format("Error processing response (HTTP {0}: {1}){2}",
				response.getResponseCode(), response.getStatusPhrase(), title.isEmpty() ? "" : ": " + title));
	}

	/**
	 * A 404 becomes {@link ArtifactNotFoundException}, anything else a {@link ConnectorException}, with the status
	 * and the detailed messages of the body.
	 */
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		String message = createMessage(response, reader);
		if (response.getResponseCode() == 404) {
			return new ArtifactNotFoundException(message);
		}
		return new ConnectorException(message);
	}

	/**
	 * The error messages the body holds; by default the body's text, if any.
	 */
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// The text is trimmed, so a blank body gives no detail messages.
		String content = readFully(reader).trim();
		return content.isEmpty() ? ImmutableList.of() : ImmutableList.of(content);
	}

	private String createMessage(RestResponse<?> response, Reader reader) {
		List<String> messages = extractDetailedUnsuccessfulMessages(response, reader);
		// A null status phrase shows as empty, e.g. "Error processing response (HTTP 500: )".
		String message = MessageFormat.format("Error processing response (HTTP {0}: {1})", response.getResponseCode(),
				Strings.nullToEmpty(response.getStatusPhrase()));
		// Messages are joined with ", ", e.g. "Error processing response (HTTP 404: Not Found): no
		// such item".
		return messages.isEmpty() ? message : message + ": " + String.join(", ", messages);
	}

	/**
	 * The rest of the reader's text, leaving it there to be read again (by a subclass that handles the response after
	 * this class) where the reader can be reset.
	 */
	private static String readKeeping(Reader reader) {
		try {
			if (!reader.markSupported()) {
				return readFully(reader);
			}
			// Integer.MAX_VALUE as the read-ahead limit lets the whole body be read and still be
			// reset.
			reader.mark(Integer.MAX_VALUE);
			String content = readFully(reader);
			reader.reset();
			return content;
		} catch (IOException e) {
			throw new ConnectorException("Error reading response: " + e.getMessage(), e);
		}
	}

	protected static String readFully(Reader reader) {
		try {
			// This reads to the end and does not close the reader.
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException("Error reading response: " + e.getMessage(), e);
		}
	}
}
