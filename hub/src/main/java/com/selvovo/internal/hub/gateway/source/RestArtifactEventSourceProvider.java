/*
 * Supplies artifact event sources for REST collections, mapping each matching collection to one
 * source labelled "Gateway Collection" and named after the collection. Sources can be listed by
 * model id or by collection id, and both filter the full collection list from the service.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionService;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceProvider;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class RestArtifactEventSourceProvider extends ArtifactEventSourceProvider {

    private final RestCollectionService restCollectionService;

    @Inject
    RestArtifactEventSourceProvider(RestCollectionService restCollectionService) {
        this.restCollectionService = restCollectionService;
    }

    @Override
    public List<ArtifactEventSource> listSourcesOfModel(@NonNull String artifactModelId) {
        // The argument is the receiver, so collections without a model id simply don't match;
        // Lombok's @NonNull rejects a null argument.
        return createSourcesFromCollectionsMatching(c -> artifactModelId.equals(c.getArtifactModelId()));
    }

    @Override
    public List<ArtifactEventSource> listSourcesProvidedByCollection(@NonNull String collectionId) {
        return createSourcesFromCollectionsMatching(input -> input.getId().equals(collectionId));
    }

    @Override
    public List<ArtifactEventSource> listSourcesProvidedByCollectionPartition(@NonNull String collectionPartitionId) {
        // Partition ids never yield sources from this provider.
        return ImmutableList.of();
    }

    private List<ArtifactEventSource> createSourcesFromCollectionsMatching(Predicate<RestCollection> predicate) {
        return restCollectionService.list().stream().filter(predicate).map(this::toEventSource)
                .collect(Collectors.toList());
    }

    private ArtifactEventSource toEventSource(RestCollection collection) {

        // A collection with a null name makes checkNotNull throw, which fails the whole listing
        // rather than skipping that collection.
        return ArtifactEventSource.create(collection, "Gateway Collection",
                Preconditions.checkNotNull(collection.getName()));
    }
}
