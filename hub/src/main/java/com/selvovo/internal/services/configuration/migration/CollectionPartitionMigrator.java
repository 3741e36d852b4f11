/*
 * Migrates collection partitions by delegating each one straight to the partition migration
 * service. Its order value sits one above the lowest, which places it right after the artifact
 * repository migrator under Spring's ordering. It also comes ahead of components without an order
 * annotation.
 */
package com.selvovo.internal.services.configuration.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.internal.services.collection.CollectionPartitionMigrationService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MIN_VALUE+1)
class CollectionPartitionMigrator implements ConfigurationElementMigrator<CollectionPartition> {

    private final CollectionPartitionMigrationService migrationService;

    @Inject
    CollectionPartitionMigrator(CollectionPartitionMigrationService migrationService) {
        this.migrationService = checkNotNull(migrationService);
    }

    @Override
    public Optional<CollectionPartition> migrate(CollectionPartition element) {
        return migrationService.migrate(element);
    }

    @Override
    public Class<CollectionPartition> getElementType() {
        return CollectionPartition.class;
    }
}
