/*
 * Finds the repositories that an event reaches through an integration's collection pairs. It keeps
 * the pairs whose source collection id equals the event's collection id and looks up both
 * collections of each pair. Every collection that is a RepositoryCollection contributes its
 * repository handle. Duplicate handles are removed, keeping the first one seen, and the result is
 * an immutable list.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChannelRepositoryResolutionService {

    private final CollectionService collectionService;

    @Inject
    ChannelRepositoryResolutionService(CollectionService collectionService) {
        this.collectionService = checkNotNull(collectionService);
    }

    /**
     * @return resolved repositories which are watched as a result of event being located in watched collection. Order
     *         of repositories will be deterministic, but consumer should be receptive to change to ordering.
     * @see ArtifactEvent#getCollectionId()
     * @see RepositoryCollection
     */
    public List<ArtifactRepositoryHandle> resolveRepositories(ArtifactEvent event, Integration integration) {
        String sourceCollectionId = event.getCollectionId();
        // For example, with an event in collection A and pairs (A, X), (A, Y) and (C, Z), where X
        // and Y are repository collections for the same handle h1 and A is not a repository, both
        // A pairs yield h1 and distinct reduces the result to [h1]. If no pair matches, the list
        // is empty.
        return integration.getCollectionPairs().stream()
                .filter(cp -> cp.getSourceCollectionId().equals(sourceCollectionId))
                .flatMap(this::determinePairRepositories).distinct().collect(ImmutableList.toImmutableList());
    }

    private Stream<ArtifactRepositoryHandle> determinePairRepositories(CollectionPair collectionPair) {
        String sourceCollectionId = collectionPair.getSourceCollectionId();
        String targetCollectionId = collectionPair.getTargetCollectionId();
        // Both ends are looked up, so a source collection that is itself a repository also adds
        // its own handle. Collections that are not repositories are filtered out below.
        Collection sourceCollection = collectionService.retrieve(sourceCollectionId);
        Collection targetCollection = collectionService.retrieve(targetCollectionId);
        return ImmutableList.of(sourceCollection, targetCollection).stream()
                .filter(RepositoryCollection.class::isInstance).map(RepositoryCollection.class::cast)
                .map(RepositoryCollection::getRepositoryHandle);
    }

}
