/*
 * Handles one artifact of an integration. When exactly one of the integration's collections
 * belongs to the artifact's repository, it publishes an observe event for the artifact on the
 * integration's event channel, tagged with the import process builder's id. It then records
 * RETRIEVE as the missing-stored-artifact strategy for that artifact. The strategy is stored
 * whether or not an event was published. All four dependencies are required non-null at
 * construction.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;
import com.selvovo.hub.state.transfer.imports.MissingStoredArtifactStrategyStorageService;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RetrieveArtifactStateEventPublisher {

    private final RepositoryCollectionService collectionService;
    private final HubContextService contextService;
    private final ArtifactEventBus artifactEventBus;
    private final MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService;

    @Inject
    RetrieveArtifactStateEventPublisher(RepositoryCollectionService collectionService, HubContextService contextService,
            ArtifactEventBus artifactEventBus,
            MissingStoredArtifactStrategyStorageService missingStoredArtifactStrategyStorageService) {
        this.collectionService = Preconditions.checkNotNull(collectionService);
        this.contextService = Preconditions.checkNotNull(contextService);
        this.artifactEventBus = Preconditions.checkNotNull(artifactEventBus);
        this.missingStoredArtifactStrategyStorageService = Preconditions.checkNotNull(
                missingStoredArtifactStrategyStorageService);
    }

    void publishEvent(Integration integration, ArtifactHandle artifactHandle,
            ArtifactStateImportProcessBuilder artifactStateImportProcessBuilder) {
        // Builds the context from the integration and the single matching collection. Nothing is
        // published when the match is absent or ambiguous.
        findCollection(integration, artifactHandle).ifPresent(collection -> {
            HubContext context = contextService.create(integration, collection);
            // Passes the collection id, an empty Optional and the builder's id, which links the
            // event to the import process that requested it.
            ArtifactObserveEvent observeEvent = ArtifactEvent.createObserveEvent(context, artifactHandle, collection
                    .getId(), Optional.empty(), Optional.of(artifactStateImportProcessBuilder.getId()));
            artifactEventBus.getChannel(integration).publish(observeEvent);
        });
        // Runs after any publish, and also when no unique collection matched.
        missingStoredArtifactStrategyStorageService.store(integration, artifactHandle,
                MissingStoredArtifactStrategyStorageService.MissingStoredArtifactStrategy.RETRIEVE);
    }

    /**
     * Every collection id of the integration is retrieved before filtering. For example, no
     * matching collection gives empty, two collections on the same repository also give empty
     * because the match is ambiguous, and exactly one gives that collection.
     */
    private Optional<RepositoryCollection> findCollection(Integration integration, ArtifactHandle artifactHandle) {
        List<RepositoryCollection> collectionsMatchingRepository = integration.getCollectionIds().stream().map(
                (id) -> collectionService.retrieve(id)).filter(collectionForRepository(artifactHandle
                .getRepositoryHandle())).collect(Collectors.toList());
        if (collectionsMatchingRepository.size() == 1) {
            return collectionsMatchingRepository.stream().findFirst();
        }
        return Optional.empty();
    }

    private Predicate<? super RepositoryCollection> collectionForRepository(ArtifactRepositoryHandle repositoryHandle) {
        // Compares with equals on the repository handle, so the match follows
        // ArtifactRepositoryHandle's equality.
        return (c) -> c.getRepositoryHandle().equals(repositoryHandle);
    }

}
