/*
 * Decides whether a collection partition counts as sorted under a set of wrapped search
 * definitions. Each definition is asked through its wrapper, which gets a supplier of the artifact
 * service capabilities for the partition. The supplier looks up the artifact service for the
 * partition's repository and the partition's schema scope, then asks that service for its
 * capabilities in that scope. The partition is sorted only if every definition reports it as
 * sorted.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Set;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SearchDefinitionSortService {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;

	@Inject
	SearchDefinitionSortService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionSchemaService collectionPartitionSchemaService) {
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.collectionPartitionSchemaService = checkNotNull(collectionPartitionSchemaService);
	}

	/**
	 * allMatch stops at the first definition that is not sorted and returns true for an empty set.
	 */
	boolean isSorted(CollectionPartition partition, Set<ImmutableSearchDefinitionWrapper> wrappedSearchDefinitions) {
		return wrappedSearchDefinitions.stream() //
				.allMatch(wrappedSearchDefinition -> isSorted(partition, wrappedSearchDefinition));
	}

	private boolean isSorted(CollectionPartition collectionPartition,
			ImmutableSearchDefinitionWrapper wrappedSearchDefinition) {
		return wrappedSearchDefinition.isSorted(artifactServiceCapabilitiesSupplier(collectionPartition));
	}

	private Supplier<ArtifactServiceCapabilities> artifactServiceCapabilitiesSupplier(
			CollectionPartition collectionPartition) {
		// Nothing is looked up until get() is called, and each call repeats both lookups.
		return () -> {
			ArtifactService artifactService = artifactServiceLocator
					.getArtifactService(collectionPartition.getRepositoryHandle());
			ArtifactSchemaScope scope = collectionPartitionSchemaService.getArtifactSchemaScope(collectionPartition);
			return artifactService.getArtifactServiceCapabilities(scope);
		};
	}
}
