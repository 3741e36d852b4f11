/*
 * Validates a Salesforce repository with a single GET on the client's base path. A failure of that
 * request is the only check performed here.
 */
package com.selvovo.connector.salesforce.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class SalesforceValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {

        // The response body is ignored. Only the request itself must succeed.
        client.doGet("", Operation.NoValue.class);
        // smoke test the ability to retrieve from the base path.
    }
}
