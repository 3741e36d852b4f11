/*
 * Performs token authentication by copying the personal access token from the repository's
 * authentication settings into authentication state. GitLabAuthenticationInterceptor later reads
 * it from there for each request.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

public class GitLabAuthentication extends PerformAuthentication {

	/**
	 * The key is named after the schema field's identity, so the stored state is tied to the
	 * configured token field.
	 */
	public static final AuthenticationStateKey<String> TOKEN_KEY = AuthenticationStateKey
			.createStringKey(GitLabAuthenticationSchema.TOKEN.getIdentity());

	@Override
	protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		// token-based auth means that we don't need to acquire a session
		addAuthenticationState(TOKEN_KEY, token(repository));
	}

	/**
	 * Reads the required TOKEN attribute through the checked accessor of the authentication
	 * settings.
	 */
	protected String token(ArtifactRepository repository) {
		return repository.getAuthenticationSettings().getAttributeChecked(GitLabAuthenticationSchema.TOKEN);
	}

}
