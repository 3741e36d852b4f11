/*
 * Bundles an import's associated artifacts into an immutable list of records. Each record pairs an
 * artifact handle with an optional artifact, an optional logical artifact and an optional set of
 * process flags. The builder in this package fills in the entries and calls the package-private
 * constructor. The constructor copies the list, so the association does not change when the
 * builder gains more entries.
 */
package com.selvovo.hub.state.transfer.models;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

/**
 * Provides a way to mark different artifacts as being associated during an import process.
 */
public class StateImportArtifactAssociation {
	/**
	 * A wrapper class designed around making information associated with an artifact, logical artifact and/or process
	 * flag to be bundled together.
	 */
	public static class ArtifactHandleWithArtifact {
		private final ArtifactHandle handle;
		private final Optional<Artifact> artifact;
		private final Optional<LogicalArtifact> logicalArtifact;
		/**
		 * When empty, no process flags were supplied. When present, the EnumSet is stored and
		 * returned as passed in, with no copy made here.
		 */
		private final Optional<EnumSet<ProcessFlag>> processFlags;

		public ArtifactHandle getHandle() {
			return handle;
		}

		public Optional<Artifact> getArtifact() {
			return artifact;
		}

		public Optional<LogicalArtifact> getLogicalArtifact() {
			return logicalArtifact;
		}

		public Optional<EnumSet<ProcessFlag>> getProcessFlags() {
			return processFlags;
		}

		/**
		 * Both the short and the full artifact method of the builder end up here; the short form
		 * passes empty values for the logical artifact and the flags.
		 */
		public ArtifactHandleWithArtifact(ArtifactHandle handle, Optional<Artifact> artifact,
				Optional<LogicalArtifact> logicalArtifact, Optional<EnumSet<ProcessFlag>> processFlags) {
			this.handle = handle;
			this.artifact = artifact;
			this.logicalArtifact = logicalArtifact;
			this.processFlags = processFlags;
		}
	}

	public static StateImportArtifactAssociationBuilder builder() {
		return new StateImportArtifactAssociationBuilder();
	}

	private final List<ArtifactHandleWithArtifact> associatedArtifacts;

	/* package */StateImportArtifactAssociation(List<ArtifactHandleWithArtifact> associatedArtifacts) {
		// Guava's copyOf takes a snapshot that rejects null elements. Code that calls
		// getAssociatedArtifacts cannot add or remove entries, because mutators throw
		// UnsupportedOperationException.
		this.associatedArtifacts = ImmutableList.copyOf(associatedArtifacts);
	}

	public List<ArtifactHandleWithArtifact> getAssociatedArtifacts() {
		return associatedArtifacts;
	}
}
