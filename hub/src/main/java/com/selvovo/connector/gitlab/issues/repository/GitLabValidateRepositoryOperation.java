/*
 * Validates a repository by making one authenticated GET on /issues. The result is discarded, so
 * the only thing checked is whether the call succeeds.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;

import java.util.List;

import javax.inject.Inject;

public class GitLabValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus,
			ArtifactRepository repository) {
		// The response body is ignored; the request only exercises the location and the token.
		client.doGet("/issues", GitLabIssue[].class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException authFailure) {
		// The token is the only credential the schema declares, so it is the field reported when
		// authentication fails. The cast types the list as Field<?>.
		return ImmutableList.of((Field<?>) GitLabAuthenticationSchema.TOKEN);
	}
}
