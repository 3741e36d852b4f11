/*
 * Finds, among the repositories reachable through an integration's collections, the single one
 * matching a connector kind and a location. The requested location is first normalized through the
 * connector so it compares with each repository's own normalized location. The match is then
 * required to be unique, and its handle is returned.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryHandleReconciler {

	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ConnectorRegistry connectorRegistry;
	private final RepositoryCollectionService collectionService;

	@Inject
	ArtifactRepositoryHandleReconciler(ArtifactRepositoryRegistry artifactRepositoryRegistry,
			ConnectorRegistry connectorRegistry, RepositoryCollectionService collectionService) {
		this.artifactRepositoryRegistry = Preconditions.checkNotNull(artifactRepositoryRegistry);
		this.connectorRegistry = Preconditions.checkNotNull(connectorRegistry);
		this.collectionService = Preconditions.checkNotNull(collectionService);
	}

	/**
	 * Walks collection ids to collections, to their repository handles, to registered
	 * repositories, and keeps those whose normalized location and connector kind both equal the
	 * requested ones.
	 */
	ArtifactRepositoryHandle findRepository(Integration integration, String connectorKind, String location) {

		// Normalization is connector-specific, so the raw string is never compared directly; two
		// spellings that normalize to the same URI count as the same location.
		URI locationUri = getNormalizedLocation(connectorKind, location);

		List<ArtifactRepository> repositories = integration.getCollectionIds().stream()
				.map(collectionService::retrieve).map(RepositoryCollection::getRepositoryHandle)
				.map(artifactRepositoryRegistry::retrieve)
				.filter(r -> r.getNormalizedLocation().equals(locationUri)
						&& r.toHandle().getConnectorKind().equals(connectorKind))
				.collect(Collectors.toList());

		// Run before the equality check so that more than one match gets its own
		// multiple-repositories message instead of the not-found message.
		WebServicePreconditions.validate(repositories.size() <= 1,
				"Found multiple repositories with kind {0} and location {1} for integration {2}.", connectorKind,
				locationUri, integration.getId());

		// After the check above, a size other than one can only be zero, which this reports as not
		// found.
		WebServicePreconditions.validate(repositories.size() == 1,
				"Repository with kind {0} and location {1} not found for integration {2}.", connectorKind, locationUri,
				integration.getId());

		// Only reached when exactly one repository matched.
		return repositories.get(0).toHandle();
	}

	/**
	 * Builds a throwaway ArtifactRepository from the connector just to read the normalized form of
	 * the location; nothing is registered.
	 */
	private URI getNormalizedLocation(String connectorKind, String location) {
		ArtifactConnector connector = connectorRegistry.getConnector(connectorKind);
		ArtifactRepository repository = ArtifactRepository.builder(connector).location(location).create();
		return repository.getNormalizedLocation();
	}
}
