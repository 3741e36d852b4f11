/*
 * Builds a HubContext for an artifact handle from one of two sources, tried in order.
 * createContext first asks the handle-with-summary storage; only if that yields nothing does it
 * search stored artifacts. That search asks artifactStorageService once for each integration from
 * integrationService.list(), then keeps the hit with the latest modification date. The chosen
 * StoredArtifact is turned into a context by hubContextService. The result is empty when neither
 * source knows the handle.
 */
package com.selvovo.hub.artifact;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryStorageService;

import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHubContextService {

	private final ArtifactStorageService artifactStorageService;
	private final ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService;
	private final IntegrationService integrationService;
	private final HubContextService hubContextService;

	@Inject
	ArtifactHubContextService(ArtifactStorageService artifactStorageService,
			ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService,
			IntegrationService integrationService,
			HubContextService hubContextService) {
		this.artifactStorageService = artifactStorageService;
		this.artifactHandleWithSummaryStorageService = artifactHandleWithSummaryStorageService;
		this.integrationService = integrationService;
		this.hubContextService = hubContextService;
	}

	/**
	 * The summary source wins whenever it has an entry, even if a stored artifact in some
	 * integration is newer; the two sources are never compared.
	 */
	public Optional<HubContext> createContext(ArtifactHandle artifactHandle) {
		Optional<HubContext> context = createFromStoredHandleWithSummary(artifactHandle);
		if (context.isPresent()) {
			return context;
		}
		return createFromStoredArtifact(artifactHandle);
	}

	/**
	 * The single element handle is wrapped in a one-element set because HubContext.create takes a
	 * set.
	 */
	private Optional<HubContext> createFromStoredHandleWithSummary(ArtifactHandle artifactHandle) {
		return artifactHandleWithSummaryStorageService.retrieve(artifactHandle)
				.map(ArtifactHandleWithSummary::toElementHandle)
				.map(ImmutableSet::of)
				.map(HubContext::create);
	}

	private Optional<HubContext> createFromStoredArtifact(ArtifactHandle artifactHandle) {
		Optional<StoredArtifact> storedArtifact = findStoredArtifact(artifactHandle);
		return storedArtifact.map(hubContextService::create);
	}

	/**
	 * Sorts newest first and takes the first. Artifacts without a modified date sort as the epoch,
	 * so any dated artifact beats them. For example, integrations returning hits dated epoch and 2
	 * would yield the one dated 2. Stream sorting is stable for ordered streams, so on equal dates
	 * the earlier integration in list order wins.
	 */
	private Optional<StoredArtifact> findStoredArtifact(ArtifactHandle artifactHandle) {
		return integrationService.list()
				.stream()
				.map(i -> artifactStorageService.retrieveArtifact(i, artifactHandle))
				.flatMap(Optional::stream)
				.sorted(Comparator.comparing(this::extractModified).reversed())
				.findFirst();
	}

	/**
	 * Falls back to new Date(0) unless the schema declares MODIFIED and the attribute is set, so
	 * artifacts missing the field can still be ranked without failing.
	 */
	private Date extractModified(StoredArtifact storedArtifact) {
		Entity storedEntity = storedArtifact.getEntity();
		if (storedEntity.getSchema().hasField(ArtifactFields.MODIFIED) && !storedEntity
				.isAttributeEmpty(ArtifactFields.MODIFIED)) {
			return storedEntity.getAttributeChecked(ArtifactFields.MODIFIED);
		} else {
			return new Date(0);
		}
	}

}
