package com.selvovo.artifacts.soap;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * What a SOAP call sends: version, action, headers and body; written by the {@link SoapSerializer}.
 */
class SoapEnvelope {

	final SoapVersion version;
	@Nullable
	final String action;
	/**
	 * This is the live list held by the SoapRequest, not a copy.
	 */
	final List<SoapHeader> headers;
	final Object body;

	SoapEnvelope(SoapVersion version, @Nullable String action, List<SoapHeader> headers, Object body) {
		this.version = version;
		this.action = action;
		this.headers = headers;
		this.body = body;
	}
}
