package com.selvovo.connector.mozilla.bugzilla.repository.authentication;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.apache.http.client.utils.URIBuilder;

/**
 * Intercepts all REST requests and adds the API Key required by Bugzilla.
 * 
 * The API Key parameter must be added to all REST call URLs.
 * 
 */
public class BugzillaAuthenticationInterceptor extends RestCallInterceptor {
	@Inject
	private AuthenticationStateProvider stateProvider;

	@Override
	public void interceptRequest(RestRequest request) {
		// This replaces the request URI, so every outgoing REST call carries the key as a query
		// parameter.
		request.setURI(authenticatedUri(request));
	}

	private URI authenticatedUri(RestRequest request) {
		URIBuilder uri = new URIBuilder(request.getURI());
		String apiKey = apiKey();
		// addParameter appends rather than replaces, so a URI that already has api_key will end up
		// with two.
		uri.addParameter("api_key", apiKey);
		try {
			return uri.build();
		} catch (URISyntaxException e) {
			// A URISyntaxException here is rethrown unchecked so that interceptRequest keeps its
			// signature.
			throw new ConnectorException("Failed to construct authenticated URI with API key", e);
		}
	}

	protected String apiKey() {
		// This reads the value saved by BugzillaAuthentication.authenticate for the current
		// authentication state.
		return stateProvider.get().get(BugzillaAuthentication.API_KEY);
	}
}
