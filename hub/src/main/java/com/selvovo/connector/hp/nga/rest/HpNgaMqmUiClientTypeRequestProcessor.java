package com.selvovo.connector.hp.nga.rest;

import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

/**
 * A {@link HpNgaRequestProcessor} that sets the clienttype HTTP header to HPE_MQM_UI.
 */
public class HpNgaMqmUiClientTypeRequestProcessor extends HpNgaRequestProcessor {

	public HpNgaMqmUiClientTypeRequestProcessor(AuthenticationStateProvider authProvider) {
		super(authProvider);
	}

	/**
	 * Replaces the header value outright, so the system property override read by the base class
	 * has no effect on this processor.
	 */
	@Override
	protected void setClientTypeHeader(RestRequest request) {
		request.httpHeader(HPE_CLIENT_TYPE_HEADER, "HPE_MQM_UI");
	}
}
