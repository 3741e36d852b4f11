/*
 * Finds the migration service for an integration. It resolves the integration, looks up one of its
 * repository collections, reads that collection's connector kind and asks connector discovery for
 * the matching connector. The id-based overload resolves the integration through getIntegration
 * and then delegates to the Integration overload. A missing integration or collection is logged
 * and becomes an empty Optional instead of an exception.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.MigrationServiceRetriever;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultMigrationServiceRetriever implements MigrationServiceRetriever {

	private final Logger logger = LoggerFactory.getLogger(DefaultMigrationServiceRetriever.class);

	private final RepositoryCollectionService repositoryCollectionService;
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final IntegrationService integrationService;

	@Inject
	public DefaultMigrationServiceRetriever(RepositoryCollectionService repositoryCollectionService,
			ConnectorDiscoveryService connectorDiscoveryService, IntegrationService integrationService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.integrationService = integrationService;
	}

	@Override
	public Optional<MigrationService> getMigrationService(String integrationId) {
		// A null id fails fast with a NullPointerException carrying this message before any lookup
		// is made.
		Preconditions.checkNotNull(integrationId, "Must supply integrationId");

		Optional<Integration> integration = getIntegration(integrationId);

		if (integration.isPresent()) {
			return getMigrationService(integration.get());
		}
		return Optional.empty();
	}

	/**
	 * Called in {@link #getMigrationService(String)}.
	 */
	@Override
	public Optional<MigrationService> getMigrationService(Integration integration) {
		// retrieve the connector info

		String anyCollectionId = integration.getCollectionIds().get(0);
		// Only the first collection id is consulted. Its repository handle's connector kind alone
		// decides which connector, and so which migration service, is returned.
		RepositoryCollection anyCollection;
		try {
			anyCollection = repositoryCollectionService.retrieve(anyCollectionId);
		} catch (NotFoundException e) {
			// A collection that cannot be found is logged with its stack trace and gives an empty
			// result, the same outcome as a missing integration.
			logger.error("Unable to obtain migration service.", e);
			return Optional.empty();
		}
		String connectorKind = anyCollection.getRepositoryHandle().getConnectorKind();

		// get the artifact connector
		ArtifactConnector artifactConnector = connectorDiscoveryService.getConnector(connectorKind);

		// return the migration service
		return Optional.of(artifactConnector.getMigrationService());
	}

	private Optional<Integration> getIntegration(String integrationId) {
		try {
			return Optional.of(integrationService.retrieve(integrationId));
		} catch (NotFoundException e) {
			// SLF4J fills the placeholder with the id. Because the exception is the last argument,
			// it also logs the stack trace.
			logger.error("Integration with id = {} not found", integrationId, e);
			return Optional.empty();
		}
	}
}
