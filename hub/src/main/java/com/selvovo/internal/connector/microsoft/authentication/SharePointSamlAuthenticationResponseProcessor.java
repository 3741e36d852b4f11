/*
 * Decides whether a SharePoint sign-in REST response counts as success. A 403 with an
 * X-Forms_Based_Auth_Required header throws AuthenticationFailedException at once. A response
 * setting cookies that start with both rtFa and FedAuth is accepted whatever its status. Anything
 * else goes to the inherited check.
 */
package com.selvovo.internal.connector.microsoft.authentication;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.util.Arrays;
import java.util.List;

class SharePointSamlAuthenticationResponseProcessor extends ResponseProcessor {

	public SharePointSamlAuthenticationResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// The challenge check runs first, so a 403 challenge fails even if it also sets both
		// cookies.
		if (isAuthenticationChallenge(response)) {
			throw new AuthenticationFailedException();
		}

		if (hasCookies(response, "rtFa", "FedAuth")) {
			return true;
		}

		return super.isSuccessful(response);
	}

	private boolean hasCookies(RestResponse<?> response, String... cookieNames) {
		final List<String> cookies = response.getHeaders("Set-Cookie");
		// Each name must prefix at least one Set-Cookie value; one matching cookie alone is not
		// enough.
		return Arrays.stream(cookieNames).allMatch(name -> cookies.stream().anyMatch(c -> c.startsWith(name)));
	}

	private boolean isAuthenticationChallenge(RestResponse<?> response) {
		return response.getResponseCode() == 403 && response.getHeader("X-Forms_Based_Auth_Required") != null;
	}

}
