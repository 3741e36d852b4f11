/*
 * Builds the logical artifact for an artifact in a collection. If that computation throws, the
 * error is logged and the previously stored logical artifact is returned. If none is stored, a
 * fresh working copy of the collection's artifact model is returned as its logical artifact.
 */
package com.selvovo.internal.hub.sync.storage;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
/* package */class SafeLogicalArtifactProvider {

	private final Logger logger = LoggerFactory.getLogger(SafeLogicalArtifactProvider.class);

	private final LogicalArtifactProvider logicalArtifactProvider;
	private final ArtifactStorageService artifactStorageService;
	private final ArtifactModelService artifactModelService;

	@Inject
	/* package */SafeLogicalArtifactProvider(LogicalArtifactProvider logicalArtifactProvider,
			ArtifactStorageService artifactStorageService, ArtifactModelService artifactModelService) {
		this.logicalArtifactProvider = logicalArtifactProvider;
		this.artifactStorageService = artifactStorageService;
		this.artifactModelService = artifactModelService;
	}

	/* package */LogicalArtifact createLogicalArtifactFromArtifactSafely(Integration integration,
			RepositoryCollection collection, Artifact artifact) {
		Preconditions.checkState(collection.getArtifactModelId() != null, "collection must have artifactModelId");
		// The model is loaded before the try, so a failure to load it propagates instead of being
		// caught. The model is needed for the fallback, which orElse builds eagerly even when a
		// stored logical artifact exists.
		ArtifactModel artifactModel = artifactModelService.retrieve(Preconditions.checkNotNull(collection.getArtifactModelId()));

		try {
			return logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact, collection);
		} catch (Exception e) {
			logger.error(MessageFormat.format("Cannot create logical artifact from artifact {0}: {1}",
					artifact.toHandle(), e.getMessage()), e);
			return artifactStorageService.retrieveLogicalArtifact(integration, artifact.toHandle())
					.orElse(artifactModel.createWorkingCopy().toLogicalArtifact());
		}
	}
}
