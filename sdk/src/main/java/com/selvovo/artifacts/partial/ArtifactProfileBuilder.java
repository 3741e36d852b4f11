package com.selvovo.artifacts.partial;

/**
 * Starts an {@link ArtifactProfile}: all fields, an allow list or a block list.
 */
public class ArtifactProfileBuilder {

	/**
	 * A profile of only the fields to be included.
	 */
	public AllowListArtifactProfileBuilder asAllowList() {
		return new AllowListArtifactProfileBuilder();
	}

	/**
	 * A profile of all fields except the excluded ones.
	 */
	public BlockListArtifactProfileBuilder asBlockList() {
		return new BlockListArtifactProfileBuilder();
	}

	/**
	 * Makes {@link #create()} give a profile of all fields.
	 */
	public ArtifactProfileBuilder allFields() {
		// Returns this unchanged, because create already gives all fields. This only makes the
		// choice explicit.
		return this;
	}

	/**
	 * A profile of all fields.
	 */
	public ArtifactProfile create() {
		// The predicate accepts every field, whether or not allFields was called.
		return new ArtifactProfile(field -> true, "all fields");
	}
}
