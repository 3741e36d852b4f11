package com.selvovo.artifacts.types.releasemanagement;

import com.selvovo.artifacts.types.StandardOptionTag;

/**
 * Option tags that mark artifact types with their release management role.
 */
public enum ReleaseManagementArtifactTypes implements StandardOptionTag {
	/**
	 * Identity and label follow the lower-case and title-case pattern of the other option tag
	 * enums.
	 */
	RELEASE("release", "Release");

	private final String identity;
	private final String label;

	ReleaseManagementArtifactTypes(String identity, String label) {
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
