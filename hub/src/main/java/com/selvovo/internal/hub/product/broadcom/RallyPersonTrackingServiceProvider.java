/*
 * Builds a tracking service for a given target repository by pairing the CA_AGILE connector with
 * the repository registered under the handle. Every call looks up both again and asks a new
 * factory for the service, so nothing is cached between calls.
 */
package com.selvovo.internal.hub.product.broadcom;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingService;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingServiceFactory;
import com.selvovo.hub.product.LicensableConnectorKinds;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.internal.hub.repository.ArtifactConnectorProxy;

import org.springframework.stereotype.Component;

@Component
public class RallyPersonTrackingServiceProvider {

	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

	RallyPersonTrackingServiceProvider(ConnectorDiscoveryService connectorDiscoveryService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry) {
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
	}

	public RallyPersonTrackingService get(ArtifactRepositoryHandle repositoryHandle) {
		ArtifactConnector rallyConnector = connectorDiscoveryService
				.getConnector(LicensableConnectorKinds.CA_AGILE.kind());
		// unwrap proxies to reach the actual connector
		while (rallyConnector instanceof ArtifactConnectorProxy) {
			// Loops rather than unwrapping once, so nested proxies are peeled until a non-proxy
			// connector remains. The factory therefore always receives the innermost connector.
			rallyConnector = ((ArtifactConnectorProxy) rallyConnector).getInstance();
		}

		// The repository comes from the handle passed in, independently of the connector lookup
		// above.
		ArtifactRepository repository = artifactRepositoryRegistry.retrieve(repositoryHandle);

		return new RallyPersonTrackingServiceFactory().getPersonTrackingService(rallyConnector, repository);
	}

}
