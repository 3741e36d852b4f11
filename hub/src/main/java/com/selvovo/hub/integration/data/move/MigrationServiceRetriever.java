package com.selvovo.hub.integration.data.move;

import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

public interface MigrationServiceRetriever {

    /**
     * Retrieves the migration service for the integration with the given id, if there is one.
     */
    public Optional<MigrationService> getMigrationService(String integrationId);

    /**
     * Same lookup as the id-based overload, for a caller that already has the integration loaded.
     */
    public Optional<MigrationService> getMigrationService(Integration integration);
}
