package com.selvovo.artifacts.soap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A SOAP call being prepared: path, action and headers. Created by {@link SoapClient#createCall}.
 */
public class SoapRequest {

	private final SoapClient client;
	private final String path;
	@Nullable
	private String soapAction;
	/**
	 * Headers accumulate in the order added, and duplicates are kept.
	 */
	private final List<SoapHeader> soapHeaders = new ArrayList<>();

	SoapRequest(SoapClient client, String path) {
		this.client = client;
		this.path = path;
	}

	public SoapRequest soapAction(@Nullable String action) {
		// Passing null clears the action.
		this.soapAction = action;
		return this;
	}

	public SoapRequest soapHeader(SoapHeader header) {
		soapHeaders.add(header);
		return this;
	}

	/**
	 * Sends the body; a fault or an unsuccessful answer throws the response processor's exception.
	 */
	public <S> SoapResponse<S> execute(Class<S> responseType, Object body) {
		return client.execute(this, responseType, body);
	}

	String getPath() {
		return path;
	}

	@Nullable
	String getSoapAction() {
		return soapAction;
	}

	List<SoapHeader> getSoapHeaders() {
		// This returns the live list, which the envelope is built on.
		return soapHeaders;
	}
}
