/*
 * Mutable description of a collection backed by a repository, tying it to a repository id, its
 * partitions and a number of related settings. The four list-valued setters pass their input
 * through copyOrNull, so the getters return immutable lists that are detached from the caller's
 * original; every other field is stored as given. With no explicit constructor, every reference
 * field starts null and useAllPartitionsForOptions starts false, so callers must set what they
 * rely on.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class RestRepositoryCollection extends RestAbstractCollection {

    private String repositoryId;
    private List<RestCollectionPartition> collectionPartitions;
    private List<String> mappingIds;
    private List<String> artifactJointIds;
    private RestRepositoryCollectionType type;
    private RestSearchDefinition searchDefinition;
    private RestRepositoryCollectionModelMapping modelMapping;
    private List<RestCollectionPartitionReplacement> collectionPartitionReplacements;

    /**
     * A primitive, so it defaults to false until it is set.
     */
    private boolean useAllPartitionsForOptions;

    /**
     * For callers that need partitions to be present: throws NullPointerException if they were
     * never set or were set to null, instead of returning null as getCollectionPartitions does.
     */
    @NonNull
    public List<RestCollectionPartition> getCollectionPartitionsChecked() {
        return Preconditions.checkNotNull(collectionPartitions);
    }

    public void setCollectionPartitions(@Nullable List<RestCollectionPartition> collectionPartitions) {
        this.collectionPartitions = copyOrNull(collectionPartitions);
    }

    public void setMappingIds(@Nullable List<String> mappingIds) {
        this.mappingIds = copyOrNull(mappingIds);
    }

    public void setArtifactJointIds(@Nullable List<String> artifactJointIds) {
        this.artifactJointIds = copyOrNull(artifactJointIds);
    }

    public void setCollectionPartitionReplacements(
            @Nullable List<RestCollectionPartitionReplacement> collectionPartitionReplacements) {
        this.collectionPartitionReplacements = copyOrNull(collectionPartitionReplacements);
    }

    /**
     * Null stays null rather than becoming an empty list. ImmutableList.copyOf throws
     * NullPointerException on any null element, so lists that contain nulls are rejected at the
     * setter.
     */
    private <T> List<T> copyOrNull(List<T> list) {
        return list == null ? null : ImmutableList.copyOf(list);
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * Returns the immutable copy made by the setter, or null if none was set.
     */
    public List<RestCollectionPartition> getCollectionPartitions() {
        return collectionPartitions;
    }

    public List<String> getMappingIds() {
        return mappingIds;
    }

    public List<String> getArtifactJointIds() {
        return artifactJointIds;
    }

    public RestRepositoryCollectionType getType() {
        return type;
    }

    public RestSearchDefinition getSearchDefinition() {
        return searchDefinition;
    }

    public RestRepositoryCollectionModelMapping getModelMapping() {
        return modelMapping;
    }

    public List<RestCollectionPartitionReplacement> getCollectionPartitionReplacements() {
        return collectionPartitionReplacements;
    }

    public boolean isUseAllPartitionsForOptions() {
        return useAllPartitionsForOptions;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public void setType(RestRepositoryCollectionType type) {
        this.type = type;
    }

    public void setSearchDefinition(RestSearchDefinition searchDefinition) {
        this.searchDefinition = searchDefinition;
    }

    public void setModelMapping(RestRepositoryCollectionModelMapping modelMapping) {
        this.modelMapping = modelMapping;
    }

    public void setUseAllPartitionsForOptions(boolean useAllPartitionsForOptions) {
        this.useAllPartitionsForOptions = useAllPartitionsForOptions;
    }

}
