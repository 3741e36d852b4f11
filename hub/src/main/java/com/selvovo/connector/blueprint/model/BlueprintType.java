/*
 * Named artifact type with its base type and prefix; TypeList gives Gson a concrete list type for
 * JSON arrays of types.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintType extends BlueprintNamedObject {

	@SerializedName("BaseArtifactType")
	private String baseArtifactType;
	@SerializedName("Prefix")
	private String prefix;

	@Nullable
	public String getBaseArtifactType() {
		return baseArtifactType;
	}

	/**
	 * Returns null when Prefix is absent.
	 */
	@Nullable
	public String prefix() {
		return prefix;
	}

	public static class TypeList extends ArrayList<BlueprintType> {
		private static final long serialVersionUID = 1256191240953752179L;
	}

}
