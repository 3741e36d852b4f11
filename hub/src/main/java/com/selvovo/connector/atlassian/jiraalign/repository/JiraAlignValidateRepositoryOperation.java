/*
 * Validates a Jira Align repository by calling the whoami users endpoint with the configured
 * credentials. If authentication fails, it points the user at the API token field.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;

public class JiraAlignValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus status, ArtifactRepository repository) {
		// The response body is discarded; the check relies on the call completing without an
		// exception.
		client.createGet("/users/whoami").execute(Void.class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException authException) {
		// The API token is the only credential field, so any authentication failure is reported
		// against it.
		return ImmutableList.<Field<?>> of(JiraAlignApiKeyAuthenticationSchema.API_TOKEN);
	}

}
