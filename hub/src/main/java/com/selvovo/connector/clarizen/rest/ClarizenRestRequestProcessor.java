/*
 * Adds Clarizen headers to each outgoing request. A fixed requester header is always sent, and an
 * Authorization header carrying the session id is added whenever the authentication state holds
 * one. Before login no such state exists, so the authentication calls go out without a session
 * header.
 */
package com.selvovo.connector.clarizen.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.clarizen.authentication.ClarizenAuthenticationStateKeys;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenRestRequestProcessor extends RequestProcessor {

	private final AuthenticationStateProvider authenticationStateProvider;

	static final String CLARIZEN_API_LIMIT_BYPASS_HEADER_NAME = "ClzApiRequester";

	static final String CLARIZEN_API_LIMIT_BYPASS_HEADER_VALUE = "TTConnector";

	public ClarizenRestRequestProcessor(AuthenticationStateProvider authenticationStateProvider,
			GsonBuilder gsonBuilder) {
		super(new GsonSerializer(gsonBuilder));
		this.authenticationStateProvider = authenticationStateProvider;
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		restRequest.httpHeader(CLARIZEN_API_LIMIT_BYPASS_HEADER_NAME, CLARIZEN_API_LIMIT_BYPASS_HEADER_VALUE);
		//Do not require session ID if the request is being sent during the authentication process.
		if (isSessionIdHeaderRequired()) {
			// A session id of abc becomes the header value "Session abc".
			String sessionId = authenticationStateProvider.get().get(ClarizenAuthenticationStateKeys.SESSION_ID);
			//The session ID is sent using the Authorization header.
			restRequest.httpHeader("Authorization", "Session " + sessionId);
		}
	}

	/**
	 * Both checks are needed: the provider may have no state at all, and a present state may lack
	 * a session id. In either case no Authorization header is sent.
	 */
	private boolean isSessionIdHeaderRequired() {
		return authenticationStateProvider.hasAuthenticationState()
				&& authenticationStateProvider.get().hasStateFor(ClarizenAuthenticationStateKeys.SESSION_ID);
	}
}
