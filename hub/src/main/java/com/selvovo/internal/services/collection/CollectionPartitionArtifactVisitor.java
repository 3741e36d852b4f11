/*
 * Visits the artifacts of a collection partition for an integration by running one artifact
 * service search per search definition that the factory creates for that integration and
 * partition. Each search passes the caller's visitor through a
 * CollectionPartitionFilteringPartialArtifactVisitor bound to the partition, built fresh for that
 * search.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.integration.IntegrationCollectionPartitionSearchDefinitionFactory;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionArtifactVisitor {
	private final IntegrationCollectionPartitionSearchDefinitionFactory integrationCollectionPartitionSearchDefinitionFactory;
	private final Provider<CollectionPartitionArtifactService> collectionPartitionArtifactService;
	
	@Inject
	public CollectionPartitionArtifactVisitor(
			IntegrationCollectionPartitionSearchDefinitionFactory integrationCollectionPartitionSearchDefinitionFactory, 
			Provider<CollectionPartitionArtifactService> collectionPartitionArtifactService) {
		// Only the factory is null-checked. The Provider is stored as given, and its get is
		// deferred until a visitor is wrapped.
		this.integrationCollectionPartitionSearchDefinitionFactory = Preconditions.checkNotNull(integrationCollectionPartitionSearchDefinitionFactory);
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
	}
	

	void visitArtifacts(Integration integration, CollectionPartition collectionPartition,
			ArtifactService artifactService, PartialArtifactVisitor visitor) {
		List<SearchDefinition> searchDefinitions = getAllSearchDefinitionsForIntegration(integration, collectionPartition);
		// Searches run one after another in the order the factory returns them; an empty list
		// means no search runs and the visitor is never called.
		searchDefinitions.forEach(searchDefinition -> visitArtifacts(collectionPartition, artifactService, visitor,
				searchDefinition));
	}

	private List<SearchDefinition> getAllSearchDefinitionsForIntegration(Integration integration, CollectionPartition collectionPartition) {
		return integrationCollectionPartitionSearchDefinitionFactory.createSearchDefinitions(
				integration, collectionPartition);
	}

	private void visitArtifacts(CollectionPartition collectionPartition, ArtifactService artifactService,
			PartialArtifactVisitor visitor, SearchDefinition searchDefinition) {
		artifactService.search(searchDefinition, getCollectionPartitionVisitor(collectionPartition, visitor));
	}

	PartialArtifactVisitor getCollectionPartitionVisitor(CollectionPartition collectionPartition, PartialArtifactVisitor visitor) {
		// The Provider is resolved on each call rather than at construction, so each search gets a
		// new wrapper with whatever service the Provider hands out at that moment.
		return new CollectionPartitionFilteringPartialArtifactVisitor(collectionPartition,
				visitor, collectionPartitionArtifactService.get());
	}
}
