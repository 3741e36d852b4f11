/*
 * Validates a repository with one authenticated GET to /users/me and discards the response body,
 * so only whether the call succeeds matters.
 */
package com.selvovo.connector.asana.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;

import javax.inject.Inject;

public class AsanaValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// The response is read as Void, so no user fields are used, and any failure comes out of
		// the REST client call itself.
		restClient.createGet("/users/me").execute(Void.class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		// Every authentication failure is blamed on the token field, which is the only field in
		// the authentication schema.
		return ImmutableList.<Field<?>>of(AsanaAuthenticationSchema.TOKEN);
	}

}
