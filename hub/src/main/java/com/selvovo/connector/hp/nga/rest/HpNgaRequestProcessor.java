/*
 * Prepares each outgoing HP NGA REST request: process sets the client type header and, when an
 * authentication state exists, adds the LWSSO_COOKIE_KEY cookie from that state. The superclass
 * gets a Gson serializer that writes null fields and handles dynamic attributes. The header value
 * comes from a system property with a default, and subclasses replace it by overriding
 * setClientTypeHeader.
 */
package com.selvovo.connector.hp.nga.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.connector.hp.nga.authentication.HpNgaAuthenticationCookieHandler;

import java.net.HttpCookie;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Request Processor for general requests to the HP NGA REST API.
 * 
 */
public class HpNgaRequestProcessor extends RequestProcessor {

	private final AuthenticationStateProvider authProvider;

	static final String HPE_CLIENT_TYPE_HEADER = "HPECLIENTTYPE";
	static final String DEFAULT_HPE_CLIENT_TYPE_HEADER_VALUE = "HPE_SYNCHRONIZER";
	/**
	 * The system property named here is read on every request, so a change takes effect for later
	 * requests without rebuilding the processor.
	 */
	static final String OVERRIDE_HPE_CLIENT_TYPE_HEADER_SYS_PROP = "com.selvovo.connector.octane.api.httpheader.clienttype";

	public HpNgaRequestProcessor(AuthenticationStateProvider authProvider) {
		super(new GsonSerializer(new GsonBuilder().serializeNulls().//
				registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())));
		this.authProvider = authProvider;
	}

	@Override
	public void process(RestRequest request, @Nullable Object object) {
		setClientTypeHeader(request);

		// Without an authentication state, the request goes out with only the client type header.
		if (authProvider.hasAuthenticationState()) {
			AuthenticationState authState = authProvider.get();
			request.addCookie(new HttpCookie("LWSSO_COOKIE_KEY", authState
					.get(HpNgaAuthenticationCookieHandler.LWSSO_COOKIE_KEY)));
		}
	}

	/**
	 * Subclasses override this to send a fixed value instead of the property-based one.
	 */
	protected void setClientTypeHeader(RestRequest request) {
		request.httpHeader(HPE_CLIENT_TYPE_HEADER, getClientTypeHeaderValue());
	}

	private String getClientTypeHeaderValue() {
		return System.getProperty(OVERRIDE_HPE_CLIENT_TYPE_HEADER_SYS_PROP, DEFAULT_HPE_CLIENT_TYPE_HEADER_VALUE);
	}
}
