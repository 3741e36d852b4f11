/*
 * Decides whether a response body is text and reads it with the charset named in Content-Type.
 * isApplicable must pass before read is called, since read assumes an entity exists. Media types
 * starting with "text/" or in a small set count as text.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.eclipse.jdt.annotation.Nullable;

class TextHttpContentReader {

	/**
	 * A 204 reply is skipped whatever its headers say.
	 */
	private static final int HTTP_RESPONSE_CODE_NO_CONTENT = 204;

	/**
	 * Compared as written, so matching is exact and case-sensitive.
	 */
	private static final Set<String> TEXT_CONTENT_TYPES = ImmutableSet.of(
			"application/json",
			"application/ld+json",
			"application/rss+xml",
			"application/atom+xml",
			"application/xml",
			"application/javascript");

	String read(CloseableHttpResponse response) throws IOException {
		final String charset = charset(response);
		// An unknown charset name makes InputStreamReader throw an IOException, which reaches the
		// caller.
		try (final InputStream inputStream = response.getEntity().getContent()) {
			return CharStreams.toString(new InputStreamReader(inputStream, charset));
		}
	}

	private String charset(CloseableHttpResponse response) {
		return charset(getContentType(response));
	}

	@VisibleForTesting
	String charset(Optional<String> contentType) {
		if (!contentType.isPresent()) {
			return defaultCharsetName();
		}

		// E.g. text/html; charset="UTF-8" splits into "text/html" and charset="UTF-8", giving key
		// "charset" and value UTF-8.
		final List<String> parameters = Splitter.on(';').trimResults().omitEmptyStrings()
				.splitToList(contentType.get());

		// The key must be exactly lowercase "charset"; parts with no '=' or an empty value are
		// dropped, and the first usable one wins.
		final Optional<String> charset = parameters.stream()
				.filter(parameter -> "charset".equals(parameterKey(parameter)))
				.map(this::parameterValue)
				.filter(v -> !Strings.isNullOrEmpty(v))
				.findFirst();

		return charset.orElse(defaultCharsetName());
	}

	@VisibleForTesting
	String defaultCharsetName() {
		// ISO-8859-1 is used whenever no usable charset is named.
		return StandardCharsets.ISO_8859_1.name();
	}

	@Nullable
	private String parameterValue(String parameter) {
		// Null when there is no '='; the caller filters it out.
		final int indexOfEquals = parameter.indexOf('=');
		if (indexOfEquals < 0) {
			return null;
		} else {
			String value = parameter.substring(indexOfEquals + 1).trim();
			// Requires two or more characters, so a lone quote is kept and "\"\"" becomes empty
			// and is then dropped.
			if (value.length() > 1
					&& value.startsWith("\"")
					&& value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
	}

	private String parameterKey(String parameter) {
		final int indexOfEquals = parameter.indexOf('=');
		// Below 1 so a part like "=x", with no key, is compared whole and never matches "charset".
		if (indexOfEquals < 1) {
			return parameter;
		} else {
			return parameter.substring(0, indexOfEquals).trim();
		}
	}

	public boolean isApplicable(CloseableHttpResponse response) {
		if (response.getStatusLine().getStatusCode() == HTTP_RESPONSE_CODE_NO_CONTENT) {
			return false;
		}
		return isTextContentType(getContentType(response))
				&& contentLengthIsNonZero(response);
	}

	/**
	 * getContentLength is -1 when the length is unknown, as with chunked replies, which still
	 * counts as non-zero, so the body is read.
	 */
	private boolean contentLengthIsNonZero(CloseableHttpResponse response) {
		// responses without a body (e.g. to HEAD) carry no entity
		return response.getEntity() != null && response.getEntity().getContentLength() != 0;
	}

	private boolean isTextContentType(Optional<String> contentTypeHeader) {
		if (contentTypeHeader.isPresent()) {
			List<String> parts = Splitter.on(';').trimResults().omitEmptyStrings()
					.splitToList(contentTypeHeader.get());

			if (!parts.isEmpty()) {
				// The first part is the bare media type, without its parameters.
				final String contentType = parts.get(0);
				return contentType.startsWith("text/")
						|| TEXT_CONTENT_TYPES.contains(contentType);
			}
		}
		return false;
	}

	private Optional<String> getContentType(CloseableHttpResponse response) {
		// Only the first Content-Type header is looked at; with none, the result is empty.
		return Optional.ofNullable(response.getFirstHeader("Content-Type"))
				.map(NameValuePair::getValue);
	}
}
