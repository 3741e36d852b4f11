package com.selvovo.artifacts.partial;

import com.selvovo.artifacts.schema.Field;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a profile of all fields except those of excluded types: single-value fields of an excluded type and
 * multi-value fields of an excluded component type.
 */
public class BlockListArtifactProfileBuilder {

	private final Set<Class<?>> types = new LinkedHashSet<>();
	private final Set<Class<?>> componentTypes = new LinkedHashSet<>();

	BlockListArtifactProfileBuilder() {
	}

	public BlockListArtifactProfileBuilder excludeType(Class<?>... excludedTypes) {
		types.addAll(Arrays.asList(excludedTypes));
		return this;
	}

	public BlockListArtifactProfileBuilder excludeComponentType(Class<?>... excludedComponentTypes) {
		componentTypes.addAll(Arrays.asList(excludedComponentTypes));
		return this;
	}

	/**
	 * The sets are copied, so later excludes do not change profiles already created.
	 */
	public ArtifactProfile create() {
		Set<Class<?>> excludedTypes = new LinkedHashSet<>(types);
		Set<Class<?>> excludedComponentTypes = new LinkedHashSet<>(componentTypes);
		return new ArtifactProfile(field -> !isExcluded(field, excludedTypes, excludedComponentTypes),
				"excluding types " + excludedTypes + ", component types " + excludedComponentTypes);
	}

	private static boolean isExcluded(Field<?> field, Set<Class<?>> types, Set<Class<?>> componentTypes) {
		// Multi-value fields are checked only against component types, and single-value fields
		// only against types. Excluding String by type still includes a multi-value field of
		// String.
		if (field.isMultiValue()) {
			Class<?> componentType = field.getComponentType();
			// A multi-value field with no component type is never excluded.
			return componentType != null && componentTypes.stream().anyMatch(type -> type.isAssignableFrom(componentType));
		}
		// isAssignableFrom makes exclusion cover subtypes, so excluding Number also excludes
		// Integer fields.
		return types.stream().anyMatch(type -> type.isAssignableFrom(field.getType()));
	}
}
