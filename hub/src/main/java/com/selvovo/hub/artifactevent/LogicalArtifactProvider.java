package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

import lombok.Data;

/**
 * Provides access to generate logical artifacts.
 */
public interface LogicalArtifactProvider {
	/**
	 * Computes a logical artifact from the specified event of the specified integration, together with its source
	 * artifact, if available.
	 */
	LogicalArtifactWithSource computeLogicalArtifactFromEvent(Integration integration, ArtifactEvent event);

	/**
	 * Computes a logical artifact from the specified {@link Artifact} and artifact type.
	 */
	LogicalArtifact computeLogicalArtifactFromArtifact(Artifact artifact, String artifactType);

	/**
	 * Computes a logical artifact from the specified {@link Artifact} in a {@link RepositoryCollection}.
	 */
	LogicalArtifact computeLogicalArtifactFromArtifact(Artifact artifact, RepositoryCollection repository);

	/**
	 * Computes a logical artifact directly from a {@link CollectionArtifact}.
	 */
	LogicalArtifact computeLogicalArtifactFromCollectionArtifact(CollectionArtifact artifact);

	/** Modify the specified artifact such that all of its fields have a Field Id that exists */
	LogicalArtifact copyWithValidSchema(LogicalArtifact artifact) throws NotFoundException;

	/**
	 * Provides lazy access to a logical artifact decoded from the provided {@link CollectionArtifact}.
	 */
	LazyLogicalArtifact createLazyLogicalArtifact(CollectionArtifact artifact);

	/**
	 * Return type for {@link LogicalArtifactProvider#computeLogicalArtifactFromEvent}. Contains both a logical artifact
	 * and an optional source artifact.
	 */
	@Data
	public static final class LogicalArtifactWithSource {
		private final LogicalArtifact logicalArtifact;
		/**
		 * Empty when the event has no source artifact available.
		 */
		private final Optional<Artifact> sourceArtifact;

		/**
		 * The constructor does no null checks. The package default is non-null, so callers pass
		 * Optional.empty() rather than null.
		 */
		public LogicalArtifactWithSource(LogicalArtifact logicalArtifact, Optional<Artifact> sourceArtifact) {
			super();
			this.logicalArtifact = logicalArtifact;
			this.sourceArtifact = sourceArtifact;
		}
	}
}
