/*
 * Exposes, through static factory methods, the Gson type adapter factories for logical artifacts,
 * the artifact model and worklogs, so callers outside the internal package can register them on a
 * GsonBuilder. The private constructor keeps the class from being instantiated.
 */
package com.selvovo.hub.artifactmodel.serialization;

import com.google.gson.TypeAdapterFactory;
import com.selvovo.internal.hub.artifactmodel.serialization.ArtifactModelTypeAdapterFactory;
import com.selvovo.internal.hub.artifactmodel.serialization.LogicalArtifactTypeAdapter;
import com.selvovo.internal.hub.artifactmodel.serialization.WorklogTypeAdapter;

/**
 * Helper class to work with types from the artifact model in the Gson API.
 */
public class ArtifactModelTypeAdapterFactories {
	public static TypeAdapterFactory logicalArtifactTypeAdapterFactory() {
		return LogicalArtifactTypeAdapter.typeAdapterFactory();
	}

	public static TypeAdapterFactory artifactModelTypeAdapterFactory() {
		return new ArtifactModelTypeAdapterFactory();
	}

	public static TypeAdapterFactory worklogTypeAdapterFactory() {
		return WorklogTypeAdapter.typeAdapterFactory();
	}

	private ArtifactModelTypeAdapterFactories() {
	}

}
