/*
 * Fetches a form digest by posting to "/contextinfo" and reading FormDigestValue from the JSON
 * reply. A null or empty value fails with AuthenticationFailedException.
 */
package com.selvovo.internal.connector.microsoft.authentication;

import com.google.common.base.Strings;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.internal.connector.microsoft.authentication.model.ContextInfoResponse;

public class SharePointDigestTokenRetriever {
	private final RestClient restClient;

	public SharePointDigestTokenRetriever(RestClient restClient) {
		// The SharePoint response processor makes a 403 carrying the forms-auth header throw
		// AuthenticationFailedException before any body is read.
		this.restClient = restClient.with(new SharePointSamlAuthenticationResponseProcessor(new GsonDeserializer(
				new GsonBuilder())));
	}

	public String getAuthenticationDigest() {
		String authenticationDigest = restClient.doPost("/contextinfo", ContextInfoResponse.class).getContextInfo()
				.getFormDigestValue();
		if (Strings.isNullOrEmpty(authenticationDigest)) {
			throw new AuthenticationFailedException("Authentication failed, no digest token available");
		}
		return authenticationDigest;
	}

}
