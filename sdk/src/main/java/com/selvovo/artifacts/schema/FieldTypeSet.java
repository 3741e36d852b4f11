package com.selvovo.artifacts.schema;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * An immutable set of field value types. It is a class of its own, not generic, so that its elements stay typed when
 * it is read from a raw {@code StandardField}.
 */
public final class FieldTypeSet extends ForwardingSet<Class<?>> {

	private final Set<Class<?>> types;

	public FieldTypeSet(Set<Class<?>> types) {
		// Copied into an immutable set, so later changes to the caller's set never show here; a
		// null element makes the copy throw.
		this.types = ImmutableSet.copyOf(types);
	}

	@Override
	protected Set<Class<?>> delegate() {
		return types;
	}
}
