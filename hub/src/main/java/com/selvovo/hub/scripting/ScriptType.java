package com.selvovo.hub.scripting;

/**
 * Kind of script; ScriptModelBuilder.validate() requires one to be set.
 */
public enum ScriptType {
	/**
	 * A script for transforming state transitions on artifacts.
	 */
	ARTIFACT_STATE_TRANSITION,
	/**
	 * Transform request payloads prior to processing.
	 */
	PAYLOAD_TRANSFORMATION,
	/**
	 * Transform person data to an account name.
	 */
	PERSON_MAPPING,
	/**
	 * Transform values prior to display or update.
	 */
	VALUE_TRANSFORMATION;

}
