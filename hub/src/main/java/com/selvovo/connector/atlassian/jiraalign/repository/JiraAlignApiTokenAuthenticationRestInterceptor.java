/*
 * Adds the stored API token as a bearer Authorization header to outgoing REST requests, reading it
 * from the injected repository's authentication settings each time a request is intercepted.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;

import java.text.MessageFormat;

public class JiraAlignApiTokenAuthenticationRestInterceptor extends RestCallInterceptor {

	@Inject
	private ArtifactRepository repository;

	@Override
	public void interceptRequest(RestRequest request) {
		// The token is looked up for each request rather than cached, so a changed token applies
		// to the next call.
		request.httpHeader("Authorization", MessageFormat.format("bearer {0}", getApiToken()));
	}

	private String getApiToken() {
		return repository.getAuthenticationSettings().getAttributeChecked(JiraAlignApiKeyAuthenticationSchema.API_TOKEN);
	}
}
