/*
 * Gson-mapped artifact type holding its property type metadata; getProperties returns an immutable
 * copy, or an empty list when PropertyTypes is missing.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class BlueprintArtifactType {

	@SerializedName("PropertyTypes")
	private List<BlueprintPropertyMetadata> properties;

	@NonNull
	public List<BlueprintPropertyMetadata> getProperties() {
		return properties == null ? ImmutableList.<BlueprintPropertyMetadata> of() : ImmutableList.copyOf(properties);
	}

}
