/*
 * Mapping that supplies a constant for at most one target field, built only through the static
 * factories. Each factory fills one kind of source constant: a single string, an artifact link, or
 * a list of strings. The target and value transformation are passed on to RestMapping. The
 * per-partition values list is copied when given, and left null by the two-argument
 * createWithString.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestConstantValueMapping extends RestMapping {
	private final List<RestPartitionConstantValue> values;
	private final RestArtifactLink artifactLinkValue;
	private final String sourceValue;
	private final List<String> sourceValues;

	public static RestConstantValueMapping createWithString(String sourceValue,
			List<RestPartitionConstantValue> values, RestFieldDescriptor target,
			RestValueTransformation valueTransformation) {
		return new RestConstantValueMapping(sourceValue, null, ImmutableList.copyOf(values), target,
				valueTransformation, null);
	}

	public static RestConstantValueMapping createWithString(String sourceValue, RestFieldDescriptor target,
			RestValueTransformation valueTransformation) {
		// Unlike the other factories this one passes no partition values, so getValues returns
		// null for mappings built here.
		return new RestConstantValueMapping(sourceValue, null, null, target, valueTransformation, null);
	}

	public static RestConstantValueMapping createWithArtifactLink(RestArtifactLink artifactLinkValue,
			List<RestPartitionConstantValue> values, RestFieldDescriptor target,
			RestValueTransformation valueTransformation) {
		return new RestConstantValueMapping(null, artifactLinkValue, ImmutableList.copyOf(values), target,
				valueTransformation, null);
	}

	/**
	 * sourceValues may be null, which leaves getSourceValues null; values must not be null because
	 * ImmutableList.copyOf is applied to it.
	 */
	public static RestConstantValueMapping createWithStrings(@Nullable List<String> sourceValues,
			List<RestPartitionConstantValue> values, RestFieldDescriptor target,
			RestValueTransformation valueTransformation) {
		return new RestConstantValueMapping(null, null, ImmutableList.copyOf(values), target, valueTransformation,
				sourceValues);
	}

	/**
	 * sourceValue and artifactLinkValue cannot both be non-null
	 */
	private RestConstantValueMapping(String sourceValue, RestArtifactLink artifactLinkValue,
			List<RestPartitionConstantValue> values, RestFieldDescriptor target,
			RestValueTransformation valueTransformation, List<String> sourceValues) {
		// A null target becomes an empty target list; otherwise the list holds exactly that one
		// descriptor.
		super(target != null ? ImmutableList.of(target) : ImmutableList.<RestFieldDescriptor> of(), valueTransformation);
		this.artifactLinkValue = artifactLinkValue;
		this.sourceValue = sourceValue;
		this.values = values;
		if (sourceValues != null) {
			this.sourceValues = ImmutableList.copyOf(sourceValues);
		} else {
			this.sourceValues = null;
		}
	}

	public List<RestPartitionConstantValue> getValues() {
		return values;
	}

	public RestArtifactLink getArtifactLinkValue() {
		return artifactLinkValue;
	}

	public String getSourceValue() {
		return sourceValue;
	}

	public List<String> getSourceValues() {
		return sourceValues;
	}

}
