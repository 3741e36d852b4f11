/*
 * Supplies the authentication step that the API-token authenticator binds, with an empty body.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;

public class JiraAlignApiKeyPerformAuthentication extends PerformAuthentication {

	@Override
	protected void authenticate(ArtifactRepository repository) {

	}

}
