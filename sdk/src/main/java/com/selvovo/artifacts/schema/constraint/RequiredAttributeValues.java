package com.selvovo.artifacts.schema.constraint;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

/**
 * Base of constraint configurations that accept only the given attribute values (ids). Not
 * generic, so that {@link #getValues()} keeps its type when a subclass is used raw.
 */
public abstract class RequiredAttributeValues {

	private final Set<String> values;

	RequiredAttributeValues(Collection<String> values) {
		// ImmutableSet copies the caller's collection, drops duplicates, keeps first-seen order
		// and throws on null elements.
		this.values = ImmutableSet.copyOf(values);
	}

	/**
	 * The accepted values (ids), in the order given.
	 */
	public Set<String> getValues() {
		return values;
	}
}
