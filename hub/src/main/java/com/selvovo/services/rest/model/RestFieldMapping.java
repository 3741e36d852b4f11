/*
 * Extends the base mapping, which holds the targets and the forward value transformation, with the
 * source fields and an inverse transformation that runs the other way. A list of valid inverse
 * transformations can be attached through its setter; no constructor fills it in.
 */
package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestFieldMapping extends RestMapping {

	/**
	 * Source fields the mapping reads from; the no-argument constructor leaves this null.
	 */
	@Nullable
	private List<RestFieldDescriptor> sources;

	@Nullable
	private RestValueTransformation inverseValueTransformation;

	/**
	 * Filled only through setValidInverseValueTransformations; it is null after every constructor.
	 */
	@Nullable
	private List<RestValueTransformation> validInverseValueTransformations;

	public RestFieldMapping() {
		// Passes null targets and a null forward transformation to the base class, so a mapping
		// built this way must be filled in through its setters before use.
		super(null, null);
	}

	public RestFieldMapping(List<RestFieldDescriptor> sources, List<RestFieldDescriptor> targets,
			@Nullable RestValueTransformation valueTransformation) {
		// Delegates to the four-argument constructor with no inverse transformation, so
		// getInverseValueTransformation returns null.
		this(sources, targets, valueTransformation, null);
	}

	public RestFieldMapping(List<RestFieldDescriptor> sources, List<RestFieldDescriptor> targets,
			@Nullable RestValueTransformation valueTransformation,
			@Nullable RestValueTransformation inverseValueTransformation) {
		// Targets and the forward transformation go to the base class; sources and the inverse
		// stay in this class.
		super(targets, valueTransformation);
		this.sources = sources;
		this.inverseValueTransformation = inverseValueTransformation;
	}

	public @Nullable List<RestFieldDescriptor> getSources() {
		return sources;
	}

	public @Nullable RestValueTransformation getInverseValueTransformation() {
		return inverseValueTransformation;
	}

	public @Nullable List<RestValueTransformation> getValidInverseValueTransformations() {
		return validInverseValueTransformations;
	}

	public void setSources(@Nullable List<RestFieldDescriptor> sources) {
		this.sources = sources;
	}

	public void setInverseValueTransformation(@Nullable RestValueTransformation inverseValueTransformation) {
		this.inverseValueTransformation = inverseValueTransformation;
	}

	public void setValidInverseValueTransformations(
			@Nullable List<RestValueTransformation> validInverseValueTransformations) {
		this.validInverseValueTransformations = validInverseValueTransformations;
	}

}
