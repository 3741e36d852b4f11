/*
 * Brings a collection's saved search definition up to date through the migration service of the
 * connector behind the collection's repository. The public migrate finds the connector by the
 * repository handle's connector kind, then the private overload resolves the repository from the
 * registry and asks the migration service for a search-definition migration. The result is empty
 * both when the collection has no search definition and when the migration reports nothing to
 * change; otherwise it is a copy built from the collection with the migrated search definition
 * set.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Migrates Collection objects based on the current model.
 */
@Component
public class RepositoryCollectionMigrationService {

    private final ConnectorDiscoveryService connectorDiscoveryService;

    /**
     * Resolved through the provider at each migration rather than held as a registry instance.
     */
    private final Provider<ArtifactRepositoryRegistry> repositoryRegistry;

    @Inject
    RepositoryCollectionMigrationService(
	    ConnectorDiscoveryService connectorDiscoveryService, 
	    Provider<ArtifactRepositoryRegistry> repositoryRegistry
	) {
	this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
	this.repositoryRegistry = checkNotNull(repositoryRegistry);
    }

    public Optional<RepositoryCollection> migrate(RepositoryCollection collection) {
        checkNotNull(collection);
        
        // Collections without a search definition need no migration, so no connector lookup is
        // made for them.
        if (collection.getSearchDefinition().isPresent()) {
            ArtifactConnector connector = connectorDiscoveryService.getConnector(collection.getRepositoryHandle()
                    .getConnectorKind());
            MigrationService migrationService = connector.getMigrationService();
            return migrate(migrationService, collection);
        } else {
            return Optional.empty();
        }
    }

    private Optional<RepositoryCollection> migrate(MigrationService migrationService, 
            RepositoryCollection collection) {
        ArtifactRepository repository = repositoryRegistry.get().retrieve(collection.getRepositoryHandle());
        // The unchecked get() relies on the public migrate having confirmed that the search
        // definition is present.
        SearchDefinition originalSearchDefinition = collection.getSearchDefinition().get();
        
        EntityMigration<SearchDefinition> searchDefinitionMigration = migrationService.newSearchDefinitionMigration(
                repository, originalSearchDefinition.getSearchType(), originalSearchDefinition);
        
        // An empty result here means the definition needs no change; a present value always holds
        // a newly built collection.
        if (searchDefinitionMigration.isMigrationRequired()) {
            return Optional.of(performMigration(collection, searchDefinitionMigration));
        } else {
            return Optional.empty();
        }
    }

    private RepositoryCollection performMigration(RepositoryCollection originalCollection, 
            EntityMigration<SearchDefinition> searchDefinitionMigration) {
        // The migration itself is executed only here, after isMigrationRequired() returned true.
        return originalCollection.copy()
                .searchDefinition(Optional.of(searchDefinitionMigration.migrate().getMigratedEntity())).create();
    }
}
