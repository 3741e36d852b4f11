package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A meaning given to a field beyond its type, such as holding the children of an artifact. Equal by identity.
 */
public final class FieldSemantics {

	/**
	 * The only input to equality and hashing; label and valid types are ignored.
	 */
	private final String identity;

	private final String label;

	private final Set<Class<?>> validFieldTypes;

	private final Set<Class<?>> validFieldComponentTypes;

	public FieldSemantics(String identity, String label, Set<Class<?>> validFieldTypes,
			Set<Class<?>> validFieldComponentTypes) {
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		// Both sets are copied into immutable sets, and Guava rejects null elements.
		this.validFieldTypes = ImmutableSet.copyOf(validFieldTypes);
		this.validFieldComponentTypes = ImmutableSet.copyOf(validFieldComponentTypes);
	}

	public String getIdentity() {
		return identity;
	}

	public String getLabel() {
		return label;
	}

	public Set<Class<?>> validFieldTypes() {
		return validFieldTypes;
	}

	public Set<Class<?>> validFieldComponentTypes() {
		return validFieldComponentTypes;
	}


	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof FieldSemantics && identity.equals(((FieldSemantics) obj).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}

	@Override
	public String toString() {
		return identity;
	}
}
