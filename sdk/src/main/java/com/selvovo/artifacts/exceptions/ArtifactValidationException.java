package com.selvovo.artifacts.exceptions;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The repository refused an artifact as invalid.
 */
public class ArtifactValidationException extends ValidationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: it is not serialized, so a deserialized exception returns null here.
	 */
	private final transient @Nullable ArtifactHandle artifactHandle;

	public ArtifactValidationException(@Nullable ArtifactHandle artifactHandle, ValidationStatus validationStatus) {
		super(validationStatus);
		this.artifactHandle = artifactHandle;
	}

	/**
	 * The artifact that was refused, or null if it does not exist yet (e.g. on creation).
	 */
	public @Nullable ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}
}
