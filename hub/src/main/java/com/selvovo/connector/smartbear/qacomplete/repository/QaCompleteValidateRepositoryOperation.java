/*
 * Validates a repository by reading the project list from the server. validationStatus is never
 * written here, so the outcome rests only on whether the GET and its deserialization complete
 * without throwing.
 */
package com.selvovo.connector.smartbear.qacomplete.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse;

import javax.inject.Inject;

public class QaCompleteValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {

		// simple and effective - just try to read
		client.doGet(new QaCompleteUrl().forProjects(), QaCompleteListResponse.QaCompleteProjectsResponse.class);
	}

}
