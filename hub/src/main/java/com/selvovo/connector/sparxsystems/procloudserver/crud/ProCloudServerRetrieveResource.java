/*
 * Fetches one resource by GUID and unwraps it, so callers receive either a resource or an
 * exception.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceWrapper;

/**
 * Class that encapsulates access to the "/am/resource/" REST service.
 */
public class ProCloudServerRetrieveResource {

	private final RestClient restClient;

	public ProCloudServerRetrieveResource(RestClient restClient) {
		this.restClient = restClient;
	}

	public ProCloudServerResource retrieveResource(String guid) {
		ProCloudServerResource resource = restClient.createGet("/am/resource/{guid}/", guid)
				.execute(ProCloudServerResourceWrapper.class).getPayload().getResource();
		// A payload without a resource becomes a ConnectorException naming the GUID, instead of a
		// null result.
		if (resource == null) {
			throw new ConnectorException("Could not retrieve data for resource with guid " + guid);
		}

		return resource;
	}

}
