/*
 * Applies a collection pair's twinless update to one target artifact and records on the source
 * artifact that this happened. performTwinlessUpdate first asks the gate whether to proceed, then
 * builds a context and runs three updater steps in a fixed order, passing each step's resulting
 * artifact into the next. Afterwards it sets the TWINLESS_UPDATE_APPLIED process flag for the
 * source handle and hands the context and step results to the result computer. That flag is stored
 * per integration and handle: setTwinlessUpdateToUnapplied removes it and
 * hasTwinlessUpdateBeenApplied reads it.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.internal.hub.sync.twinless.TwinlessArtifactUpdater.TwinlessUpdateStepResult;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationTwinlessUpdateService {
	private final TwinlessContextService twinlessContextService;
	private final TwinlessArtifactUpdater twinlessArtifactUpdater;
	private final ArtifactStorageService artifactStorageService;
	private final TwinlessUpdateServiceGate twinlessUpdateServiceGate;
	private final TwinlessUpdateResultComputer twinlessUpdateResultComputer;

	@Inject
	SynchronizationTwinlessUpdateService(TwinlessContextService twinlessContextService,
			TwinlessArtifactUpdater twinlessArtifactUpdater, ArtifactStorageService artifactStorageService,
			TwinlessUpdateServiceGate twinlessUpdateServiceGate,
			TwinlessUpdateResultComputer twinlessUpdateResultComputer) {
		this.twinlessContextService = twinlessContextService;
		this.twinlessArtifactUpdater = twinlessArtifactUpdater;
		this.artifactStorageService = artifactStorageService;
		this.twinlessUpdateServiceGate = twinlessUpdateServiceGate;
		this.twinlessUpdateResultComputer = twinlessUpdateResultComputer;
	}

	public Optional<TwinlessUpdateResult> performTwinlessUpdate(Integration integration,
			CollectionPair collectionPair, ArtifactEvent event, ArtifactHandle sourceHandle,
			ArtifactHandle targetHandle) {
		Optional<TwinlessUpdate> twinlessUpdate = collectionPair.getTwinlessUpdate();
		// When the gate says no, the method returns empty before building any context or setting
		// the flag.
		if (!twinlessUpdateServiceGate.shouldPerformTwinlessUpdate(integration, collectionPair, event, sourceHandle)) {
			return Optional.empty();
		}
		// get() throws NoSuchElementException when the pair carries no twinless update, so once
		// the gate passes the update must be present.
		TwinlessUpdateContext context = twinlessContextService.createContext(integration, collectionPair, targetHandle,
				twinlessUpdate.get());
		List<TwinlessUpdateStepResult> stepResults = performtwinlessUpdateSteps(context);

		// The flag is set no matter what the step results contain, including a step that recorded
		// an exception.
		artifactStorageService.addProcessFlags(integration, sourceHandle, ProcessFlag.TWINLESS_UPDATE_APPLIED);
		return twinlessUpdateResultComputer.createResult(context, stepResults);
	}

	public void setTwinlessUpdateToUnapplied(Integration integration, ArtifactHandle sourceHandle) {
		artifactStorageService.removeProcessFlags(integration, sourceHandle, ProcessFlag.TWINLESS_UPDATE_APPLIED);
	}

	public boolean hasTwinlessUpdateBeenApplied(Integration integration, ArtifactHandle handle) {
		return artifactStorageService.retrieveProcessFlags(integration, handle).contains(
				ProcessFlag.TWINLESS_UPDATE_APPLIED);
	}

	/**
	 * The steps run as constant mappings, then state transitions, then comment, and each receives
	 * the artifact returned by the step before it. The loop stops after the first result carrying
	 * an exception, and that result is kept. For example, if the transition step fails, the list
	 * holds two results and the comment step never runs.
	 */
	private List<TwinlessUpdateStepResult> performtwinlessUpdateSteps(TwinlessUpdateContext context) {
		List<TwinlessUpdateStep> steps = ImmutableList.of(
				twinlessArtifactUpdater::updateArtifactWithConstantMappings,
				twinlessArtifactUpdater::updateArtifactWithStateTransitions,
				twinlessArtifactUpdater::updateArtifactWithComment);

		ImmutableList.Builder<TwinlessUpdateStepResult> results = ImmutableList.builder();
		Artifact targetArtifact = context.getOriginalTargetArtifact();
		for (TwinlessUpdateStep step : steps) {
			TwinlessUpdateStepResult result = step.perform(context, targetArtifact);
			targetArtifact = result.updatedArtifact;
			results.add(result);
			if (result.encounteredException.isPresent()) {
				break;
			}
		}
		return results.build();
	}

	/**
	 * Matches the signature shared by the three updater methods so they can be listed as method
	 * references.
	 */
	@FunctionalInterface
	private static interface TwinlessUpdateStep {
		TwinlessUpdateStepResult perform(TwinlessUpdateContext context, Artifact targetArtifact);
	}

}
