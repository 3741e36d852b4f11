/*
 * Adds a bearer Authorization header with the stored personal access token to outgoing REST
 * requests. Requests whose query string contains X-Amz-Algorithm are left without the header.
 */
package com.selvovo.connector.asana.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;

import javax.inject.Inject;

public class AsanaAuthenticationInterceptor extends RestCallInterceptor {

	@Inject
	ArtifactRepository repository;

	@Override
	public void interceptRequest(RestRequest request) {
		if (!hasXAmzAlgorithmQueryParameter(request)) {
			request.httpHeader("Authorization", "Bearer " + token());
		}
	}

	private boolean hasXAmzAlgorithmQueryParameter(RestRequest request) {
		// A URI with no query returns null here, so the check is false and the header is added.
		return request.getURI().getQuery() != null && request.getURI().getQuery().contains("X-Amz-Algorithm");
	}

	private String token() {
		// Reads the TOKEN value from the repository's authentication settings on every call, so
		// each request uses the current setting.
		return repository.getAuthenticationSettings().getAttributeChecked(AsanaAuthenticationSchema.TOKEN);
	}

}
