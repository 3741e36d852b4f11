/*
 * Builds the search definition that selects a collection partition's artifacts. If the partition
 * sits inside a repository collection that has its own search definition, that definition's values
 * are copied into a fresh definition of the same search type. The fresh definition comes from the
 * artifact service of the partition's repository. If no enclosing collection is found, or the
 * collection has no search definition, a builder strategy chosen by the partition's repository
 * handle derives an equivalent definition from the partition alone.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.search.CollectionPartitionSearchDefinitionFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.artifact.MatchingFieldPredicate;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates {@link SearchDefinition} instances for a given {@link CollectionPartition}
 * 
 */
@Component
class DefaultCollectionPartitionSearchDefinitionFactory implements CollectionPartitionSearchDefinitionFactory {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory;
	private final RepositoryCollectionService repositoryCollectionService;

	@Inject
	DefaultCollectionPartitionSearchDefinitionFactory(RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionBuilderStrategyFactory collectionPartitionBuilderStrategyFactory,
			ArtifactServiceLocator artifactServiceLocator) {
		this.repositoryCollectionService = repositoryCollectionService;
		// checkNotNull makes construction fail on a null strategy factory or locator instead of at
		// the first search definition request.
		this.collectionPartitionBuilderStrategyFactory = Preconditions.checkNotNull(collectionPartitionBuilderStrategyFactory);
		this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
	}

	@Override
	public SearchDefinition createSearchDefinition(CollectionPartition partition) {
		// The enclosing collection is looked up by partition id; a partition in no collection goes
		// straight to the standard definition.
		Optional<RepositoryCollection> collection = repositoryCollectionService.findEnclosingCollection(partition
				.getId());
		if (collection.isPresent()) {
			return createSearchDefinition(collection.get(), partition);
		}
		return createStandardPartitionSearchDefinition(partition);
	}

	public SearchDefinition createSearchDefinition(RepositoryCollection collection, CollectionPartition partition) {
		// The collection's definition is never returned as is: map turns it into a new instance
		// for the partition's repository, and an empty Optional falls back to the standard
		// definition.
		return collection.getSearchDefinition().map(copyValues(partition))
				.orElseGet(() -> createStandardPartitionSearchDefinition(partition));
	}

	public SearchDefinition createStandardPartitionSearchDefinition(CollectionPartition partition) {
		// The strategy is picked by repository handle, so partitions from different repositories
		// can yield different definitions.
		CollectionPartitionBuilderStrategy builderStrategy = collectionPartitionBuilderStrategyFactory.create(partition
				.getRepositoryHandle());
		return builderStrategy.getEquivalentSearchDefinition(partition);
	}

	private Function<SearchDefinition, SearchDefinition> copyValues(CollectionPartition partition) {
		return (SearchDefinition search) -> {
			// The service is resolved when the function runs, not when copyValues is called, and
			// it supplies both the empty target definition and the option lookups used during the
			// copy.
			ArtifactService artifactService = artifactServiceLocator.getArtifactService(partition
					.getRepositoryHandle());

			SearchDefinition copy = artifactService.getSearchDefinition(search.getSearchType());
			try {
				// Only fields the predicate pairs between source and target are copied, and target
				// fields that are absent or read-only are skipped, so definitions whose field sets
				// differ can still be transferred.
				EntityAttributeCopier.from(search).withOptionsProvider(artifactService).to(copy)
						.matchingFieldsOnly(MatchingFieldPredicate.factory()).skipMissingTargetFields()
						.skipReadOnlyTargetFields().copy();
			} catch (OptionNotFoundException e) {
				// An option the target repository cannot resolve surfaces as a query-creation
				// failure instead of the checked exception.
				throw new RepositoryQueryCreationException(e);
			}
			return copy;
		};
	}
}
