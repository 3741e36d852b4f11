/*
 * Validates the repository by requesting the Task business object summary and discarding the
 * response. The validation status is left untouched, so any outcome comes from how the request
 * itself behaves.
 */
package com.selvovo.connector.cherwell.servicemanagement.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class ServiceManagementValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        client.createGet("/getbusinessobjectsummary/busobname/Task").execute(Void.class);
    }

}
