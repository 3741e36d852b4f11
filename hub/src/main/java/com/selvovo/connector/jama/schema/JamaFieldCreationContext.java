package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;

import java.util.Optional;

/**
 * Background context for creating a {@link Field}
 */

public class JamaFieldCreationContext {
	private final ArtifactSchemaScope scope;
	private final boolean isCreationSchema;

	public JamaFieldCreationContext(ArtifactSchemaScope scope, boolean isCreationSchema) {
		this.scope = scope;
		this.isCreationSchema = isCreationSchema;
	}

	/**
	 * Starts empty, meaning no limit, until a constrained field is reported.
	 */
	private Optional<Integer> stringFieldMaxValue = Optional.<Integer> ofNullable(null);

	/**
	 * Limits string fields to 255 characters when there are constrained string fields; otherwise no limit is set.
	 * 
	 * @param hasConstrainedStringFields
	 */
	public void setStringFieldMaxValue(boolean hasConstrainedStringFields) {
		// Only raises the limit; passing false later never clears a limit already set.
		if (hasConstrainedStringFields) {
			stringFieldMaxValue = Optional.of(JAMA_STRING_MAX_LENGTH);
		}
	}

	public Optional<Integer> getStringFieldMaxValue() {
		return stringFieldMaxValue;
	}

	public ArtifactSchemaScope getSchemaScope() {
		return scope;
	}

	public boolean isCreationSchema() {
		return isCreationSchema;
	}

	/**
	 * Declared after its use, but static initialization runs before any constructor, so the value
	 * is ready.
	 */
	private static final Integer JAMA_STRING_MAX_LENGTH = 255;
}
