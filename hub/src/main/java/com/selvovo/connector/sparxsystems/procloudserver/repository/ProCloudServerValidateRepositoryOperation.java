/*
 * Validates the connection by issuing GET /am/qc/ and discarding the response body; the validation
 * status passed in is not modified here.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class ProCloudServerValidateRepositoryOperation extends ValidateRepositoryOperation {
    @Inject
    private RestClient restClient;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        this.restClient.createGet("/am/qc/").execute(Void.class);
    }
}
