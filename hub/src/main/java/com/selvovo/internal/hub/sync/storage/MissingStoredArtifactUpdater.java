/*
 * Handles an artifact with no stored copy when the integration's per-artifact strategy is
 * retrieve. It then stores the artifact through the main storage service with its logical form.
 * After that it switches the strategy to TREAT_AS_NEW, so later calls for the same handle do
 * nothing. Under any other strategy nothing is stored and the supplier is never called.
 */
package com.selvovo.internal.hub.sync.storage;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.MissingStoredArtifactStrategyStorageService;

import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MissingStoredArtifactUpdater {
	private final MissingStoredArtifactStrategyStorageService strategyStorageService;
	private final ArtifactStorageService artifactStorageService;

	@Inject
	MissingStoredArtifactUpdater(MissingStoredArtifactStrategyStorageService strategyStorageService,
			ArtifactStorageService artifactStorageService) {
		this.strategyStorageService = Preconditions.checkNotNull(strategyStorageService);
		this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
	}

	/**
	 * The logical artifact is supplied lazily so it is built only when the retrieve strategy
	 * applies. The store happens before the strategy switch, so if store throws, the strategy
	 * stays at retrieve and a later call tries again.
	 */
	public void updateMissingStoredArtifact(Integration integration, Artifact artifact,
			Supplier<LogicalArtifact> logicalArtifact) {
		ArtifactHandle handle = artifact.toHandle();
		if (strategyStorageService.isRetrieveStrategy(integration, handle)) {
			// store using the main artifact storage service (rather than the synchronization one)
			artifactStorageService.store(integration, artifact, logicalArtifact.get());

			// From now on, treat the artifact as new
			strategyStorageService.store(integration, handle,
					MissingStoredArtifactStrategyStorageService.MissingStoredArtifactStrategy.TREAT_AS_NEW);

		}
	}
}
