/*
 * Collects the settings of a repository collection step by step and turns them into a
 * RepositoryCollection through create(). A builder starts either empty from a repository handle or
 * as an editable copy of an existing collection. Its list fields live in the builder's own
 * ArrayLists, so edits to the builder do not change the lists it was given. Chained setters return
 * this, and list getters hand out immutable snapshots. create() passes the builder itself to the
 * RepositoryCollection constructor and supplies a random id when none was set.
 */
package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class RepositoryCollectionBuilder extends CollectionBuilder {
	private final ArtifactRepositoryHandle repositoryHandle;
	private final List<String> collectionPartitionIds;
	private final List<String> mappingToModelIds;
	private final List<String> mappingFromModelIds;
	/**
	 * Not final because artifactJointIds(...) swaps in a new list instead of clearing and
	 * refilling the old one.
	 */
	private List<String> artifactJointIds;
	/**
	 * Stays non-null: the setter rejects a null Optional, so pass Optional.empty() to clear the
	 * search definition.
	 */
	private Optional<SearchDefinition> searchDefinition = Optional.empty();
	/**
	 * Null means no model mapping is set; the setter accepts null to clear it again.
	 */
	private @Nullable String modelMappingId;
	private RepositoryCollectionType type;
	private boolean useAllPartitionsForOptions;

	protected RepositoryCollectionBuilder(RepositoryCollection collection) {
		super(collection);
		this.repositoryHandle = collection.getRepositoryHandle();
		this.collectionPartitionIds = new ArrayList<String>(collection.getCollectionPartitionIds());
		this.mappingFromModelIds = new ArrayList<>(collection.getMappingFromModelIds());
		this.mappingToModelIds = new ArrayList<>(collection.getMappingToModelIds());
		this.artifactJointIds = new ArrayList<>(collection.getArtifactJointIds());
		// The search definition and model mapping id are read straight from the collection's
		// fields; a null search definition becomes Optional.empty().
		this.searchDefinition = Optional.ofNullable(collection.searchDefinition);
		this.modelMappingId = collection.modelMappingId;
		this.type = collection.getType();
		this.useAllPartitionsForOptions = collection.isUseAllPartitionsForOptions();
	}

	/**
	 * Package-private entry point for a brand-new collection that implicitly runs the superclass
	 * no-arg constructor. A null handle fails at once with a NullPointerException. Type defaults
	 * to WORK_ITEM, modelMappingId to null and useAllPartitionsForOptions to false.
	 */
	RepositoryCollectionBuilder(ArtifactRepositoryHandle repositoryHandle) {
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
		this.collectionPartitionIds = new ArrayList<String>();
		this.mappingToModelIds = new ArrayList<>();
		this.mappingFromModelIds = new ArrayList<>();
		this.artifactJointIds = new ArrayList<>();
		this.searchDefinition = Optional.empty();
		this.type = RepositoryCollectionType.WORK_ITEM;
	}

	/**
	 * These overrides only narrow the return type, so a chain such as id(...).name(...).type(...)
	 * keeps the RepositoryCollectionBuilder methods in reach.
	 */
	@Override
	public RepositoryCollectionBuilder id(@Nullable String id) {
		super.id(id);
		return this;
	}

	@Override
	public RepositoryCollectionBuilder name(@Nullable String name) {
		super.name(name);
		return this;
	}

	@Override
	public RepositoryCollectionBuilder description(@Nullable String description) {
		super.description(description);
		return this;
	}

	@Override
	public RepositoryCollectionBuilder artifactModelId(@Nullable String artifactModelId) {
		super.artifactModelId(artifactModelId);
		return this;
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	public List<String> getCollectionPartitionIds() {
		// Returns a snapshot: later changes to the builder do not show in it, and callers cannot
		// modify it.
		return ImmutableList.copyOf(collectionPartitionIds);
	}

	public RepositoryCollectionBuilder collectionPartitionId(String collectionPartitionId) {
		Preconditions.checkNotNull(collectionPartitionId, "Must provide a collectionPartitionId");
		// A repeated id throws IllegalArgumentException naming that id, so the list never holds
		// the same partition twice.
		Preconditions.checkArgument(!this.collectionPartitionIds.contains(collectionPartitionId),
				"Duplicate collectionPartitionId: %s", collectionPartitionId);
		this.collectionPartitionIds.add(collectionPartitionId);
		return this;
	}

	public RepositoryCollectionBuilder collectionPartitionIds(List<String> collectionPartitionIds) {
		Preconditions.checkNotNull(collectionPartitionIds, "Must provide collectionPartitionIds");
		// Detects duplicates by comparing set and list sizes. For ["p1","p2","p1"] this is 2
		// against 3, so it throws before the current list is touched, and a rejected call leaves
		// the old contents in place.
		Preconditions.checkArgument(new HashSet<String>(collectionPartitionIds).size() == collectionPartitionIds
				.size(), "collectionPartitionIds must not contain duplicates");
		// Clear then addAll replaces the contents with copied elements, so later edits to the
		// caller's list are not seen here.
		this.collectionPartitionIds.clear();
		this.collectionPartitionIds.addAll(collectionPartitionIds);
		return this;
	}

	public List<String> getMappingToModelIds() {
		return ImmutableList.copyOf(mappingToModelIds);
	}

	public RepositoryCollectionBuilder mappingToModelIds(List<String> artifactEntityMappingModelIds) {
		Preconditions.checkNotNull(artifactEntityMappingModelIds, "Must specify artifactEntityMappingModelIds");
		Preconditions.checkArgument(
				new HashSet<String>(artifactEntityMappingModelIds).size() == artifactEntityMappingModelIds.size(),
				"artifactEntityMappingModelIds must not contain duplicates");
		this.mappingToModelIds.clear();
		this.mappingToModelIds.addAll(artifactEntityMappingModelIds);
		return this;
	}

	public RepositoryCollectionBuilder mappingToModelId(String artifactEntityMappingModelId) {
		checkArtifactEntityMappingModelId(artifactEntityMappingModelId);

		// Unlike collectionPartitionId, a duplicate here throws IllegalStateException. The message
		// is built with MessageFormat on every call, even when the check passes.
		Preconditions.checkState(!this.mappingToModelIds.contains(artifactEntityMappingModelId),
				MessageFormat.format("Duplicate artifactEntityMappingModelId: {0}", artifactEntityMappingModelId));
		this.mappingToModelIds.add(artifactEntityMappingModelId);
		return this;
	}

	public RepositoryCollectionBuilder removeMappingToModelId(String artifactEntityMappingModelId) {
		checkArtifactEntityMappingModelId(artifactEntityMappingModelId);

		// Removing an id that is absent throws IllegalStateException. Because both adding paths
		// refuse duplicates, remove(Object) drops the only occurrence.
		Preconditions.checkState(this.mappingToModelIds.contains(artifactEntityMappingModelId),
				MessageFormat.format("artifactEntityMappingModelId: {0} is not present", artifactEntityMappingModelId));
		this.mappingToModelIds.remove(artifactEntityMappingModelId);
		return this;
	}

	public List<String> getMappingFromModelIds() {
		return ImmutableList.copyOf(mappingFromModelIds);
	}

	public RepositoryCollectionBuilder mappingFromModelIds(List<String> artifactEntityMappingModelIds) {
		Preconditions.checkNotNull(artifactEntityMappingModelIds, "Must specify artifactEntityMappingModelIds");
		Preconditions.checkArgument(
				new HashSet<String>(artifactEntityMappingModelIds).size() == artifactEntityMappingModelIds.size(),
				"artifactEntityMappingModelIds must not contain duplicates");
		this.mappingFromModelIds.clear();
		this.mappingFromModelIds.addAll(artifactEntityMappingModelIds);
		return this;
	}

	/**
	 * Follows the same null, duplicate and exception rules as mappingToModelId, but for the
	 * from-model list.
	 */
	public RepositoryCollectionBuilder mappingFromModelId(String artifactEntityMappingModelId) {
		checkArtifactEntityMappingModelId(artifactEntityMappingModelId);

		Preconditions.checkState(!this.mappingFromModelIds.contains(artifactEntityMappingModelId),
				MessageFormat.format("Duplicate artifactEntityMappingModelId: {0}", artifactEntityMappingModelId));
		this.mappingFromModelIds.add(artifactEntityMappingModelId);
		return this;
	}

	public RepositoryCollectionBuilder removeMappingFromModelId(String artifactEntityMappingModelId) {
		checkArtifactEntityMappingModelId(artifactEntityMappingModelId);

		Preconditions.checkState(this.mappingFromModelIds.contains(artifactEntityMappingModelId),
				MessageFormat.format("artifactEntityMappingModelId: {0} is not present", artifactEntityMappingModelId));
		this.mappingFromModelIds.remove(artifactEntityMappingModelId);
		return this;
	}

	public RepositoryCollectionType getType() {
		return type;
	}

	public RepositoryCollectionBuilder type(RepositoryCollectionType type) {
		// Rejecting null keeps type always set, starting from WORK_ITEM or the copied collection's
		// type.
		this.type = Preconditions.checkNotNull(type, "Must provide a type");
		return this;
	}

	public Optional<SearchDefinition> getSearchDefinition() {
		return searchDefinition;
	}

	public RepositoryCollectionBuilder searchDefinition(Optional<SearchDefinition> searchDefinition) {
		this.searchDefinition = Preconditions.checkNotNull(searchDefinition, "Must provide a searchDefinition");
		return this;
	}

	public @Nullable String getModelMappingId() {
		return modelMappingId;
	}

	public RepositoryCollectionBuilder modelMappingId(@Nullable String modelMappingId) {
		this.modelMappingId = modelMappingId;
		return this;
	}

	public RepositoryCollectionBuilder artifactJointIds(List<String> artifactJointIds) {
		// Unlike the other list setters, this applies no duplicate check and replaces the field
		// with a fresh copy of the given list.
		this.artifactJointIds = new ArrayList<String>(Preconditions.checkNotNull(artifactJointIds,
				"must provide artifactJointIds"));
		return this;
	}

	public List<String> getArtifactJointIds() {
		return ImmutableList.copyOf(artifactJointIds);
	}

	@Override
	public RepositoryCollection create() {
		String collectionId = getId();
		if (collectionId == null) {
			// Each create() without an id draws a new UUID, so two calls on the same builder yield
			// collections with different ids; set id(...) to keep it stable.
			collectionId = UUID.randomUUID().toString();
		}
		return new RepositoryCollection(this, collectionId);
	}

	/**
	 * Shared by the add and remove methods of both mapping lists, so a null id fails with a
	 * NullPointerException before any list lookup.
	 */
	private void checkArtifactEntityMappingModelId(String artifactEntityMappingModelId) {
		Preconditions.checkNotNull(artifactEntityMappingModelId, "Must specify an artifactEntityMappingModelId");
	}

	/**
	 * Plain flag with no validation; it is false on a new builder and copied from the source
	 * collection otherwise.
	 */
	public RepositoryCollectionBuilder useAllPartitionsForOptions(boolean useAllPartitionsForOptions) {
		this.useAllPartitionsForOptions = useAllPartitionsForOptions;
		return this;
	}

	public boolean getUseAllPartitionsForOptions() {
		return this.useAllPartitionsForOptions;
	}
}
