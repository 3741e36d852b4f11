package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A value transformation in REST form. Source and target types are type names, a tuple type being
 * its component names joined by commas. A scripted transformation carries the id of its script.
 */
public class RestValueTransformation {

	private String id;
	private String label;
	/**
	 * Example of a tuple type name: components String and Long joined by a comma give
	 * "String,Long".
	 */
	private String sourceType;
	private String targetType;
	private RestValueTransformationConfiguration configuration;
	/**
	 * scriptId is independent of configuration; both, either or neither may be set.
	 */
	private String scriptId;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	/**
	 * label has a setter but no getter here; it is still printed by toString.
	 */
	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	@Nullable
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(@Nullable String sourceType) {
		this.sourceType = sourceType;
	}

	@Nullable
	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(@Nullable String targetType) {
		this.targetType = targetType;
	}

	/**
	 * Null for transformations without configuration.
	 */
	@Nullable
	public RestValueTransformationConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(@Nullable RestValueTransformationConfiguration configuration) {
		this.configuration = configuration;
	}

	@Nullable
	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(@Nullable String scriptId) {
		this.scriptId = scriptId;
	}

	@Override
	public String toString() {
		// All six fields are printed, configuration through its own toString; null values print as
		// "null".
		return MoreObjects.toStringHelper(RestValueTransformation.class).add("id", id).add("label", label)
				.add("sourceType", sourceType).add("targetType", targetType).add("configuration", configuration)
				.add("scriptId", scriptId).toString();
	}
}
