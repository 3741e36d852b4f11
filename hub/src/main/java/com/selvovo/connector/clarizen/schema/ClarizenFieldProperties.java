/*
 * Holds property keys attached to connector fields: a boolean synthetic flag, which the type,
 * location, ancestor and worklog fields set, and a string key for a referenced entity.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Defines the {@link FieldPropertyKey}s used by the Clarizen connector.
 */
public class ClarizenFieldProperties {

	/**
	 * The private constructor stops the constant holder from being instantiated.
	 */
	@SuppressWarnings("unused")
	private ClarizenFieldProperties() {
	}
	
	public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("isSynthetic");
	public static final FieldPropertyKey<String> REFERENCED_ENTITY = FieldPropertyKey.stringProperty("clarizen.referenced.entity");

}
