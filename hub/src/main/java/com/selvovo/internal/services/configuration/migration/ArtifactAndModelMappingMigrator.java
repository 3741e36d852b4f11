/*
 * Migrates a mapping element by finding the repository collection that references its id as either
 * a from-mapping or a to-mapping. That collection is passed, together with the element, to the
 * mapping migration service. A mapping that no collection references yields an empty result. A
 * mapping referenced by more than one collection stops the migration with an exception.
 */
package com.selvovo.internal.services.configuration.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.internal.services.mapping.ArtifactAndModelMappingMigrationService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ArtifactAndModelMappingMigrator implements ConfigurationElementMigrator<ArtifactAndModelMapping> {

    private final ArtifactAndModelMappingMigrationService migrationService;
    /**
     * Held as a Provider, so the collection service is resolved on each migrate call rather than
     * at construction.
     */
    private final Provider<RepositoryCollectionService> repositoryCollectionService;

    @Inject
    ArtifactAndModelMappingMigrator(ArtifactAndModelMappingMigrationService migrationService,
            Provider<RepositoryCollectionService> repositoryCollectionService) {
        this.migrationService = checkNotNull(migrationService);
        this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
    }

    @Override
    public Optional<ArtifactAndModelMapping> migrate(ArtifactAndModelMapping element) {
        // Scans every collection on each call. A collection that lists the id in both its from and
        // to ids still counts once, because the filter tests each collection a single time.
        List<RepositoryCollection> collections = repositoryCollectionService.get().list().stream().filter(
                c -> c.getMappingFromModelIds().contains(element.getId())
                        || c.getMappingToModelIds().contains(element.getId())).collect(Collectors.toList());
        switch (collections.size()) {
        case 0:
            // An unreferenced mapping yields no migrated element.
            return Optional.empty();
        case 1:
            RepositoryCollection repositoryCollection = collections.get(0);
            return migrationService.migrate(repositoryCollection, element);
        // For example, two collections that both reference the id end up here. The exception
        // message names the id and lists both collections.
        default:
            throw new IllegalStateException(
                    MessageFormat.format(
                            "Mapping model id={0} is referenced by multiple repository collections, expected at most 1\nRepository Collections={1}",
                            element.getId(), collections));
        }
    }

    @Override
    public Class<ArtifactAndModelMapping> getElementType() {
        return ArtifactAndModelMapping.class;
    }

}
