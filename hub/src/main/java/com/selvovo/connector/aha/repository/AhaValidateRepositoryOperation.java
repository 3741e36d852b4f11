/*
 * Validates the repository connection with one authenticated GET of "me", and when authentication
 * fails, names the fields to blame. With the API key authenticator the API key field is reported;
 * any other authenticator falls back to the inherited field list.
 */
package com.selvovo.connector.aha.repository;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.aha.authentication.AhaApiKeyAuthenticationSchema;

import java.util.List;

public class AhaValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository artifactRepository;

	@Override
	protected void performRepositoryValidation(ValidationStatus status, ArtifactRepository artifactRepository) {
		// Validation passes when this call returns; the response body is discarded as NoValue.
		client.doGet("me", Operation.NoValue.class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException cause) {
		if (isApiKeyAuth()) {
			return ImmutableList.<Field<?>> of(AhaApiKeyAuthenticationSchema.API_KEY);
		}
		return super.getAffectedFieldsForFailedAuthentication(cause);
	}

	private boolean isApiKeyAuth() {
		// The request processor checks the same authenticator id to decide whether to send the
		// bearer header.
		return "com.selvovo.connector.aha.api.key".equals(artifactRepository.getAuthenticationSettings().getAuthenticatorId());
	}
}
