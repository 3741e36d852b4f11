package com.selvovo.connector.git.authentication;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.RepositoryFields;

import org.eclipse.jgit.api.TransportCommand;

/**
 * {@link GitAuthenticationInterceptor} that authenticates using username/password authentication.
 */
public class GitUsernamePasswordAuthenticationInterceptor implements GitAuthenticationInterceptor {

	/**
	 * Configure the {@link TransportCommand} to authenticate and apply settings based on the given
	 * {@link ArtifactRepository}
	 * 
	 * @param command
	 *            {@link TransportCommand}
	 */
	@Override
	public void configure(ArtifactRepository repository, TransportCommand<?, ?> command) {
		final AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		// An empty username means that we shouldn't try to authenticate
		if (!authenticationSettings.isAttributeEmpty(RepositoryFields.USERNAME)) {
			command.setCredentialsProvider(createCredentialsProvider(repository));
		}
	}

	private GitCredentialsProvider createCredentialsProvider(ArtifactRepository repository) {
		final AuthenticationSettings authenticationSettings = repository.getAuthenticationSettings();
		// Safe to use the checked getter here, since configure only calls this after confirming
		// the username is not empty.
		final String username = authenticationSettings.getAttributeChecked(RepositoryFields.USERNAME);
		// A missing password becomes an empty string so the provider can turn it into a char
		// array.
		final String password = Strings.nullToEmpty(authenticationSettings.getAttribute(RepositoryFields.PASSWORD));
		final boolean isInsecureConnectionAllowed = repository.isInsecureConnectionAllowed();
		return new GitCredentialsProvider(username, password, isInsecureConnectionAllowed);
	}
}
