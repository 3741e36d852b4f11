package com.selvovo.connector.jama.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.connector.jama.schema.JamaRepositorySchema;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contains logic to add a user named custom header to HTTP requests.
 */
public class JamaCustomHeaders {

	/**
	 * Names are stored lower-cased with Locale.ROOT so the check is case-insensitive and
	 * independent of the default locale.
	 */
	private static final Set<String> RESERVED_HEADER_NAMES = Arrays.asList("Accept", "Accept-Encoding",
			"Accept-Language", "Authorization", "Cookie", "Connection", "Content-Encoding", "Content-Length",
			"Content-Type", "Date", "Expect", "Server", "Host", "Transfer-Encoding", "User-Agent").stream()
			.map(name -> name.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());

	/**
	 * Accesses the {@link JamaRepositorySchema} fields of a repository, and sets a custom
	 * header based off those attributes when both are present. If the header name is a reserved
	 * header name, a {@link ConnectorException} is thrown.
	 * @param request the request to modify
	 * @param repo the repository representation to access attribute values of
	 */
	public static void setCustomHeaderWhenPresent(final RestRequest request, final ArtifactRepository repo) {

		final String headerName = repo.<String> getAttribute(JamaRepositorySchema.CUSTOM_HEADER_NAME);
		final String headerValue = repo.<String> getAttribute(JamaRepositorySchema.CUSTOM_HEADER_VALUE);
		// A header is only added when both name and value are non-empty; a name without a value,
		// or the reverse, is silently ignored.
		if (Strings.isNullOrEmpty(headerName) || Strings.isNullOrEmpty(headerValue)) {
			return;
		}

		// The null checks cannot fail after the guard above; they satisfy the non-null
		// annotations.
		String headerNameChecked = Preconditions.checkNotNull(headerName);
		// Reserved names are rejected before the header is set, so no request goes out with an
		// overridden standard header.
		checkHeaderNameAgainstReservedHeaders(headerNameChecked);
		request.httpHeader(headerNameChecked, Preconditions.checkNotNull(headerValue));
	}

	private static void checkHeaderNameAgainstReservedHeaders(String headerName) {
		// Lower-casing with Locale.ROOT matches the stored names, so "content-type" and
		// "Content-Type" are both rejected.
		if (RESERVED_HEADER_NAMES.contains(headerName.toLowerCase(Locale.ROOT))) {
			throw new ConnectorException(
					MessageFormat.format(
							"Cannot use ''{0}'' as a custom header name because this header name is commonly used and "
									+ "its values cannot be overridden. Please change the name in repository settings.",
							headerName));
		}
	}
}
