/*
 * Validates a Remedy repository by issuing a minimal REST query and then checking that the
 * artifact location attribute is set. A missing location is only logged as an error.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.repository.RemedyRepositorySchema;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestValidateRepositoryOperation extends ValidateRepositoryOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemedyRestValidateRepositoryOperation.class);

    @Inject
    private RestClient restClient;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        performRestValidation();
        performLocationSubstituteValidation(repository);
    }

    private void performRestValidation() {
        // Requests a single People row with one field; the response is discarded, so only making
        // the request matters here.
        restClient.doGet("/CTM:People?limit=1&fields=values(Person+ID)", RemedyRestResponse.class);
    }

    private void performLocationSubstituteValidation(ArtifactRepository repository) {
        // Only absence is checked here; any non-null value passes whatever its format.
        if (repository.getAttribute(RemedyRepositorySchema.ARTIFACT_LOCATION) == null) {
            LOGGER.error(
                "{} must have a valid input for Remedy REST. See connector docs for details on how to format the field.",
                RemedyRepositorySchema.ARTIFACT_LOCATION.getLabel());
        }
    }
}
