/*
 * Converts one integration's migration status into its REST form. It combines the integration's id
 * and a label from the label provider with the status's configuration and persistence-store
 * migration statuses and its errors. Each error is turned into an API error by the injected error
 * converter, and the class holds no state beyond its two injected collaborators.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.IntegrationMigrationStatusProvider;
import com.selvovo.services.rest.model.api.RestApiApplicationError;
import com.selvovo.services.rest.model.api.RestIntegrationMigrationStatus;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationMigrationStatusConverter {

    private final RestApiApplicationErrorConverter errorConverter;
    private final LabelProvider labelProvider;

    @Inject
    IntegrationMigrationStatusConverter(RestApiApplicationErrorConverter errorConverter,
            LabelProvider labelProvider) {
        this.errorConverter = errorConverter;
        this.labelProvider = labelProvider;
    }

    public RestIntegrationMigrationStatus toRest(Integration integration,
            IntegrationMigrationStatusProvider.IntegrationMigrationStatus status) {
        String integrationLabel = labelProvider.getLabel(integration);
        // Errors keep the order they have in the status, and a status without errors yields an
        // empty list rather than null.
        List<RestApiApplicationError> errors = status.getErrors().stream()
                .map(errorConverter::toApiError)
                .collect(Collectors.toList());
        return new RestIntegrationMigrationStatus(integration.getId(), integrationLabel,
                status.getConfigurationMigrationStatus(), status.getPersistenceStoreMigrationStatus(), errors);
    }

}
