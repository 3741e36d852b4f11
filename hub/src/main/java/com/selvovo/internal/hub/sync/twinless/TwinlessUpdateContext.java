/*
 * Immutable bundle of everything one twinless update needs: the integration, collection pair,
 * logical source artifact, target collection and partition, target artifact as loaded before any
 * change, artifact model, effective mapping and the update itself. The constructor rejects null
 * for every argument with NullPointerException, so no getter returns null. The delta computer
 * reads the mapping, source artifact, collection pair, partition and update from it. The result
 * computer uses the original target artifact as the base on which step deltas are replayed.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;

class TwinlessUpdateContext {
	private final Integration integration;
	private final CollectionPair collectionPair;
	private final LogicalArtifact sourceArtifact;
	private final RepositoryCollection targetCollection;
	private final CollectionPartition targetPartition;
	/**
	 * Kept unchanged as the starting state; TwinlessUpdateResultComputer opens a fresh working
	 * copy of it to combine all step deltas.
	 */
	private final Artifact originalTargetArtifact;
	private final ArtifactModel artifactModel;
	private final ArtifactAndModelMapping effectiveMapping;
	private final TwinlessUpdate twinlessUpdate;

	/**
	 * Every argument is mandatory; a missing partition fails here rather than later in Optional.of
	 * inside the delta computer.
	 */
	TwinlessUpdateContext(Integration integration, CollectionPair collectionPair, LogicalArtifact sourceArtifact,
			RepositoryCollection targetCollection, CollectionPartition targetPartition,
			Artifact originalTargetArtifact, ArtifactModel artifactModel, ArtifactAndModelMapping effectiveMapping,
			TwinlessUpdate twinlessUpdate) {
		super();
		this.integration = Preconditions.checkNotNull(integration);
		this.collectionPair = Preconditions.checkNotNull(collectionPair);
		this.sourceArtifact = Preconditions.checkNotNull(sourceArtifact);

		this.targetCollection = Preconditions.checkNotNull(targetCollection);
		this.targetPartition = Preconditions.checkNotNull(targetPartition);
		this.originalTargetArtifact = Preconditions.checkNotNull(originalTargetArtifact);

		this.artifactModel = Preconditions.checkNotNull(artifactModel);
		this.effectiveMapping = Preconditions.checkNotNull(effectiveMapping);

		this.twinlessUpdate = Preconditions.checkNotNull(twinlessUpdate);
	}

	public Integration getIntegration() {
		return integration;
	}

	public CollectionPair getCollectionPair() {
		return collectionPair;
	}

	public LogicalArtifact getSourceArtifact() {
		return sourceArtifact;
	}

	public RepositoryCollection getTargetCollection() {
		return targetCollection;
	}

	public CollectionPartition getTargetPartition() {
		return targetPartition;
	}

	public Artifact getOriginalTargetArtifact() {
		return originalTargetArtifact;
	}

	public ArtifactModel getArtifactModel() {
		return artifactModel;
	}

	public ArtifactAndModelMapping getEffectiveMapping() {
		return effectiveMapping;
	}

	public TwinlessUpdate getTwinlessUpdate() {
		return twinlessUpdate;
	}
}
