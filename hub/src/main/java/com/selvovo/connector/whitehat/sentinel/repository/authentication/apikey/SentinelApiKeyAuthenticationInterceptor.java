/*
 * Adds the stored API key, URL-encoded as UTF-8, to every outgoing REST request as a Key header.
 */
package com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

public class SentinelApiKeyAuthenticationInterceptor extends RestCallInterceptor {
	/**
	 * Supplies the state that SentinelApiKeyAuthentication filled in during authentication.
	 */
	@Inject
	private AuthenticationStateProvider stateProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		request.httpHeader("Key", apiKey());
	}

	@VisibleForTesting
	String apiKey() throws AuthenticationFailedException {
		// Reads the value stored by SentinelApiKeyAuthentication; encoding turns a space into a
		// plus and a plus into %2B, so "a b+c" is sent as "a+b%2Bc".
		String unencodedApiKey = stateProvider.get().get(SentinelApiKeyAuthentication.API_KEY);
		
		try {
			return URLEncoder.encode(unencodedApiKey, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			// Encoding problems surface as an authentication failure, with the original exception
			// kept as the cause.
			throw new AuthenticationFailedException("The named encoding is not supported", e);
		}
	}
}
