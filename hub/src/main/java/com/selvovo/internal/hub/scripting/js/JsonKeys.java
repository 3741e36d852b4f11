/*
 * Holds the string keys used in the maps handed to scripts. Several constants share a value, such
 * as id and label, so they are told apart only by the map they appear in.
 */
package com.selvovo.internal.hub.scripting.js;

public class JsonKeys {
	
	/**
	 * Has the same value as CONTAINER_KEY_ID, CONTEXT_KEY_FIELD_ID and TRANSITION_KEY_ID.
	 */
	public static final String RELATIONSHIP_KEY_ID = "id";

	public static final String CONTAINER_KEY_ID = "id";
	public static final String CONTAINER_KEY_SUMMARY = "summary";

	public static final String WEBLINK_KEY_LOCATION = "location";
	public static final String WEBLINK_KEY_LABEL = "label";
	
	/**
	 * These are the top-level keys of the context maps that ScriptContextFactory builds.
	 */
	public static final String CONTEXT_KEY_SOURCE_ARTIFACT = "sourceArtifact";
	public static final String CONTEXT_KEY_TARGET_ARTIFACT = "targetArtifact";
	public static final String CONTEXT_KEY_TARGET_REPOSITORY_ARTIFACT = "targetRepositoryArtifact";
	public static final String CONTEXT_KEY_SOURCE_TEST_STEP = "sourceTestStep";
	public static final String CONTEXT_KEY_TARGET_TEST_STEP = "targetTestStep";
	public static final String CONTEXT_KEY_SOURCE_WORKLOG = "sourceWorklog";
	public static final String CONTEXT_KEY_TARGET_WORKLOG = "targetWorklog";
	public static final String CONTEXT_KEY_SOURCE_FIELD = "sourceField";
	public static final String CONTEXT_KEY_TARGET_FIELD = "targetField";
	public static final String CONTEXT_KEY_SOURCE_FIELDS = "sourceFields";
	public static final String CONTEXT_KEY_TARGET_FIELDS = "targetFields";
	/**
	 * These keys are used inside each per-field map; options holds a list of option labels.
	 */
	public static final String CONTEXT_KEY_FIELD_ID = "id";
	public static final String CONTEXT_KEY_FIELD_LABEL = "label";
	public static final String CONTEXT_KEY_FIELD_OPTIONS = "options";
	
	public static final String TRANSITION_KEY_ATTRIBUTES = "attributes";
	public static final String TRANSITION_KEY_ID = "id";
	public static final String TRANSITION_KEY_LABEL = "label";

	private JsonKeys() {
		// prevent construction of a constants class
	}

}
