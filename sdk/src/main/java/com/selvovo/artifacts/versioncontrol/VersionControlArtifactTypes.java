package com.selvovo.artifacts.versioncontrol;

import com.selvovo.artifacts.types.StandardOptionTag;

/**
 * Option tags that mark artifact types with their version control role.
 */
public enum VersionControlArtifactTypes implements StandardOptionTag {
	COMMIT("commit", "Commit");

	private final String identity;
	private final String label;

	/**
	 * Each constant fixes its identity and label at construction; neither changes at run time.
	 */
	VersionControlArtifactTypes(String identity, String label) {
		this.identity = identity;
		this.label = label;
	}

	@Override
	public String getIdentity() {
		return identity;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
