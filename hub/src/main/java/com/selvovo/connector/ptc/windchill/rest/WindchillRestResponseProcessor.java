/*
 * Turns failed REST responses into connector exceptions, singling out missing folders.
 */
package com.selvovo.connector.ptc.windchill.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.Reader;

public class WindchillRestResponseProcessor extends ResponseProcessor {
	public WindchillRestResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// A 400 on any path containing /servlet/rest/v1/folders/, such as .../v1/folders/abc, is
		// reported as a missing container rather than a generic failure. Every other code or path
		// gets the default exception from the superclass.
		if (response.getResponseCode() == 400
				&& response.getRequestURI().getPath().contains("/servlet/rest/v1/folders/")) {
			return new ContainerNotFoundException("Could not retrieve container at " + response.getRequestURI());
		}
		return super.createUnsuccessfulException(response, reader);
	}
}
