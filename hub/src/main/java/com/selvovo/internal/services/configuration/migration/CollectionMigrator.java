/*
 * Migrates collection elements, but only repository collections. These go to the repository
 * collection migration service, and the result is widened back to Collection. Any other kind of
 * collection yields an empty result.
 */
package com.selvovo.internal.services.configuration.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.internal.services.collection.RepositoryCollectionMigrationService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionMigrator implements ConfigurationElementMigrator<Collection> {

    private final RepositoryCollectionMigrationService collectionMigrationService;

    @Inject
    CollectionMigrator(RepositoryCollectionMigrationService collectionMigrationService) {
        this.collectionMigrationService = checkNotNull(collectionMigrationService);
    }

    @Override
    public Optional<Collection> migrate(Collection element) {
        if (element instanceof RepositoryCollection) {
            // Mapping the cast over the Optional keeps an empty result from the service empty.
            return collectionMigrationService.migrate((RepositoryCollection) element)
                    .map(Collection.class::cast);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public Class<Collection> getElementType() {
        // Reports the base type, so the instanceof check in migrate does the narrowing to
        // repository collections.
        return Collection.class;
    }
}
