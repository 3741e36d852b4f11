package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * The typed key of a connector-specific property of a {@link Field}.
 */
public final class FieldPropertyKey<T> {

	private final String name;

	private final Class<T> type;

	private FieldPropertyKey(String name, Class<T> type) {
		this.name = Preconditions.checkNotNull(name, "Must provide a name");
		this.type = Preconditions.checkNotNull(type, "Must provide a type");
	}

	public static FieldPropertyKey<String> stringProperty(String name) {
		return new FieldPropertyKey<>(name, String.class);
	}

	public static FieldPropertyKey<Boolean> booleanProperty(String name) {
		return new FieldPropertyKey<>(name, Boolean.class);
	}

	public static FieldPropertyKey<Long> longProperty(String name) {
		return new FieldPropertyKey<>(name, Long.class);
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FieldPropertyKey)) {
			return false;
		}
		FieldPropertyKey<?> other = (FieldPropertyKey<?>) obj;
		// Both name and type decide equality: stringProperty("x") and booleanProperty("x") are
		// different keys, though Field.hasProperty(String) treats them alike.
		return name.equals(other.name) && type.equals(other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		// Prints only the name, so keys of different types with one name look the same in
		// messages.
		return name;
	}
}
