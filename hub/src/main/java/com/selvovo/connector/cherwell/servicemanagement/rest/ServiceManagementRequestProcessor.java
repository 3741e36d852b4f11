/*
 * Adds an Authorization header to outgoing requests when an authentication state is available,
 * building its value from the token type and access token that the authentication operation stored
 * in that state.
 */
package com.selvovo.connector.cherwell.servicemanagement.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementAuthenticationOperation;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementRequestProcessor extends RequestProcessor {

	private final AuthenticationStateProvider authProvider;

	public ServiceManagementRequestProcessor(final Serializer serializer, final AuthenticationStateProvider authProvider) {
		super(serializer);
		this.authProvider = authProvider;
	}

	@Override
	public void process(final RestRequest restRequest, @Nullable final Object requestPayload) {
		// With no stored state the request goes out without an Authorization header, and the
		// payload argument is not used here.
		if (authProvider.hasAuthenticationState()) {
			final AuthenticationState authState = authProvider.get();
			restRequest.httpHeader("Authorization", getAuthHeader(authState));
		}
	}

	private String getAuthHeader(final AuthenticationState authState) {
		final String tokenType = authState.get(ServiceManagementAuthenticationOperation.TOKEN_TYPE);
		final String accessToken = authState.get(ServiceManagementAuthenticationOperation.ACCESS_TOKEN);
		// MessageFormat joins the two values with one space, so token type bearer and token abc
		// give "bearer abc".
		return MessageFormat.format("{0} {1}", tokenType, accessToken);
	}

}
