/*
 * Creates one record in a table by posting a field map to that table's create URL. It returns the
 * sys id from the single result in the response.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Component for creating a servicedesk artifact fragment.
 * 
 * 
 */
public class ServiceDeskCreateFragmentOperation {

	private final RestClient client;

	public ServiceDeskCreateFragmentOperation(RestClient client) {
		this.client = client;
	}

	public @Nullable
	String createFragment(Map<String, String> artifact, String type) {
		// The create URL comes only from the table name, and the field map is sent unchanged as
		// the body.
		String url = new ServiceDeskTableApiUrlBuilder().table(type).toCreateUrl();
		return getSysId(artifact, url);

	}

	@VisibleForTesting
	@Nullable
	String getSysId(Map<String, String> artifact, String url) {
		SingleResult.ServiceDeskArtifactResult createArtifact = client.doPost(url,
				SingleResult.ServiceDeskArtifactResult.class, artifact);
		
		ServiceDeskArtifact value = createArtifact.getResult();
		// A response without a result record is reported as ArtifactNotFoundException naming the
		// URL, rather than returning null.
		if (value == null) {
			throw new ArtifactNotFoundException("Unable to find artifact given path " + url);
		}
		// This can still be null if the returned record carries no sys id, which is why both
		// methods are marked Nullable.
		return value.getSysId();
	}
}
