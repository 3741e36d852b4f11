/*
 * Answers artifact questions about a repository collection by spreading them over the collection's
 * partitions and delegating the per-partition work to a partition artifact service. Option listing
 * hands three things to an options processor, which decides how to combine them: the per-partition
 * lister, an exemplar-partition source and an all-partitions source. Membership and partition
 * resolution first require the artifact to share the collection's repository handle. They then
 * test partitions in the order the partition service returns them.
 */
package com.selvovo.internal.hub.collection.artifacts;

import static com.google.common.base.Functions.compose;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionListOptionsProcessor;

import java.text.MessageFormat;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultRepositoryCollectionArtifactService implements RepositoryCollectionArtifactService {

    private final CollectionPartitionArtifactService collectionPartitionArtifactService;

    private final CollectionPartitionService partitionService;

    private final CollectionPartitionListOptionsProcessor optionsProcessor;

    @Inject
    DefaultRepositoryCollectionArtifactService(CollectionPartitionArtifactService collectionPartitionArtifactService,
            CollectionPartitionService partitionService, CollectionPartitionListOptionsProcessor optionsProcessor) {
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.partitionService = partitionService;
        this.optionsProcessor = optionsProcessor;
    }

    @Override
    public Options listArtifactOptions(RepositoryCollection collection, Field<?> field) {
        // The three listers differ only in the per-partition method passed, so partition handling
        // stays in listOptions.
        return listOptions(collection, field, collectionPartitionArtifactService::listArtifactOptions);
    }

    @Override
    public Options listTestStepOptions(RepositoryCollection collection, Field<?> field) {
        return listOptions(collection, field, collectionPartitionArtifactService::listTestStepOptions);
    }

    @Override
    public Options listWorklogOptions(RepositoryCollection collection, Field<?> field) {
        return listOptions(collection, field, collectionPartitionArtifactService::listWorklogOptions);
    }

    @Override
    public boolean inCollection(RepositoryCollection collection, Artifact artifact) {
        checkCollection(collection);
        checkArtifact(artifact);
        // A repository mismatch answers false here, whereas resolvePartition rejects the same case
        // with an IllegalArgumentException.
        if (!collection.getRepositoryHandle().equals(artifact.getRepositoryHandle())) {
            return false;
        }

        // True as soon as any partition accepts the artifact; a collection with no partitions
        // yields false.
        return partitionService.findCollectionPartitions(collection).stream()
                .anyMatch(partition -> collectionPartitionArtifactService.inPartition(partition, artifact));
    }

    @Override
    public CollectionPartition resolvePartition(RepositoryCollection collection, Artifact artifact)
            throws NoMatchingPartitionException {
        checkCollection(collection);
        checkArtifact(artifact);
        // Artifacts are reduced to a handle with PartialArtifact::toHandle, and that handle serves
        // both the repository check and the error message.
        return resolvePartition(collection, artifact, PartialArtifact::toHandle,
                collectionPartitionArtifactService::inPartition);
    }

    @Override
    public CollectionPartition resolvePartition(RepositoryCollection collection, StoredArtifact storedArtifact)
            throws NoMatchingPartitionException {
        checkCollection(collection);
        checkNotNull(storedArtifact, "Must provide a storedArtifact");
        return resolvePartition(collection, storedArtifact, StoredArtifact::getHandle,
                collectionPartitionArtifactService::inPartition);
    }

    private Options listOptions(RepositoryCollection collection, Field<?> field,
            BiFunction<CollectionPartition, Field<?>, Options> listOptionsFunction) {
        // The exemplar lookup is wrapped by compose so it returns a one-element ImmutableList,
        // giving both partition sources the same list shape for the processor.
        return optionsProcessor.listOptions(collection, field, listOptionsFunction,
                compose(ImmutableList::of, partitionService::getExemplarCollectionPartition),
                partitionService::findCollectionPartitions);
    }

    /**
     * Generic over the artifact form so a full Artifact and a StoredArtifact share one search; the
     * handle function and the membership predicate must agree on type T.
     */
    private <T> CollectionPartition resolvePartition(RepositoryCollection collection, T artifact,
            Function<T, ArtifactHandle> artifactToHandleFunction,
            BiFunction<CollectionPartition, T, Boolean> artifactInPartitionFunction) {
        ArtifactHandle handle = artifactToHandleFunction.apply(artifact);
        // Checked before any partition lookup, so an artifact from another repository fails fast
        // with IllegalArgumentException.
        checkArgument(collection.getRepositoryHandle().equals(handle.getRepositoryHandle()),
                "Artifact must be from the same repository as the given collection");
        // If several partitions match, the first in the partition service's order wins; if none
        // match, NoMatchingPartitionException is thrown.
        return partitionService.findCollectionPartitions(collection).stream()
                .filter(partition -> artifactInPartitionFunction.apply(partition, artifact)).findFirst()
                .orElseThrow(noMatchingPartitionExceptionSupplier(collection, handle));
    }

    /**
     * Returned as a supplier so the message is formatted only when no partition matches.
     */
    private Supplier<NoMatchingPartitionException> noMatchingPartitionExceptionSupplier(
            RepositoryCollection collection, ArtifactHandle artifactHandle) {
        return () -> new NoMatchingPartitionException(MessageFormat.format(
                "Cannot find a project matching artifact {0} in collection {1}", artifactHandle,
                collection.getName()));
    }

    private void checkArtifact(Artifact artifact) {
        checkNotNull(artifact, "Must provide an artifact");
    }

    private void checkCollection(RepositoryCollection collection) {
        checkNotNull(collection, "Must provide a collection");
    }
}
