/*
 * For one integration and one repository collection, publishes a change event with the
 * propagate-all-fields flag for each stored artifact of the integration that lies in a partition
 * of that collection. The collection's partitions are looked up once. The integration's stored
 * artifacts are then walked through a paging iterable that asks storage for 200 at a time. Each
 * artifact is tested against the partitions in list order, and the first match supplies the
 * partition id for its event. Artifacts in no partition are skipped. Events go to the channel the
 * event bus returns for the integration.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.services.artifact.event.CollectionArtifactEventPublishingService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultCollectionArtifactEventPublishingService implements
        CollectionArtifactEventPublishingService {

    private final ArtifactEventBus eventBus;
    private final ArtifactEventFactory artifactEventFactory;
    private final CollectionPartitionService partitionService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final ArtifactStorageService artifactStorageService;

    @Inject
    DefaultCollectionArtifactEventPublishingService(ArtifactEventBus eventBus,
            ArtifactEventFactory artifactEventFactory,
            CollectionPartitionService partitionService,
            CollectionPartitionArtifactService collectionPartitionArtifactService,
            ArtifactStorageService artifactStorageService) {
        this.eventBus = Preconditions.checkNotNull(eventBus);
        this.artifactEventFactory = Preconditions.checkNotNull(artifactEventFactory);
        this.partitionService = Preconditions.checkNotNull(partitionService);
        this.collectionPartitionArtifactService = Preconditions.checkNotNull(collectionPartitionArtifactService);
        this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
    }

    @Override
    public void publishArtifactChangeEventWithPropagateAllFields(Integration integration,
            RepositoryCollection collection) {
        ArtifactEventChannel channel = eventBus.getChannel(integration);
        // Partitions are fetched once, before any artifact is read, and every artifact is tested
        // against this same list.
        generateArtifactChangeEventsWithPropagateAllFields(partitionService.findCollectionPartitions(collection),
                channel);
    }

    private void generateArtifactChangeEventsWithPropagateAllFields(List<CollectionPartition> partitions,
            ArtifactEventChannel channel) {
        // The integration is read back from the channel and used both to list artifacts and to
        // build each event.
        Integration integration = channel.getIntegration();
        // Publishes at most one event per stored artifact, one at a time as the iteration
        // proceeds.
        for (StoredArtifact artifact : new StoredArtifactIterable(integration)) {
            // An artifact outside every partition produces no event.
            findContainingPartition(partitions, artifact)
                    .ifPresent(partition -> {
                        ArtifactEvent event = artifactEventFactory.createChangeEventWithPropagateAllFields(integration,
                                artifact.getHandle(), partition.getId());
                        channel.publish(event);
                    });
        }
    }

    private Optional<CollectionPartition> findContainingPartition(List<CollectionPartition> partitions,
            StoredArtifact artifact) {
        // findFirst stops at the first partition that contains the artifact; with partitions [A,
        // B] both containing it, the event carries A's id and B is never tested.
        return partitions.stream()
                .filter(partition -> collectionPartitionArtifactService
                        .inPartition(partition, artifact))
                .findFirst();
    }

    /**
     * An inner class, so it can reach the enclosing service's artifactStorageService.
     */
    private class StoredArtifactIterable extends StorageServiceIterable<StoredArtifact> {

        /**
         * Passed to the paging superclass as the page size for each storage call.
         */
        private static final int PAGE_SIZE = 200;
        private final Integration integration;

        StoredArtifactIterable(Integration integration) {
            super(PAGE_SIZE);
            this.integration = Preconditions.checkNotNull(integration);
        }

        /**
         * Answers the paging superclass with the integration's stored artifacts at the requested
         * offset and size.
         */
        protected Page<StoredArtifact> fetchPage(int offSet, int pageSize) {
            return artifactStorageService.list(integration, offSet, pageSize);
        }
    }

}
