/*
 * Validates a TestRail repository by issuing a single authenticated request to the projects
 * endpoint through the injected REST client.
 */
package com.selvovo.connector.gurock.testrail.repository;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

/**
 * An operation that checks whether the specified repository can be accessed as a TestRail repository.
 */
public class TestRailValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus,
            ArtifactRepository artifactRepository) {
        // The body is read as NoValue, so only whether the request succeeds matters. The
        // validation status is left untouched here.
        restClient.doGet("get_projects", Operation.NoValue.class);
    }
}
