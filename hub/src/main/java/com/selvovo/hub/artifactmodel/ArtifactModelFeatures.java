/*
 * Declares a single licensed feature constant whose value type is BuiltInArtifactModels.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.hub.license.LicensedFeature;

public class ArtifactModelFeatures {
	public static final LicensedFeature<BuiltInArtifactModels> CUSTOM_BUILT_IN_ARTIFACT_MODELS = LicensedFeature.create("com.selvovo.services.custom.built.in.artifact.models",
			"Custom Built in Artifact Models", BuiltInArtifactModels.class);
}
