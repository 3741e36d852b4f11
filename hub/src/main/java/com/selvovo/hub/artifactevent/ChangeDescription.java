/*
 * Records one change within an artifact event as a change type, an optional field, an optional
 * original value and a required new value. Three static factories cover the shapes used: field
 * updates with both values, new field values with no original value, and transitions with neither
 * a field nor an original value. Each factory passes Optionals to the private constructor, which
 * unwraps them into nullable fields that the getters wrap again.
 */
package com.selvovo.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes a change that is part of an artifact event.
 */
public class ChangeDescription {

	public enum ChangeType {
		UPDATE, ADDITION, TRANSITION;
	}

	/**
	 * Null only for entries built by createForTransition; read it through getField.
	 */
	@Nullable
	private final FieldDescriptor<?> field;

	private final ChangeType type;
	@Nullable
	private final String originalValue;
	private final String newValue;

	public static ChangeDescription createForFieldChange(FieldDescriptor<?> fieldDescriptor, String originalValue,
			String newValue) {
		Preconditions.checkNotNull(fieldDescriptor, "Must provide a field");
		Preconditions.checkNotNull(originalValue, "Must provide originalValue");
		return new ChangeDescription(Optional.of(fieldDescriptor), ChangeType.UPDATE, Optional.of(originalValue),
				newValue);
	}

	/**
	 * Any change type is accepted from the caller. The original value is always empty here, and a
	 * null newValue fails in the constructor.
	 */
	public static ChangeDescription createForNewFieldValue(FieldDescriptor<?> fieldDescriptor,
			ChangeType changeType, String newValue) {
		Preconditions.checkNotNull(fieldDescriptor, "Must provide a field");
		// No original value supplied for this change type
		return new ChangeDescription(Optional.of(fieldDescriptor), changeType, Optional.empty(), newValue);
	}

	public static ChangeDescription createForTransition(String newValue) {
		Preconditions.checkNotNull(newValue, "Must provide newValue");
		// No original value supplied for TRANSITION change type
		// No field supplied for TRANSITION change type
		return new ChangeDescription(Optional.empty(), ChangeType.TRANSITION, Optional.empty(), newValue);
	}

	public Optional<FieldDescriptor<?>> getField() {
		return Optional.ofNullable(field);
	}

	public String getNewValue() {
		return newValue;
	}

	/**
	 * @return optional original value
	 */
	public Optional<String> getOriginalValue() {
		return Optional.ofNullable(originalValue);
	}

	public ChangeType getType() {
		return type;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ChangeDescription.class).add("field", field).add("type", type)
				.add("newValue", newValue).add("originalValue", originalValue).toString();
	}

	private ChangeDescription(Optional<FieldDescriptor<?>> fieldDescriptor, ChangeType changeType,
			Optional<String> originalVal, String newVal) {
		// The Optional itself must not be null. An empty one is stored as null, which the
		// package's non-null default allows only because the field is marked Nullable.
		this.field = Preconditions.checkNotNull(fieldDescriptor, "Must provide a field").orElse(null);
		this.type = Preconditions.checkNotNull(changeType, "Must provide changeType");
		this.originalValue = Preconditions.checkNotNull(originalVal, "Must provide originalValue").orElse(null);
		this.newValue = Preconditions.checkNotNull(newVal, "Must provide newValue");
	}

}
