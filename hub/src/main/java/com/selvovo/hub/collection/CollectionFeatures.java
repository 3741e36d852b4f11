/*
 * Holds the licensed feature constant for artifact joints, and the private constructor keeps the
 * class from being instantiated.
 */
package com.selvovo.hub.collection;

import com.selvovo.hub.license.LicensedFeature;

public class CollectionFeatures {

	private CollectionFeatures() {
	}

	/**
	 * Support for the artifact joints feature
	 */
	public static final LicensedFeature<Void> ARTIFACT_JOINTS = LicensedFeature.create(
			"com.selvovo.hub.collection.artifact.joints", "Artifact Joints", Void.class);

}
