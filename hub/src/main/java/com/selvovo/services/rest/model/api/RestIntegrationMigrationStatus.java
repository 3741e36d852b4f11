/*
 * Immutable REST response describing one integration's migration progress: its identifier and
 * label, separate statuses for the configuration migration and the persistence store migration,
 * and the errors that occurred. All values are fixed in the constructor and only read through
 * getters. The Swagger annotations describe the same fields for the published API schema.
 */
package com.selvovo.services.rest.model.api;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.ProcessStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(name = "IntegrationMigrationStatus", description = "Provides the status of an integration's migrations.")
public class RestIntegrationMigrationStatus {
    @Schema(description = "An identifier that is used to uniquely identify the integration.", required = true)
    private final String integrationId;
    @Schema(description = "The label of the integration", required = true)
    private final String integrationLabel;
    @Schema(description = "The status of the integration's configuration migration.", allowableValues = "PENDING,IN_PROGRESS,IN_ERROR,COMPLETED", required = true)
    private final ProcessStatus configurationMigrationStatus;
    @Schema(description = "The status of the integration's persistence store migration.", allowableValues = "PENDING,IN_PROGRESS,IN_ERROR,COMPLETED", required = true)
    private final ProcessStatus persistenceStoreMigrationStatus;
    @Schema(description = "The errors that occurred during migration.")
    private final List<RestApiApplicationError> errors;

    public RestIntegrationMigrationStatus(String integrationId, String integrationLabel,
            ProcessStatus configurationMigrationStatus, ProcessStatus persistenceStoreMigrationStatus,
            List<RestApiApplicationError> errors) {
        // checkNotNull throws NullPointerException at construction, so an instance always has an
        // identifier, a label and both statuses.
        this.integrationId = checkNotNull(integrationId);
        this.integrationLabel = checkNotNull(integrationLabel);
        this.configurationMigrationStatus = checkNotNull(configurationMigrationStatus);
        this.persistenceStoreMigrationStatus = checkNotNull(persistenceStoreMigrationStatus);
        // ImmutableList.copyOf throws NullPointerException for a null list or a null element, so
        // callers must pass an empty list when there are no errors, even though the schema does
        // not mark errors as required; the copy also keeps later changes to the caller's list out
        // of this object.
        this.errors = ImmutableList.copyOf(errors);
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getIntegrationLabel() {
        return integrationLabel;
    }

    public ProcessStatus getConfigurationMigrationStatus() {
        return configurationMigrationStatus;
    }

    public ProcessStatus getPersistenceStoreMigrationStatus() {
        return persistenceStoreMigrationStatus;
    }

    public List<RestApiApplicationError> getErrors() {
        return errors;
    }
}
