/*
 * Holds one association pair as a read-only value: a pair id, an optional integration and, for
 * each side, a handle with summary plus an optional repository collection and collection
 * partition. It also carries optional creation and last-processed times and an orphan flag. Every
 * field is final and set once in the constructor, and each getter returns the stored reference as
 * it is.
 */
package com.selvovo.hub.association;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Date;
import java.util.Optional;

/**
 * A simplified representation of a complete artifact association
 */
public class ArtifactAssociationPair {

	private final String pairId;
	/**
	 * Absent values are empty Optionals rather than null. Under the package's non-null default,
	 * the Optional references themselves are expected to be non-null.
	 */
	private final Optional<Integration> integration;
	private final ArtifactHandleWithSummary artifactHandle;
	private final Optional<RepositoryCollection> artifactRepositoryCollection;
	private final Optional<CollectionPartition> artifactCollectionPartition;

	/**
	 * The associated side mirrors the artifact side: a handle with summary, then an optional
	 * collection and partition.
	 */
	private final ArtifactHandleWithSummary associatedArtifactHandle;
	private final Optional<RepositoryCollection> associatedArtifactRepositoryCollection;
	private final Optional<CollectionPartition> associatedArtifactCollectionPartition;

	/**
	 * Both timestamps are optional, so a pair with no recorded creation or processing time carries
	 * empty Optionals.
	 */
	private final Optional<Date> creationTime;
	private final Optional<Date> lastProcessedTime;
	/**
	 * Set by the caller; nothing here derives it from the other fields, so it is independent of
	 * whether integration is empty.
	 */
	private final boolean isOrphanedPair;

	/**
	 * Arguments are stored directly, so the Date objects inside the Optionals are the same mutable
	 * instances the caller passed in.
	 */
	public ArtifactAssociationPair(String pairId, Optional<Integration> integration,
			ArtifactHandleWithSummary artifactHandle, Optional<RepositoryCollection> artifactRepositoryCollection,
			Optional<CollectionPartition> artifactCollectionPartition,
			ArtifactHandleWithSummary associatedArtifactHandle,
			Optional<RepositoryCollection> associatedArtifactRepositoryCollection,
			Optional<CollectionPartition> associatedArtifactCollectionPartition, Optional<Date> creationTime,
			Optional<Date> lastProcessedTime, boolean isOrphanedPair) {
		// The explicit super() only runs Object's constructor and adds no behavior.
		super();
		this.pairId = pairId;
		this.integration = integration;
		this.artifactHandle = artifactHandle;
		this.artifactRepositoryCollection = artifactRepositoryCollection;
		this.artifactCollectionPartition = artifactCollectionPartition;
		this.associatedArtifactHandle = associatedArtifactHandle;
		this.associatedArtifactRepositoryCollection = associatedArtifactRepositoryCollection;
		this.associatedArtifactCollectionPartition = associatedArtifactCollectionPartition;
		this.creationTime = creationTime;
		this.lastProcessedTime = lastProcessedTime;
		this.isOrphanedPair = isOrphanedPair;
	}

	public String getPairId() {
		return pairId;
	}

	public Optional<Integration> getIntegration() {
		return integration;
	}

	/**
	 * @return the artifactHandle
	 */
	public ArtifactHandleWithSummary getArtifactHandle() {
		return artifactHandle;
	}

	/**
	 * @return the artifactRepositoryCollection (optional)
	 */
	public Optional<RepositoryCollection> getArtifactRepositoryCollection() {
		return artifactRepositoryCollection;
	}

	/**
	 * @return the artifactCollectionPartition (optional)
	 */
	public Optional<CollectionPartition> getArtifactCollectionPartition() {
		return artifactCollectionPartition;
	}

	/**
	 * @return the associatedArtifactHandle
	 */
	public ArtifactHandleWithSummary getAssociatedArtifactHandle() {
		return associatedArtifactHandle;
	}

	/**
	 * @return the associatedArtifactRepositoryCollection (optional)
	 */
	public Optional<RepositoryCollection> getAssociatedArtifactRepositoryCollection() {
		return associatedArtifactRepositoryCollection;
	}

	/**
	 * @return the associatedArtifactCollectionPartition (optional)
	 */
	public Optional<CollectionPartition> getAssociatedArtifactCollectionPartition() {
		return associatedArtifactCollectionPartition;
	}

	/**
	 * @return the creationTime
	 */
	public Optional<Date> getCreationTime() {
		return creationTime;
	}

	/**
	 * @return the lastProcessedTime
	 */
	public Optional<Date> getLastProcessedTime() {
		return lastProcessedTime;
	}

	/**
	 * @return the isOrphanedPair
	 */
	public boolean isOrphanedPair() {
		return isOrphanedPair;
	}
}
