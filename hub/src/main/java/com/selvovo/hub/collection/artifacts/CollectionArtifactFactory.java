/*
 * Builds CollectionArtifact instances for a collection and source artifact, handing each one the
 * same injected provider and joint service. The schema service is resolved freshly on every create
 * call through an injection Provider.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class CollectionArtifactFactory {
	
	private final JointArtifactProvider jointArtifactProvider;
	private final ArtifactJointService artifactJointService;
	/**
	 * A Provider defers the lookup of the schema service from construction time to each create
	 * call.
	 */
	private final Provider<ArtifactJointSchemaService> artifactJointSchemaService;
	
	@Inject
	public CollectionArtifactFactory(JointArtifactProvider jointArtifactProvider, ArtifactJointService artifactJointService, Provider<ArtifactJointSchemaService> artifactJointSchemaService) {
		this.jointArtifactProvider = jointArtifactProvider;
		this.artifactJointService = artifactJointService;
		this.artifactJointSchemaService = artifactJointSchemaService;
	}
	
	public CollectionArtifact create(RepositoryCollection collection, Artifact sourceArtifact) {
		// Every call returns a new CollectionArtifact with its own empty joint-artifact cache, so
		// repeated calls for the same pair fetch joint artifacts again.
		return new CollectionArtifact(jointArtifactProvider, artifactJointService, artifactJointSchemaService.get(), collection, sourceArtifact);
	}

}
