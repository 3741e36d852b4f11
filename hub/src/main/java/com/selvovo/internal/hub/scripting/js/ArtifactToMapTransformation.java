/*
 * Specializes FilteredEntityToMapTransformation for Artifact, passing the ArtifactService as its
 * options provider, the Artifact value type and the transformation registry.
 */
package com.selvovo.internal.hub.scripting.js;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

public class ArtifactToMapTransformation extends FilteredEntityToMapTransformation<Artifact> {

	public ArtifactToMapTransformation(ArtifactService optionsProvider, ValueTransformationRegistry registry) {
		super(optionsProvider, ValueType.create(Artifact.class), registry);
	}
}
