/*
 * Checks repository settings by issuing an authenticated GET of /account. An authentication
 * failure propagates unchanged so the framework can flag the credential fields. Any other
 * connector failure is recorded on the ValidationStatus as a location error. When the repository
 * uses the token authenticator, only the API token field is marked as affected.
 */
package com.selvovo.connector.leankit;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.leankit.authentication.LeankitTokenAuthenticationSchema;
import com.selvovo.connector.leankit.model.LeanKitAccountsResponse;

import java.util.List;

import javax.inject.Inject;

/**
 * Validates a set of repository and authentication credentials.
 */
public class LeanKitValidateOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	/**
	 * The AuthenticationFailedException catch comes ahead of the ConnectorException catch, so that
	 * exception escapes instead of becoming a location error.
	 */
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repo) {
		try {
			requestAuthenticatedUser();
		} catch (AuthenticationFailedException e) {
			// PROPAGATE
			throw e;
		} catch (ConnectorException e) {
			addLocationError(validationStatus, e);
		}
	}

	/**
	 * Only the success of the call matters here. The decoded account response is discarded.
	 */
	private void requestAuthenticatedUser() {
		// https://[server]/io/account
		client.doGet("/account", LeanKitAccountsResponse.class);
	}

	/**
	 * The message adds the location field's description and the underlying exception message to a
	 * fixed explanation. The exception is attached to the error.
	 */
	private void addLocationError(ValidationStatus validationStatus, ConnectorException e) {
		StringBuilder sb = new StringBuilder();
		sb.append("Authentication credentials were not accepted by the server. ");
		sb.append("The URL may be an invalid location. ");
		sb.append(LeanKitRepositorySchema.LOCATION.getDescription()).append("\n");
		sb.append(e.getMessage());
		String locationErrorMessage = sb.toString();
		validationStatus.addError(locationErrorMessage, e);
	}

	@Override
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		if (isTokenAuthenticator()) {
			return ImmutableList.<Field<?>> of(LeankitTokenAuthenticationSchema.API_TOKEN);
		} else {
			return super.getAffectedFieldsForFailedAuthentication(exception);
		}
	}

	/**
	 * The decision rests on an exact string match against the configured authenticator id.
	 */
	private boolean isTokenAuthenticator() {
		return repository.getAuthenticationSettings().getAuthenticatorId().equals(
				"com.selvovo.connector.leankit.authenticator.token");
	}

}
