/*
 * Migrates integrations with the help of the current collection partitions. For each integration
 * it lists every partition, indexes them by id and passes the integration and that map to the
 * integration migration service.
 */
package com.selvovo.internal.services.configuration.migration;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.integration.Integration;
import com.selvovo.internal.services.integration.migration.IntegrationMigrationService;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class IntegrationMigrator implements ConfigurationElementMigrator<Integration> {

    private final IntegrationMigrationService migrationService;
    private final Provider<CollectionPartitionService> partitionService;

    @Inject
    IntegrationMigrator(IntegrationMigrationService migrationService, Provider<CollectionPartitionService> partitionService) {
        this.migrationService = migrationService;
        this.partitionService = partitionService;
    }

    @Override
    public Optional<Integration> migrate(Integration integration) {
        // The map is rebuilt on every call, so it reflects the partitions present at that moment.
        Map<String, CollectionPartition> collectionPartitionsById = collectionPartitionsById();
        return migrationService.migrate(integration, collectionPartitionsById);
    }

    @Override
    public Class<Integration> getElementType() {
        return Integration.class;
    }

    private Map<String, CollectionPartition> collectionPartitionsById() {
        // The provider resolves the partition service only here. Collectors.toMap throws
        // IllegalStateException if two partitions share an id.
        return partitionService.get().list().stream().collect(Collectors.toMap(partition -> partition.getId(), partition -> partition));
    }
}
