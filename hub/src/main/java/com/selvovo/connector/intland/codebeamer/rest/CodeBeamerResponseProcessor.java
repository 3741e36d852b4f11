/*
 * Shared CodeBeamer response handling on top of ResponseProcessor. It treats HTML bodies without a
 * Content-Disposition header as unsuccessful. It turns login-page HTML, and 301/302/307 answers to
 * requests other than GET or HEAD, into AuthenticationStateExpiredException. The reader overload
 * of createUnsuccessfulException buffers the whole body into a string and passes it to the
 * subclass's createUnsuccessfulExceptionWithFullResponse. Subclasses supply JSON error parsing and
 * detailed-error recognition, and they reuse the helpers for bad requests and validation errors.
 */
package com.selvovo.connector.intland.codebeamer.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;

/**
 * Responsible to process response from CodeBeamer
 */
public abstract class CodeBeamerResponseProcessor extends ResponseProcessor {

	/**
	 * Lets "Log in", "Log-in" and "Login" all match; \p{Punct} covers ASCII punctuation.
	 */
	private static final String ZERO_OR_MORE_WHITESPACE_AND_PUNCTUATION = "[\\s\\p{Punct}]*";

	/**
	 * Matching uses find, so the title may sit anywhere in the page; without DOTALL, '.' does not
	 * cross line breaks, so a title split over lines won't match.
	 */
	private static final Pattern HTML_WITH_LOGIN_TITLE = Pattern.compile("<title>.*(Log" + ZERO_OR_MORE_WHITESPACE_AND_PUNCTUATION + "in).*<\\/title>",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern HTML_WITH_SIGN_TITLE = Pattern.compile("<title>.*(Sign" + ZERO_OR_MORE_WHITESPACE_AND_PUNCTUATION + "in).*<\\/title>",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern HTML_TITLE_CONTENT = Pattern.compile("<title>(.*)<\\/title>", Pattern.CASE_INSENSITIVE);

	/**
	 * Supplied by the subclass constructor, so log lines carry that subclass's name.
	 */
	protected final Logger LOGGER;

	public CodeBeamerResponseProcessor(final Deserializer deserializer, final Logger logger) {
		super(deserializer);
		this.LOGGER = logger;
	}

	@Override
	protected boolean isSuccessful(final RestResponse<?> response) {
		// HTML counts as a failure unless Content-Disposition is present; HTML sent with that
		// header goes on to the base check.
		if (isHtmlResponse(response) && response.getHeader("Content-Disposition") == null) {
			return false;
		}
		return super.isSuccessful(response);
	}

	/**
	 * Throws only for login or sign-in pages; any other HTML returns normally, so overriding
	 * subclasses can add further checks.
	 */
	protected void handleHtmlErrorResponse(final RestResponse<?> response, final String html) {
		handleHtmlSessionExpired(html);
	}

	/**
	 * read the full content from the given reader.
	 */
	protected String getReaderContent(final Reader reader) {
		// A read failure is logged and yields an empty string instead of propagating, unlike
		// readFullResponse, which throws.
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			LOGGER.error("Problem determining content but continuing.", e);
			return "";
		}
	}

	@Override
	protected ConnectorException createUnsuccessfulException(final RestResponse<?> response, final Reader reader) {
		final String fullResponse = readFullResponse(response, reader);
		return createUnsuccessfulExceptionWithFullResponse(response, fullResponse);
	}

	private String readFullResponse(final RestResponse<?> response, final Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (final IOException e) {
			throw new ConnectorException(MessageFormat.format("Unable to read full response (HTTP {0}: {1}",
					response.getResponseCode(), response.getStatusPhrase()), e);
		}
	}

	/**
	 * Extract a list of detailed error messages from the response
	 */
	public List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// Non-JSON bodies, including ones with no Content-Type, come back whole as a single
		// message.
		if (isJsonResponse(response)) {
			return extractJsonResponse(reader);
		} else {
			return Collections.singletonList(readFullResponse(response, reader));
		}
	}

	private boolean isJsonResponse(final RestResponse<?> response) {
		final String contentType = response.getHeader("Content-Type");
		// This is a substring test, so "application/json;charset=UTF-8" qualifies.
		return (contentType != null && contentType.contains("json"));
	}

	/**
	 * Extract detailed error messages from json response. The response must not be <code>null</code>.
	 */
	protected abstract List<String> extractJsonResponse(Reader reader);

	protected abstract ConnectorException createUnsuccessfulExceptionWithFullResponse(RestResponse<?> response,
			String fullResponse);

	protected boolean isHttpResponseBadRequest(final int responseCode) {
		return responseCode == 400;
	}

	protected ConnectorException createExceptionForBadRequest(final RestResponse<?> response,
			final String fullResponse) {
		// The original reader is already consumed, so a fresh StringReader feeds the default
		// exception. That exception is built every time but is returned only when no detailed
		// exception is recognized.
		final ConnectorException defaultException = super.createUnsuccessfulException(response, new StringReader(
				fullResponse));
		final ConnectorException exception = createDetailedException(fullResponse);
		return exception != null ? exception : defaultException;
	}

	protected ConnectorException createUnsuccessfulException(final RestResponse<?> response, final String fullResponse) {
		// A redirect on a non-GET/HEAD request becomes an expiry exception instead of the generic
		// error; for example, a POST answered with 302.
		if (isAuthenticateStateExpiredRedirectResponse(response)) {
			return new AuthenticationStateExpiredException(MessageFormat.format(
					"Authentication state expiry detected for HTTP response: {0}: {1}", response.getResponseCode(),
					response.getStatusPhrase()));
		}

		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	private boolean isAuthenticateStateExpiredRedirectResponse(final RestResponse<?> response) {
		return isUnhandledRedirectedResponseCode(response) && !isAutoRedirectResponseMethod(response);
	}

	private boolean isUnhandledRedirectedResponseCode(final RestResponse<?> response) {
		return (301 == response.getResponseCode()
				|| 302 == response.getResponseCode() || 307 == response
				.getResponseCode());
	}

	private boolean isAutoRedirectResponseMethod(final RestResponse<?> response) {
		return HttpMethod.GET.equals(response.getRequestMethod()) || HttpMethod.HEAD.equals(response.getRequestMethod());
	}

	/**
	 * Create exception for specific detailed errors.
	 */
	@Nullable
	protected abstract ConnectorException createDetailedException(final String fullResponse);

	protected ValidationException validationExceptionWithMessage(final String message) {
		final ValidationStatus validationStatus = new ValidationStatus();
		// The error belongs to no field, hence the empty Field array.
		validationStatus.addError(message, new Field[0]);
		return new ValidationException(validationStatus);
	}

	private void handleHtmlSessionExpired(final String html) {
		// The log-in title counts as an invalid token and the sign-in title as a missing one;
		// either one triggers expiry.
		final boolean currentTokenNotValid = HTML_WITH_LOGIN_TITLE.matcher(html).find();
		final boolean noTokenSupplied = HTML_WITH_SIGN_TITLE.matcher(html).find();

		if (currentTokenNotValid || noTokenSupplied) {
			throw new AuthenticationStateExpiredException("Authentication state expired. Title of HTML page: "
					+ getHtmlTitleOrEmpty(html));
		}
	}

	private String getHtmlTitleOrEmpty(final String html) {
		final Matcher htmlTitleMatcher = HTML_TITLE_CONTENT.matcher(html);
		if (htmlTitleMatcher.find()) {
			// Greedy .* spans from the first <title> to the last </title> on the matching line.
			return htmlTitleMatcher.group(1);
		}
		return "";
	}

}
