/*
 * Supplies artifact event sources backed by repository collections, with one source per collection
 * partition. A collection's partitions are its own partition ids followed by the partition ids of
 * each artifact joint it references. Each id is retrieved from the partition service and wrapped
 * with the CollectionPartition type name and the partition's log identity. Sources can be listed
 * for an artifact model, found through the models of a collection's mappings, for one collection,
 * or for one partition.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceProvider;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionArtifactEventSourceProvider extends ArtifactEventSourceProvider {

    private final CollectionService collectionService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final ArtifactAndModelMappingService artifactAndModelMappingService;
    private final ArtifactJointService artifactJointService;

    @Inject
    RepositoryCollectionArtifactEventSourceProvider(CollectionService collectionService,
            RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            ArtifactAndModelMappingService artifactEntityMappingModelService, ArtifactJointService artifactJointService) {
        this.collectionService = collectionService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.artifactAndModelMappingService = artifactEntityMappingModelService;
        this.artifactJointService = artifactJointService;
    }

    @Override
    public List<ArtifactEventSource> listSourcesOfModel(String artifactModelId) {
        // Scans every repository collection and keeps those with at least one mapping to the
        // model. Partitions are not deduplicated, so a partition shared by two matching
        // collections yields two sources.
        return repositoryCollectionService
                .list()
                .stream()
                .filter(c -> matchesArtifactModel(c, artifactModelId))
                .flatMap(this::convertToArtifactEventSources)
                .collect(Collectors.toList());
    }

    @Override
    public List<ArtifactEventSource> listSourcesProvidedByCollectionPartition(@NonNull String collectionPartitionId) {
        CollectionPartition collectionPartition = collectionPartitionService.retrieve(collectionPartitionId);
        // Always one element, and there is no check that the partition belongs to a repository
        // collection.
        return ImmutableList.of(toArtifactEventSource(collectionPartition));
    }

    @Override
    public List<ArtifactEventSource> listSourcesProvidedByCollection(@NonNull String collectionId) {
        Collection collection = collectionService.retrieve(collectionId);
        // Collections of any other kind provide no sources, and the result is an empty list rather
        // than an error.
        if (collection instanceof RepositoryCollection) {
            return convertToArtifactEventSources(RepositoryCollection.class.cast(collection)).collect(
                    Collectors.toList());
        }
        return ImmutableList.of();
    }

    private boolean matchesArtifactModel(RepositoryCollection collection, String artifactModelId) {
        // Retrieves each mapping by id and stops at the first one whose artifact model id equals
        // the requested id.
        return collection.getMappingToModelIds().stream()
                .map(artifactAndModelMappingService::retrieve)
                .map(ArtifactAndModelMapping::getArtifactModelId)
                .anyMatch(artifactModelId::equals);
    }

    private ArtifactEventSource toArtifactEventSource(CollectionPartition collectionPartition) {
        return ArtifactEventSource.create(collectionPartition, CollectionPartition.class.getSimpleName(),
                collectionPartition.getLogIdentity());
    }

    private Stream<ArtifactEventSource> convertToArtifactEventSources(RepositoryCollection collection) {
        // Own partitions come first, then joint partitions, with no duplicates removed. For
        // example, a partition listed directly and also through a joint produces two sources.
        // Retrieval is lazy and happens only when the stream is consumed.
        return Streams.concat(collection.getCollectionPartitionIds().stream(), getArtifactJointPartitionIds(collection))
                .map(collectionPartitionService::retrieve)
                .map(this::toArtifactEventSource);
    }

    private Stream<String> getArtifactJointPartitionIds(RepositoryCollection collection) {
        // Each joint is retrieved and its partition id collection is flattened into a single
        // stream of ids.
        return collection.getArtifactJointIds().stream()
                .map(artifactJointService::retrieve)
                .map(ArtifactJoint::getCollectionPartitionIds)
                .flatMap(java.util.Collection::stream);
    }
}
