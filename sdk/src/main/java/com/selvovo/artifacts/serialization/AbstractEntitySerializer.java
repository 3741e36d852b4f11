package com.selvovo.artifacts.serialization;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;

/**
 * Serializer of entities, with a check that an entity is valid against its schema.
 */
public abstract class AbstractEntitySerializer<T extends Entity> extends Serializer<T> {

	protected AbstractEntitySerializer(Class<T> type) {
		super(type);
	}

	/**
	 * Throws IllegalArgumentException if the entity does not validate.
	 */
	protected void checkValid(T entity) {
		ValidationStatus status = entity.validate();
		// Only an error status throws; any other status passes. The message names the entity's
		// runtime class.
		if (status.isError()) {
			throw new IllegalArgumentException(MessageFormat.format("Invalid {0}: {1}",
					entity.getClass().getSimpleName(), status.getMessage()));
		}
	}
}
