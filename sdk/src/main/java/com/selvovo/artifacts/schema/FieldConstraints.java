package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The constraints on the values of a field, each with its configuration.
 */
public final class FieldConstraints {

	/**
	 * A shared empty instance, returned by of() for every empty map.
	 */
	private static final FieldConstraints NONE = new FieldConstraints(ImmutableMap.of());

	private final ImmutableMap<FieldConstraint<?>, Object> configurations;

	private FieldConstraints(Map<FieldConstraint<?>, Object> configurations) {
		// Guava's copy rejects null keys and values, so every present constraint has a non-null
		// configuration; constraints with no configuration store a Boolean.
		this.configurations = ImmutableMap.copyOf(configurations);
	}

	public static FieldConstraints none() {
		return NONE;
	}

	/**
	 * Constraints with the given configurations, by constraint.
	 */
	public static FieldConstraints of(Map<FieldConstraint<?>, Object> configurations) {
		// Empty input always yields NONE. equals compares the maps, so a FieldConstraints built
		// empty some other way would still be equal to it.
		return configurations.isEmpty() ? NONE : new FieldConstraints(configurations);
	}

	public boolean hasConstraint(FieldConstraint<?> constraint) {
		return configurations.containsKey(constraint);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no such constraint
	 */
	@SuppressWarnings("unchecked")
	public <C> C getConfiguration(FieldConstraint<C> constraint) {
		Object configuration = configurations.get(constraint);
		// Null here can only mean the constraint is absent.
		Preconditions.checkArgument(configuration != null, "No constraint %s", constraint);
		// Unchecked: the cast holds only if the entry was stored with the constraint's
		// configuration type.
		return (C) configuration;
	}

	public Set<FieldConstraint<?>> getConstraints() {
		// Keeps insertion order, which is the order Field.validate reports errors in.
		return configurations.keySet();
	}


	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof FieldConstraints && configurations.equals(((FieldConstraints) obj).configurations);
	}

	@Override
	public int hashCode() {
		return configurations.hashCode();
	}

	@Override
	public String toString() {
		return configurations.toString();
	}
}
