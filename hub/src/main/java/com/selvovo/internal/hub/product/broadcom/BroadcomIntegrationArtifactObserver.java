/*
 * Reports the people on a changed source entity whenever the target repository's connector kind is
 * CA_AGILE. Person handles are gathered from the source through EntityPersonHandleService into an
 * immutable set. The source connector is resolved only when the source is a PartialArtifact, and
 * the hub version is read from configuration. All of this goes to the tracking-header service in
 * this package. Nothing is sent for other target kinds, or when the source carries no person
 * handles.
 */
package com.selvovo.internal.hub.product.broadcom;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.EntityPersonHandleService;
import com.selvovo.hub.product.LicensableConnectorKinds;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.version.HubVersion;
import com.selvovo.hub.version.HubVersionConfiguration;
import com.selvovo.services.license.IntegrationArtifactObserver;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class BroadcomIntegrationArtifactObserver implements IntegrationArtifactObserver {

	private final BroadcomPersonTrackingHeaderService broadcomPersonTrackingHeaderService;
	private final EntityPersonHandleService entityPersonHandleService;
	private final HubVersionConfiguration hubVersionConfiguration;
	private final ConnectorDiscoveryService connectorDiscoveryService;

	public BroadcomIntegrationArtifactObserver(
			BroadcomPersonTrackingHeaderService broadcomPersonTrackingHeaderService,
			EntityPersonHandleService entityPersonHandleService, HubVersionConfiguration hubVersionConfiguration,
			ConnectorDiscoveryService connectorDiscoveryService) {
		this.broadcomPersonTrackingHeaderService = broadcomPersonTrackingHeaderService;
		this.entityPersonHandleService = entityPersonHandleService;
		this.hubVersionConfiguration = hubVersionConfiguration;
		this.connectorDiscoveryService = connectorDiscoveryService;
	}

	@Override
	public void artifactProcessedWithChanges(Entity source, Artifact target) {
		ArtifactRepositoryHandle targetRepositoryHandle = target.getRepositoryHandle();
		// The target kind is checked first so that the source entity's fields are never walked for
		// repositories that get no tracking headers.
		if (targetRepositoryHandle.getConnectorKind().equals(LicensableConnectorKinds.CA_AGILE.kind())) {
			Set<PersonHandle> sourcePersonHandles = collectPersonHandles(source);
			// An empty set would produce no header batches anyway, so returning here skips the
			// connector and version lookups that would be wasted.
			if (!sourcePersonHandles.isEmpty()) {
				Optional<ArtifactConnector> sourceConnector = getSourceConnector(source);
				HubVersion version = hubVersionConfiguration.hubVersion();
				broadcomPersonTrackingHeaderService.sendPersonTrackingHeaders(targetRepositoryHandle, sourceConnector,
						version, sourcePersonHandles);
			}

		}

	}

	/**
	 * Only a PartialArtifact exposes a repository handle here. Any other Entity yields an empty
	 * Optional, which the header service replaces with its fallback source label.
	 */
	private Optional<ArtifactConnector> getSourceConnector(Entity source) {
		if (source instanceof PartialArtifact) {
			ArtifactRepositoryHandle repositoryHandle = ((PartialArtifact) source).getRepositoryHandle();
			return Optional.of(connectorDiscoveryService.getConnector(repositoryHandle.getConnectorKind()));
		}
		return Optional.empty();
	}

	private Set<PersonHandle> collectPersonHandles(Entity entity) {
		Set<PersonHandle> personHandles = new HashSet<>();

		// The callback adds every visited handle to one set, so a person referenced from several
		// fields is kept once, by PersonHandle equality.
		entityPersonHandleService.visitPersonHandlesOnEntity(entity, (handle, field, entityField) -> {
			personHandles.add(handle);
			return true;
		});

		// The caller receives an immutable snapshot rather than the working HashSet.
		return ImmutableSet.copyOf(personHandles);
	}

}
