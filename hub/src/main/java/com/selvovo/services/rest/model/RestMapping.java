package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holds a mapping to one or more targets, providing arity mapping and value mapping.
 */
public class RestMapping {
	/**
	 * Every field is nullable; the constructor sets only targets and the transformation, leaving
	 * validValueTransformations null until set.
	 */
	@Nullable
	private List<RestFieldDescriptor> targets;
	@Nullable
	private RestValueTransformation valueTransformation;
	@Nullable
	private List<RestValueTransformation> validValueTransformations;

	/**
	 * Package-private, so only code in this package can create a mapping with targets and a
	 * transformation.
	 */
	RestMapping(List<RestFieldDescriptor> targets, RestValueTransformation valueTransformation) {
		this.targets = targets;
		this.valueTransformation = valueTransformation;
	}

	public @Nullable List<RestFieldDescriptor> getTargets() {
		return targets;
	}

	/**
	 * Returns null if this mapping has multiple targets.
	 */
	public @Nullable RestValueTransformation getValueTransformation() {
		return valueTransformation;
	}

	/**
	 * Returns null unless this is a single-target mapping.
	 */
	public @Nullable List<RestValueTransformation> getValidValueTransformations() {
		return validValueTransformations;
	}

	public void setTargets(@Nullable List<RestFieldDescriptor> targets) {
		this.targets = targets;
	}

	public void setValueTransformation(@Nullable RestValueTransformation valueTransformation) {
		this.valueTransformation = valueTransformation;
	}

	public void setValidValueTransformations(@Nullable List<RestValueTransformation> validValueTransformations) {
		this.validValueTransformations = validValueTransformations;
	}

}
