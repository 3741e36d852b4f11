package com.selvovo.artifacts.spi.artifact;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * What a connector's configurator says about artifact profiles: which fields are read together, so that a profile
 * asking for one of them gets the whole group.
 */
public class ArtifactFieldProfileConfiguration {

	/**
	 * Groups may overlap; nothing merges them at add time.
	 */
	private final List<Set<FieldTemplate<?>>> groups = new ArrayList<>();

	/**
	 * The fields of the templates are retrieved together: a profile that retrieves one retrieves them all.
	 */
	public void groupTogether(FieldTemplate<?>... templates) {
		// Duplicate templates in one call collapse to one; a single template forms a group of
		// itself.
		groups.add(ImmutableSet.copyOf(templates));
	}

	/**
	 * The templates grouped with the given one (itself included), empty if it is in no group.
	 */
	public Set<FieldTemplate<?>> getGroup(FieldTemplate<?> template) {
		// Example: groups {A, B} and {B, C}; getGroup(B) is {A, B, C}, while getGroup(A) is only
		// {A, B}, because membership is not followed transitively.
		ImmutableSet.Builder<FieldTemplate<?>> group = ImmutableSet.builder();
		for (Set<FieldTemplate<?>> candidate : groups) {
			if (candidate.contains(template)) {
				group.addAll(candidate);
			}
		}
		return group.build();
	}
}
