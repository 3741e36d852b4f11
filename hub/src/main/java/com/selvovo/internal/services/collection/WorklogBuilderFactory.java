/*
 * Creates worklog builders for a collection partition. It finds the artifact service by the
 * partition's repository handle, builds a blank working copy from the schema scope chosen by the
 * partition's builder strategy, and uses it as the basis for the builder. When that schema has no
 * worklogs field, a cached exemplar artifact for the partition is fetched instead, retried on
 * not-found, and if none exists the partition is reported as empty through
 * ArtifactSchemaUnavailableException.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class WorklogBuilderFactory {

    private final ExemplarArtifactCachingService artifactCachingService;

    private final CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory;

    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    WorklogBuilderFactory(ExemplarArtifactCachingService artifactCachingService,
	    CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory,
	    ArtifactServiceLocator artifactServiceLocator) {
	this.artifactCachingService = artifactCachingService;
	this.partitionBuilderStrategyFactory = partitionBuilderStrategyFactory;
	this.artifactServiceLocator = artifactServiceLocator;
    }

    public WorklogBuilder newWorklogBuilder(CollectionPartition collectionPartition) {
	ArtifactService artifactService = getArtifactService(collectionPartition);

	ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(collectionPartition);
	ArtifactWorkingCopy artifactWorkingCopy = artifactService.newArtifactWorkingCopy(artifactSchemaScope);

	// A null field means the scoped schema lacks worklogs; only then is the exemplar cache
	// consulted.
	if (artifactWorkingCopy.getSchema().getField(StandardFields.WORKLOGS) == null) {
	    // Retries on artifact-not-found are handled by ArtifactNotFoundRetrier; an empty Optional
	    // means no exemplar artifact could be obtained for the partition.
	    Optional<ArtifactWorkingCopy> workingCopy = ArtifactNotFoundRetrier.retryOnArtifactNotFound(() -> artifactCachingService
		    .get(collectionPartition));
	    if (!workingCopy.isPresent()) {
		throw new ArtifactSchemaUnavailableException(MessageFormat.format(
			"{0} is empty. To retrieve options create an artifact in this collection partition.",
			collectionPartition.getLogIdentity()));
	    }
	    // The exemplar replaces the blank working copy, so the builder is based on the exemplar's
	    // schema while the artifact service stays the one found for the partition.
	    artifactWorkingCopy = workingCopy.get();
	}

	return artifactService.newWorklogBuilder(artifactWorkingCopy);
    }

    private ArtifactService getArtifactService(CollectionPartition collectionPartition) {
	// A null repository handle fails here with NullPointerException before any service lookup.
	ArtifactRepositoryHandle repositoryHandle = checkNotNull(collectionPartition.getRepositoryHandle());
	return artifactServiceLocator.getArtifactService(repositoryHandle);
    }

    private ArtifactSchemaScope getArtifactSchemaScope(CollectionPartition collectionPartition) {
	return partitionBuilderStrategyFactory.create(collectionPartition.getRepositoryHandle())
		.createArtifactSchemaScope(collectionPartition);
    }
}
