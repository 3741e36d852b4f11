/*
 * Signs in with the repository's username and password over an injected REST client, then records
 * the returned session cookies as authentication state. authenticate first validates that both
 * credentials are non-empty. It then POSTs them to /authentication/sign_in and hands the response
 * to HpNgaAuthenticationCookieHandler, as the API key variant does, but it reuses the injected
 * client and sends no enable_csrf flag.
 */
package com.selvovo.connector.hp.nga.authentication;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.Map;

import javax.inject.Inject;

/**
 * Defines the {@link AuthenticationOperation} default implementation
 */
public class HpNgaAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected void authenticate() throws AuthenticationFailedException {
		// Validation runs before any request, so missing credentials fail without contacting the
		// server.
		checkUsernamePasswordNonEmpty();

		RestResponse<Void> authenticationResponse = performAuthenticationRequest();

		new HpNgaAuthenticationCookieHandler().getAuthenticationCookiesByName(authenticationResponse)
				.forEach(this::addAuthenticationState);
	}

	private RestResponse<Void> performAuthenticationRequest() {
		return client.createPost("/authentication/sign_in").execute(Void.class, createAuthPayload());
	}

	private Map<String, Object> createAuthPayload() {
		return ImmutableMap.of("user", repository.getAttributeChecked(RepositoryFields.USERNAME), "password",
				repository.getAttributeChecked(RepositoryFields.PASSWORD));
	}

	/**
	 * Both checks run before throwing, so a repository missing both username and password reports
	 * two messages in one AuthenticationFailedException.
	 */
	private void checkUsernamePasswordNonEmpty() {
		ValidationStatus validationStatus = new ValidationStatus();

		if (repository.isAttributeEmpty(RepositoryFields.USERNAME)) {
			validationStatus.addError("Username must be specified.", new Field[0]);
		}
		if (repository.isAttributeEmpty(RepositoryFields.PASSWORD)) {
			validationStatus.addError("Password must be specified.", new Field[0]);
		}

		if (validationStatus.isError()) {
			throw new AuthenticationFailedException(validationStatus);
		}
	}
}
