/*
 * Validates a Pivotal repository by logging in with the injected REST client and treating a null
 * or empty API token as failed authentication; on success it returns without touching the
 * validation status.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class PivotalValidateRepositoryOperation extends ValidateRepositoryOperation {
	@Inject
	private RestClient client;

	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		String apiToken = PivotalAuthenticationOperation.login(client);
		if (Strings.isNullOrEmpty(apiToken)) {
			throw new AuthenticationFailedException();
		}
	}
}
