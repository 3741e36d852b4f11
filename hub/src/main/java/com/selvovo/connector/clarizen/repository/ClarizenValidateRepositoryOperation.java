/*
 * Validates a Clarizen repository by making one authenticated call, and when authentication fails
 * it reports which settings field is at fault. The body of the session-info GET is discarded; only
 * whether the call throws matters.
 */
package com.selvovo.connector.clarizen.repository;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.clarizen.authentication.apikey.ClarizenApiKeyAuthenticationSchema;

import java.util.List;

public class ClarizenValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository artifactRepository;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// a failed authentication surfaces as an AuthenticationFailedException
		// which is handled by the base class

		client.createGet("authentication/getSessionInfo").execute(Void.class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		// When the API-key authenticator is not in use, the base class decides which fields are
		// affected.
		if (isApiKeyAuthenticatorUsed()) {
			// Naming only the API key field points the failure at that one input.
			return ImmutableList.<Field<?>> of(ClarizenApiKeyAuthenticationSchema.API_KEY);
		} else {
			return super.getAffectedFieldsForFailedAuthentication(exception);
		}
	}

	/**
	 * Reads the authenticator id from the injected repository's settings, not from the repository
	 * passed to performRepositoryValidation. A null id yields false because equals is called on
	 * the literal.
	 */
	private boolean isApiKeyAuthenticatorUsed() {
		return "com.selvovo.connector.clarizen.api.key".equals(artifactRepository.getAuthenticationSettings()
				.getAuthenticatorId());
	}
}
