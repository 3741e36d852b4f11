/*
 * Immutable holder for one artifact in an exported association. It always has a handle. The
 * artifact, logical artifact and process flags are each Optional, so an export can tell a missing
 * value apart from an empty one. The getters return the stored references as they are.
 */
package com.selvovo.hub.state.transfer.export;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ProcessFlag;

import java.util.EnumSet;
import java.util.Optional;

public class AssociatedArtifactExportModel {

	public AssociatedArtifactExportModel(ArtifactHandle handle, Optional<String> artifact,
			Optional<String> logicalArtifact, Optional<EnumSet<ProcessFlag>> processFlags) {
		this.handle = handle;
		this.artifact = artifact;
		this.logicalArtifact = logicalArtifact;
		this.processFlags = processFlags;
	}

	private final ArtifactHandle handle;
	private final Optional<String> artifact;
	private final Optional<String> logicalArtifact;
	/**
	 * The set of flags is itself wrapped in Optional, so "no flags recorded" differs from an empty
	 * EnumSet.
	 */
	private final Optional<EnumSet<ProcessFlag>> processFlags;

	public ArtifactHandle getHandle() {
		return handle;
	}

	public Optional<String> getArtifact() {
		return artifact;
	}

	public Optional<String> getLogicalArtifact() {
		return logicalArtifact;
	}

	public Optional<EnumSet<ProcessFlag>> getProcessFlags() {
		return processFlags;
	}
}
