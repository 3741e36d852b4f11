package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

/**
 * Outcome of checking an imported association: one status for the pair and one for each side, all
 * three always non-null.
 */
public class ArtifactAssociationValidationResult {

	/**
	 * How the pair relates to associations that already exist.
	 */
	public enum ExistingAssociationStatus {
		NOT_ASSOCIATED, // This association could be added
		ALREADY_ASSOCIATED, // No need to add this association as both artifacts already exist in the same bucket
		CONFLICTING // Partial match - one of the paired artifacts is in another association
	}

	/**
	 * Status of a single side of the pair.
	 */
	public enum ArtifactStatus {
		MISSING, // Artifact not found (or, Hub is not running).
		CONFLICTING, // Already associated with a different artifact.
		VALID, // Artifact you can pair.
		INVALID // This artifact can't be tracked (e.g., due to record filters).
	}

	private final ExistingAssociationStatus associationStatus;
	private final ArtifactStatus leftArtifactStatus;
	private final ArtifactStatus rightArtifactStatus;

	/**
	 * Every status is required; a null for any of the three throws NullPointerException.
	 */
	public ArtifactAssociationValidationResult(ExistingAssociationStatus associationStatus,
			ArtifactStatus leftArtifactStatus, ArtifactStatus rightArtifactStatus) {
		this.associationStatus = Preconditions.checkNotNull(associationStatus, "associationStatus is required");
		this.leftArtifactStatus = Preconditions.checkNotNull(leftArtifactStatus, "leftArtifactStatus is required");
		this.rightArtifactStatus = Preconditions.checkNotNull(rightArtifactStatus, "rightArtifactStatus is required");
	}

	/**
	 * Returns a status describing how the imported association relates to the existing associations.
	 *
	 * @return the {@link ExistingAssociationStatus} of the imported association.
	 */

	public ExistingAssociationStatus getExistingAssociationStatus() {
		return associationStatus;
	}

	public ArtifactStatus getLeftArtifactStatus() {
		return leftArtifactStatus;
	}

	public ArtifactStatus getRightArtifactStatus() {
		return rightArtifactStatus;
	}
}
