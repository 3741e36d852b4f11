package com.selvovo.hub.collection;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A collection of artifact repositories, based on a common model for integration of data.
 */
public class RepositoryCollection extends Collection {

    // ArtifactRepository
    private final ArtifactRepositoryHandle repositoryHandle;

    // Partitions (e.g. Project & Type)
    private final List<String> collectionPartitionIds;

    // Mappings
    private final List<String> mappingToModelIds;
    private final List<String> mappingFromModelIds;

    // Joints
    private final List<String> artifactJointIds;

    /**
     * Used specifically to target possibly different collection type use cases.
     */
    private final RepositoryCollectionType type;

    /**
     * Whether all partitions of this collection are used for options.
     */
    private final boolean useAllPartitionsForOptions;

    /**
     * (optional) definition of how the collection is searched.
     */
    @Nullable
    final SearchDefinition searchDefinition;

    /**
     * (optional) reference to the model mapping denoting information that differs from the model default
     */
    @Nullable
    final String modelMappingId;

    /**
     * All values come from the builder, so the builder decides the mutability of the id lists kept
     * here.
     */
    RepositoryCollection(RepositoryCollectionBuilder collectionBuilder, String id) {
        super(collectionBuilder, id);
        this.repositoryHandle = collectionBuilder.getRepositoryHandle();
        this.collectionPartitionIds = collectionBuilder.getCollectionPartitionIds();
        this.mappingToModelIds = collectionBuilder.getMappingToModelIds();
        this.mappingFromModelIds = collectionBuilder.getMappingFromModelIds();
        this.artifactJointIds = collectionBuilder.getArtifactJointIds();
        // Stored nullable so the getter can wrap it; an absent definition becomes null.
        this.searchDefinition = collectionBuilder.getSearchDefinition().orElse(null);
        this.modelMappingId = collectionBuilder.getModelMappingId();
        this.type = collectionBuilder.getType();
        this.useAllPartitionsForOptions = collectionBuilder.getUseAllPartitionsForOptions();
    }

    /**
     * Deleting the referenced repository deletes this collection as well.
     */
    @References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
    public ArtifactRepositoryHandle getRepositoryHandle() {
        return repositoryHandle;
    }

    /**
     * Connected {@link CollectionPartition}s denoting collections into which one can partition the artifacts of the
     * given {@link ArtifactRepository}.
     */
    @References(target = CollectionPartition.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
    public List<String> getCollectionPartitionIds() {
        return collectionPartitionIds;
    }

    @References(target = ArtifactAndModelMapping.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
    public List<String> getMappingToModelIds() {
        return mappingToModelIds;
    }

    @References(target = ArtifactAndModelMapping.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
    public List<String> getMappingFromModelIds() {
        return mappingFromModelIds;
    }

    /**
     * The {@link RepositoryCollectionType} is a classification to be specific on repositories.
     */
    public RepositoryCollectionType getType() {
        return type;
    }

    /**
     * (optional) definition of how the collection is searched.
     */
    public Optional<SearchDefinition> getSearchDefinition() {
        // Returns a copy, so callers cannot mutate the stored search definition through the
        // result.
        return Optional.ofNullable(searchDefinition).map(SearchDefinition::copy);
    }

    /**
     * (optional) reference to the model mapping denoting information that differs from the model default
     */
    @References(target = RepositoryCollectionModelMapping.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
    @Nullable
    public String getModelMappingId() {
        return modelMappingId;
    }

    /**
     * List of artifact joints
     */
    @References(target = ArtifactJoint.class, targetDeleteConsequence = EntityAction.UPDATE, sourceDeleteConsequence = EntityAction.DELETE)
    public List<String> getArtifactJointIds() {
        return artifactJointIds;
    }

    public boolean isUseAllPartitionsForOptions() {
        return useAllPartitionsForOptions;
    }

    @Override
    public RepositoryCollectionBuilder copy() {
        return new RepositoryCollectionBuilder(this);
    }

    public static RepositoryCollectionBuilder builder(ArtifactRepositoryHandle repositoryHandle) {
        return new RepositoryCollectionBuilder(repositoryHandle);
    }
}
