/*
 * Supplies the artifact handle with summary for handles referenced by failed activities, using two
 * sources in sequence. The injected ArtifactHandleWithSummaryProvider is tried first. If it fails
 * in any way, the artifact is looked up in ArtifactStorageService under the given integration. A
 * stored artifact found there is turned into a handle with summary by
 * StoredArtifactElementHandleProvider. The integration id is used only by the storage fallback.
 */
package com.selvovo.internal.services.activity;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifactElementHandleProvider;
import com.selvovo.hub.artifactevent.ActivityErrorFilterArtifactHandleWithSummaryProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Find the {@link ArtifactHandleWithSummary} for the given {@link ArtifactHandle}.
 * 
 * First try to find it's {@link ArtifactHandleWithSummary} by using the {@link ArtifactHandleWithSummaryProvider} and
 * afterwards try to find it in the storage service. If both fails return Optional.empty.
 */
@Component
class DefaultActivityErrorFilterArtifactHandleWithSummaryProvider
		implements ActivityErrorFilterArtifactHandleWithSummaryProvider {

	private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
	private final IntegrationService integrationService;
	private final ArtifactStorageService artifactStorageService;
	private final StoredArtifactElementHandleProvider storedArtifactElementHandleProvider;

	@Inject
	DefaultActivityErrorFilterArtifactHandleWithSummaryProvider(
			ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider, IntegrationService integrationService,
			ArtifactStorageService artifactStorageService,
			StoredArtifactElementHandleProvider storedArtifactElementHandleProvider) {
		this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
		this.integrationService = integrationService;
		this.artifactStorageService = artifactStorageService;
		this.storedArtifactElementHandleProvider = storedArtifactElementHandleProvider;
	}

	@Override
	public Optional<ArtifactHandleWithSummary> getHandleWithSummary(String integrationId, ArtifactHandle handle) {
		Optional<ArtifactHandleWithSummary> handleWithSummary = getArtifactHandleWithSummaryFromProvider(handle);
		if (handleWithSummary.isPresent()) {
			return handleWithSummary;
		}
		return getArtifactHandleWithSummaryFromStorageService(integrationId, handle);

	}

	/**
	 * Every Exception is swallowed so that the storage lookup still runs. This includes a null
	 * result, because Optional.of then throws NullPointerException inside the try.
	 */
	private Optional<ArtifactHandleWithSummary> getArtifactHandleWithSummaryFromProvider(ArtifactHandle handle) {
		try {
			return Optional.of(artifactHandleWithSummaryProvider.getHandleWithSummary(handle));
		} catch (Exception e) {
			return Optional.empty();
		}
	}

	/**
	 * Only NotFoundException is caught here, whether the integration or the artifact is missing,
	 * and it becomes an empty result. Any other exception propagates to the caller.
	 */
	private Optional<ArtifactHandleWithSummary> getArtifactHandleWithSummaryFromStorageService(String integrationId,
			ArtifactHandle handle) {
		try {
			Integration integration = integrationService.retrieve(integrationId);
			return artifactStorageService.retrieveArtifact(integration, handle)
					.map(storedArtifactElementHandleProvider::getId);
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

}
