/*
 * Groups three entity mapping configurations, for artifacts, test steps and worklogs, with an
 * artifact model id and person-mapping settings. The three mapping objects are created once in the
 * constructor and never replaced, so callers change them in place through the returned references.
 * The id and person fields stay null until set.
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holds the information to map artifacts, worklogs, and test steps
 */
public class RestInvertibleArtifactAndModelMapping {
	/**
	 * Final and created empty in the constructor, so each getter returns the same live, never-null
	 * instance on every call.
	 */
	private final RestInvertibleEntityMappings artifactMappings;
	private final RestInvertibleEntityMappings testStepMappings;
	private final RestInvertibleEntityMappings worklogMappings;
	private String artifactModelId;

	private String personMappingScriptId;
	/**
	 * May be null, because the setter accepts null.
	 */
	private RestEntity defaultPersonHandle;

	public RestInvertibleArtifactAndModelMapping() {
		artifactMappings = new RestInvertibleEntityMappings();
		testStepMappings = new RestInvertibleEntityMappings();
		worklogMappings = new RestInvertibleEntityMappings();
	}

	public String getArtifactModelId() {
		return artifactModelId;
	}

	public void setArtifactModelId(@Nullable String artifactModelId) {
		this.artifactModelId = artifactModelId;
	}

	public String getPersonMappingScriptId() {
		return personMappingScriptId;
	}

	public void setPersonMappingScriptId(String personMappingScriptId) {
		this.personMappingScriptId = personMappingScriptId;
	}

	public void setDefaultPersonHandle(@Nullable RestEntity defaultPersonHandle) {
		this.defaultPersonHandle = defaultPersonHandle;
	}

	public @Nullable RestEntity getDefaultPersonHandle() {
		return defaultPersonHandle;
	}

	public RestInvertibleEntityMappings getArtifactMappings() {
		return artifactMappings;
	}

	public RestInvertibleEntityMappings getTestStepMappings() {
		return testStepMappings;
	}

	public RestInvertibleEntityMappings getWorklogMappings() {
		return worklogMappings;
	}

}
