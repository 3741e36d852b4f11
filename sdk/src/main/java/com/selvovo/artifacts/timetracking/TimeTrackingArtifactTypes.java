package com.selvovo.artifacts.timetracking;

import com.selvovo.artifacts.types.StandardOptionTag;

/**
 * Option tags that mark artifact types with their time tracking role.
 */
public enum TimeTrackingArtifactTypes implements StandardOptionTag {
	/** A type whose artifacts exist only to hold tracked time, such as a time sheet. */
	TIME_TRACKING_ARTIFACT("time_tracking_artifact", "Time Tracking Artifact");

	private final String identity;
	private final String label;

	/**
	 * Each constant carries its identity and label; adding a tag means adding a constant with
	 * both.
	 */
	TimeTrackingArtifactTypes(String identity, String label) {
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
