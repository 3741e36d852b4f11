/*
 * Validates a repository in two stages: first the location path is checked, and only if that adds
 * no error is a "search" GET sent to confirm the credentials work. Failures from that request
 * become validation errors instead of propagating.
 */
package com.selvovo.connector.microsoft.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.net.URI;

import javax.inject.Inject;

public class SharePointValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

    @Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
    	validateRepository(repository, validationStatus);
    	// Skips the network call when the location is already invalid.
    	if (!validationStatus.isError()) {
    		verifyAuthenticated(validationStatus);
    	}
    }

    public void validateRepository(ArtifactRepository repository, ValidationStatus validationStatus) {
		final URI location = repository.getAttributeChecked(RepositoryFields.LOCATION);
		// A path like "/PWA/default.aspx" is rejected, and the error is attached to the location
		// field.
		if (location.getPath().endsWith(".aspx")) {
			validationStatus.addError(
					"Repository location must refer to the top level of the server path (ie. http://myserver.com/PWA)",
					new Field[] { repository.getSchema().getFieldChecked(RepositoryFields.LOCATION) });
		}
	}

	private void verifyAuthenticated(ValidationStatus validationStatus) {
		try {
			// The response body is ignored; only whether the call throws matters.
			client.createGet("search").execute(Void.class);
		} catch (AuthenticationFailedException e) {
			// Both authentication and other connector failures are recorded with their message.
			validationStatus.addError(e.getMessage(), e);
		} catch (ConnectorException e) {
			validationStatus.addError(e.getMessage(), e);
		}
	}
}
