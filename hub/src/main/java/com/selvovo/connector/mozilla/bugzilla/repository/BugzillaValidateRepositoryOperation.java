/*
 * Checks a repository by issuing one GET to /time and never inspecting the response body.
 * Validation therefore succeeds whenever that call completes without throwing. When authentication
 * fails, the API key field is reported as the affected field.
 */
package com.selvovo.connector.mozilla.bugzilla.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaResponse;
import com.selvovo.connector.mozilla.bugzilla.repository.authentication.BugzillaAuthenticationSchema;

import java.util.List;

import javax.inject.Inject;

/**
 * Validates a repository by performing a simple request to the repository
 */
public class BugzillaValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		client.doGet("/time", BugzillaResponse.class);
	}

	/**
	 * Names the API key field alone, whatever the exception contains.
	 */
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		return ImmutableList.<Field<?>> of(BugzillaAuthenticationSchema.API_KEY);
	}

}
