/*
 * Migrates an integration by passing the routing of each collection pair, along with the
 * partitions keyed by id, to RoutingMigrationService. A pair is rebuilt only when its routing
 * migration yields a value; pairs without routing are kept as they are. A new integration is built
 * only when the migrated list differs from the original.
 */
package com.selvovo.internal.services.integration.migration;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Routing;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationMigrationService {
    private final RoutingMigrationService routingMigrationService;

    @Inject
    public IntegrationMigrationService(RoutingMigrationService routingMigrationService) {
        this.routingMigrationService = routingMigrationService;
    }

    /**
     * Returns empty when no pair changed, which tells the caller there is nothing to store. The
     * comparison relies on list and CollectionPair equality.
     */
    public Optional<Integration> migrate(Integration integration,
            Map<String, CollectionPartition> collectionPartitionsById) {
        List<CollectionPair> migrated = migrateCollectionPairs(integration.getCollectionPairs(),
                collectionPartitionsById);
        if (!integration.getCollectionPairs().equals(migrated)) {
            return Optional.of(integration.copy().collectionPairs(migrated).generateCollectionPairs().create());
        } else {
            return Optional.empty();
        }
    };

    private List<CollectionPair> migrateCollectionPairs(List<CollectionPair> collectionPairs,
            Map<String, CollectionPartition> collectionPartitionsById) {
        return collectionPairs.stream().map(pair -> migrateCollectionPair(pair, collectionPartitionsById)).collect(
                Collectors.toList());
    };

    /**
     * The pair itself is returned when there is no migrated routing, so unchanged pairs stay equal
     * in the list comparison.
     */
    private CollectionPair migrateCollectionPair(CollectionPair pair,
            Map<String, CollectionPartition> collectionPartitionsById) {
        Optional<Routing> migratedRouting = migrateRouting(pair, collectionPartitionsById);
        if (migratedRouting.isPresent()) {
            return pair.copy().routing(migratedRouting.get()).create();
        }
        return pair;
    }

    private Optional<Routing> migrateRouting(CollectionPair pair,
            Map<String, CollectionPartition> collectionPartitionsById) {
        // flatMap yields empty both for a pair without routing and for a routing that needs no
        // migration.
        return pair.getRouting().flatMap(
                routing -> routingMigrationService.migrateRouting(routing, collectionPartitionsById));
    }

}
