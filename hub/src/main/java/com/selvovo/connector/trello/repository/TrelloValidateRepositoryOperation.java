/*
 * Validates a Trello repository setting in two steps. First it records an error when the location
 * URI has a path. Then it requests the current member so the server accepts or rejects the
 * credentials. When authentication fails, the API key and token fields are the ones reported as
 * affected.
 */
package com.selvovo.connector.trello.repository;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.trello.TrelloRepositorySchema;
import com.selvovo.connector.trello.authentication.TrelloAuthenticationSchema;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

public class TrelloValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		{
			// A null location skips the path check, and any error is attached to the location
			// field so it shows against that setting.
			URI location = repository.getAttribute(TrelloRepositorySchema.LOCATION);
			if (location != null && hasPath(location)) {
				validationStatus
						.addError(
								"Repository location should not include a path, accepted locations include https://api.trello.com/ and https://trello.com/",
								TrelloRepositorySchema.LOCATION);
			}
		}

		// a request for the current member verifies that the credentials are accepted
		client.createGet("/members/me").execute(Void.class);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		// Names both credential fields whatever the exception holds.
		return ImmutableList.of(TrelloAuthenticationSchema.API_KEY, TrelloAuthenticationSchema.TOKEN);
	}

	private boolean hasPath(URI location) {
		return !Strings.isNullOrEmpty(location.getPath()) && !location.getPath().equals("/");
	}

}
