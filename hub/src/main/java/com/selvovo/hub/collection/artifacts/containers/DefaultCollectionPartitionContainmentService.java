/*
 * Builds Containment objects for a collection partition and lists container links through the
 * partition's repository. getContainment asks the repository's ArtifactService for a new
 * Containment scoped by the partition's schema scope, then copies matching partition attributes
 * onto it. listContainers runs the repository call through the retrying executor, choosing the
 * overload with or without a parent link.
 */
package com.selvovo.hub.collection.artifacts.containers;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.executor.RetryingExecutor;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DefaultCollectionPartitionContainmentService implements CollectionPartitionContainmentService {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionSchemaService partitionSchemaService;
	private final RetryingExecutor retryingExecutor;

	@Override
	public Containment getContainment(CollectionPartition collectionPartition) {
		// Gives a null partition a descriptive message before getArtifactService dereferences it.
		checkCollectionPartition(collectionPartition);

		ArtifactService artifactService = getArtifactService(collectionPartition);
		Containment containmentForScope = artifactService.newContainment(getArtifactSchemaScope(collectionPartition));
		// copy the partition's attributes onto the containment wherever an equivalent field exists
		EntityAttributeCopier.from(collectionPartition).to(containmentForScope).equivalentFieldsOnly()
				.skipMissingTargetFields().copy();
		return containmentForScope;
	}

	@Override
	public List<ContainerLink> listContainers(CollectionPartition collectionPartition, Containment containment,
			Field<?> field, Optional<ContainerLink> parent) {
		// The service lookup sits inside the retried lambda, so each attempt resolves the
		// ArtifactService again from the repository handle.
		return retryingExecutor.call(() -> {
			if (parent.isPresent()) {
				return getArtifactService(collectionPartition).listContainers(containment, field, parent.get());
			} else {
				return getArtifactService(collectionPartition).listContainers(containment, field);
			}
		});
	}

	private void checkCollectionPartition(CollectionPartition collectionPartition) {
		Preconditions.checkNotNull(collectionPartition, "Must provide a collectionPartition");
	}

	private ArtifactService getArtifactService(CollectionPartition collectionPartition) {
		// A partition without a repository handle fails here with NullPointerException rather than
		// inside the locator.
		ArtifactRepositoryHandle repositoryHandle = Preconditions.checkNotNull(collectionPartition.getRepositoryHandle());
		return artifactServiceLocator.getArtifactService(repositoryHandle);
	}

	private ArtifactSchemaScope getArtifactSchemaScope(CollectionPartition collectionPartition) {
		checkCollectionPartition(collectionPartition);

		return partitionSchemaService.getArtifactSchemaScope(collectionPartition);
	}

	/**
	 * Dependencies are stored without null checks, so a null collaborator shows up only on first
	 * use.
	 */
	public DefaultCollectionPartitionContainmentService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionSchemaService partitionSchemaService, RetryingExecutor retryingExecutor) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.partitionSchemaService = partitionSchemaService;
		this.retryingExecutor = retryingExecutor;
	}

}
