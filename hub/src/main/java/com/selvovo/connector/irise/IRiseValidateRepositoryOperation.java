/*
 * Validates a repository by fetching its configurations through IRiseClient. The result is
 * discarded, so validation succeeds whenever the call returns, and any exception it throws
 * propagates to the caller.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class IRiseValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private RestClient client;

    @SuppressWarnings("unchecked")
    @Override
    @Blocking
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        // Cause any exceptions to propagate.
        new IRiseClient(client).getConfigurations();
    }
}
