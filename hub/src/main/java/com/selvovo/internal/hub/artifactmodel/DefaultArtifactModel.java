/*
 * Declares a package-private ArtifactModel subclass that only forwards its id and builder to the
 * ArtifactModel constructor.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelBuilder;

class DefaultArtifactModel extends ArtifactModel {

	public DefaultArtifactModel(String id, ArtifactModelBuilder artifactModelBuilder) {
		super(id, artifactModelBuilder);
	}

}
