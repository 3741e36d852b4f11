package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.artifact.ArtifactHubContextService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventSourceContextProvider {

	private final HubContextService contextService;
	private final CollectionPartitionService partitionService;
	private final ArtifactHubContextService artifactHubContextService;

	@Inject
	ArtifactEventSourceContextProvider(HubContextService contextService,
			CollectionPartitionService partitionService,
			ArtifactHubContextService artifactHubContextService) {
		this.contextService = contextService;
		this.partitionService = partitionService;
		this.artifactHubContextService = artifactHubContextService;
	}

	/**
	 * Create a context of the integration, collection and collection partition.
	 */
	public HubContext createContext(Integration integration, RepositoryCollection collection,
			String collectionPartitionId) {
		// All three arguments are rejected when null before the partition is looked up, so a null
		// id fails here rather than inside the partition service.
		checkNotNull(integration);
		checkNotNull(collection);
		checkNotNull(collectionPartitionId);

		CollectionPartition partition = partitionService.retrieve(collectionPartitionId);

		return contextService.create(integration, collection, partition);
	}

	/**
	 * Create a context of the integration, collection and collection partition plus the artifact.
	 */
	public HubContext createContext(Integration integration, PartialArtifact artifact, RepositoryCollection collection,
			String collectionPartitionId) {
		// The artifact context is built first and the integration, collection and partition
		// context is merged into it, so both sets of models end up in one context.
		return contextService.create(artifact).union(createContext(integration, collection, collectionPartitionId));
	}

	/**
	 * Create a context of the integration, collection and collection partition plus the context of the artifact
	 * handle, if any.
	 */
	public HubContext createContext(Integration integration, ArtifactHandle artifactHandle,
			RepositoryCollection collection,
			String collectionPartitionId) {
		// A handle with no context of its own contributes an empty context, so the result is then
		// just the integration, collection and partition context.
		HubContext handleContext = artifactHubContextService.createContext(artifactHandle).orElseGet(
				HubContext::empty);
		return handleContext
				.union(createContext(integration, collection, collectionPartitionId));
	}

	/**
	 * Create a context of the integration and collection plus the context of the artifact handle, if any.
	 */
	public HubContext createContext(Integration integration, ArtifactHandle artifactHandle,
			RepositoryCollection collection) {
		// Unlike the partitioned overload, only the integration is null-checked, and the check
		// runs after the handle context is created.
		HubContext handleContext = artifactHubContextService.createContext(artifactHandle).orElseGet(
				HubContext::empty);
		checkNotNull(integration);
		return handleContext
				.union(contextService.create(integration, collection));
	}

}
