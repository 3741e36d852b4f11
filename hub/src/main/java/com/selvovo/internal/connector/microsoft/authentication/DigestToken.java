/*
 * Holds the request digest that goes in the X-RequestDigest header of outgoing REST requests. The
 * constructor seeds it from stored authentication state. authorizeRequest copies it onto a
 * request. updateDigestToken replaces it whenever a response carries a non-empty value in that
 * same header. The digest field is the only state and stays null until one of these sources
 * supplies a value.
 */
package com.selvovo.internal.connector.microsoft.authentication;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.microsoft.authentication.SharePointAuthenticationStateKeys;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The digest token state
 */
public class DigestToken {

	public static final String HTTP_HEADER = "X-RequestDigest";

	@Nullable
	private String digest;

	public DigestToken(AuthenticationStateProvider authStateProvider) {
		// The key is read only when hasStateFor reports it, so a missing entry leaves the digest
		// null rather than reading an absent value.
		if (authStateProvider.get().hasStateFor(SharePointAuthenticationStateKeys.DIGEST_TOKEN_STATE_KEY)) {
			digest = authStateProvider.get().get(SharePointAuthenticationStateKeys.DIGEST_TOKEN_STATE_KEY);
		}
	}

	/**
	 * Add the digest token to the request (if we have one).
	 */
	public void authorizeRequest(RestRequest request) {
		if (digest != null) {
			request.httpHeader(HTTP_HEADER, digest);
		}
	}

	/**
	 * Update the digest token stored here based on a response header.
	 */
	public void updateDigestToken(RestResponse<?> response) {
		String requestDigest = readFromHeader(response);
		// An absent or empty header keeps the previous digest instead of clearing it.
		if (!Strings.isNullOrEmpty(requestDigest)) {
			this.digest = Preconditions.checkNotNull(requestDigest);
		}
	}

	@Nullable
	private String readFromHeader(RestResponse<?> response) {
		return response.getHeader(HTTP_HEADER);
	}

}
