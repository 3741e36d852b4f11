/*
 * Unchecked exception for a target artifact that could not be found, carrying the artifact label
 * in its message and the ArtifactNotFoundException as its cause.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

import java.text.MessageFormat;

public class TargetArtifactRemovedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TargetArtifactRemovedException(String artifactLabel, ArtifactNotFoundException cause) {
		super(MessageFormat.format("Artifact {0} not found.", artifactLabel), cause);
	}

	/**
	 * Narrows the return type; the cast holds because the sole constructor sets an
	 * ArtifactNotFoundException as cause.
	 */
	@Override
	public ArtifactNotFoundException getCause() {
		return (ArtifactNotFoundException) super.getCause();
	}
}
