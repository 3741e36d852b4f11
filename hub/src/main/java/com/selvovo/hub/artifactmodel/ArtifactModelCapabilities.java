package com.selvovo.hub.artifactmodel;

/**
 * Each capability has a matching optional schema, and ArtifactModel.validate() requires the two to
 * appear together.
 */
public enum ArtifactModelCapabilities {
	/**
	 * Capability for testing.
	 */
	TESTING,
	/**
	 * Capability for worklogs.
	 */
	WORKLOG, 
}
