/*
 * Carries out the three steps of a twinless update on a target artifact and reports each one as a
 * TwinlessUpdateStepResult. The constant-mapping and comment steps get a delta from the delta
 * computer and, when it is non-empty, write it through the artifact service for the artifact's
 * repository, log it and re-read the artifact. Any exception inside those two steps is caught by
 * executeSafely and becomes a result that holds the unchanged artifact. The transition step
 * delegates to StateTransitionService, limited to the fields targeted by constant mappings. The
 * comment step marks the retryable context as not retryable once it has written.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.statetransition.TransitionResult;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.sync.services.StateTransitionService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.executor.RetryableContextService;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessArtifactUpdater {
	private final TwinlessUpdateArtifactDeltaComputer twinlessUpdateArtifactDeltaComputer;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final TwinlessUpdateArtifactRetriever twinlessUpdateArtifactRetriever;
	private final StateTransitionService stateTransitionService;
	private final ArtifactEventTraceService artifactEventTraceService;
	private final RetryableContextService retryableContextService;

	/**
	 * Holds the outcome of one step: the artifact to pass to the next step, the delta written, the
	 * transitions performed, and any exception. The constructor rejects null artifact, delta or
	 * exception holder, and copies the transition list into an immutable list.
	 */
	static class TwinlessUpdateStepResult {
		final Artifact updatedArtifact;
		final ArtifactDelta appliedDelta;
		final List<Transition> transitionsPerformed;
		final Optional<Exception> encounteredException;

		/**
		 * Builds a result that keeps the given artifact, uses a delta taken from an untouched
		 * working copy of it, and has no transitions and no exception.
		 */
		static TwinlessUpdateStepResult createEmpty(Artifact artifact) {
			return new TwinlessUpdateStepResult(artifact, artifact.createWorkingCopy().toDelta(), ImmutableList.of(),
					Optional.<Exception> empty());
		}

		TwinlessUpdateStepResult(Artifact updatedArtifact, ArtifactDelta appliedDelta,
				List<Transition> transitionsPerformed, Optional<Exception> encounteredException) {
			this.updatedArtifact = Preconditions.checkNotNull(updatedArtifact);
			this.appliedDelta = Preconditions.checkNotNull(appliedDelta);
			this.transitionsPerformed = ImmutableList.copyOf(transitionsPerformed);
			this.encounteredException = Preconditions.checkNotNull(encounteredException);
		}
	}

	@Inject
	TwinlessArtifactUpdater(TwinlessUpdateArtifactDeltaComputer twinlessUpdateArtifactDeltaComputer,
			ArtifactServiceLocator artifactServiceLocator,
			TwinlessUpdateArtifactRetriever twinlessUpdateArtifactRetriever,
			StateTransitionService stateTransitionService, ArtifactEventTraceService artifactEventTraceService,
			RetryableContextService retryableContextService) {
		this.twinlessUpdateArtifactDeltaComputer = twinlessUpdateArtifactDeltaComputer;
		this.artifactServiceLocator = artifactServiceLocator;
		this.twinlessUpdateArtifactRetriever = twinlessUpdateArtifactRetriever;
		this.stateTransitionService = stateTransitionService;
		this.artifactEventTraceService = artifactEventTraceService;
		this.retryableContextService = retryableContextService;
	}

	/**
	 * Exceptions from computing the delta, writing it or re-reading the artifact all come back as
	 * a failed result instead of being thrown.
	 */
	public TwinlessUpdateStepResult updateArtifactWithConstantMappings(TwinlessUpdateContext context,
			Artifact targetArtifact) {
		return executeSafely(() -> {
			ArtifactDelta delta = twinlessUpdateArtifactDeltaComputer.computeArtifactDelta(context, targetArtifact);
			if (!delta.isEmpty()) {
				updateArtifact(delta);
			}
			return createStepResult(context, delta, targetArtifact);
		}, targetArtifact);
	}

	public TwinlessUpdateStepResult updateArtifactWithComment(TwinlessUpdateContext context, Artifact targetArtifact) {
		return executeSafely(() -> {
			ArtifactDelta delta = twinlessUpdateArtifactDeltaComputer
					.computeCommentArtifactDelta(context, targetArtifact);
			// A write has taken place at this point, so retrying the whole operation would repeat
			// it; the context is marked non-retryable only when a non-empty delta was written.
			if (!delta.isEmpty()) {
				updateArtifact(delta);
				// we had a possible failure point and now have made changes. we can no longer retry
				retryableContextService.setNotRetryable();
			}
			return createStepResult(context, delta, targetArtifact);
		}, targetArtifact);
	}

	/**
	 * This step is not wrapped in executeSafely, so an exception thrown by the transition service
	 * or by the re-read reaches the caller. Exceptions reported inside the TransitionResult are
	 * carried into the step result, cast to Exception.
	 */
	public TwinlessUpdateStepResult updateArtifactWithStateTransitions(TwinlessUpdateContext context,
			Artifact targetArtifact) {
		TransitionResult transitionResult = performTransitions(context, targetArtifact);
		// A result that did nothing short-cuts to an empty result without re-reading the artifact.
		if (transitionResult.didNothing()) {
			return TwinlessUpdateStepResult.createEmpty(targetArtifact);
		}
		// the transition service will have updated the artifact if a transition was applied
		// otherwise not.
		Artifact updatedArtifact = retrieveArtifact(context, targetArtifact.toHandle());
		// When no transition was performed, for example when the result only reports an exception,
		// an untouched working-copy delta stands in for the transition result's delta.
		ArtifactDelta delta = transitionResult.getTransitionsPerformed().isEmpty() ? createEmptyDelta(targetArtifact)
				: transitionResult.getArtifactDelta();

		return new TwinlessUpdateStepResult(updatedArtifact, delta, transitionResult.getTransitionsPerformed(),
				transitionResult.encounteredException().map(Exception.class::cast));
	}

	/**
	 * Turns any exception from the callable into a result with the original artifact, an untouched
	 * working-copy delta, no transitions and the caught exception.
	 */
	private TwinlessUpdateStepResult executeSafely(Callable<TwinlessUpdateStepResult> callable, Artifact targetArtifact) {
		try {
			return callable.call();
		} catch (Exception e) {
			return new TwinlessUpdateStepResult(targetArtifact, createEmptyDelta(targetArtifact), ImmutableList.of(),
					Optional.of(e));
		}
	}

	/**
	 * The artifact service is chosen by the repository handle of the delta's artifact. The update
	 * is logged only after updateArtifact returns, so a write that throws is not logged.
	 */
	private void updateArtifact(ArtifactDelta delta) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(delta.toArtifact()
				.getRepositoryHandle());
		artifactService.updateArtifact(delta);
		artifactEventTraceService.logUpdatedArtifact(delta);
	}

	/**
	 * For an empty delta, the input artifact is passed on without a read. Otherwise the artifact
	 * is read again, so the next step works on what the repository now holds.
	 */
	private TwinlessUpdateStepResult createStepResult(TwinlessUpdateContext context, ArtifactDelta delta,
			Artifact targetArtifact) {
		if (delta.isEmpty()) {
			return TwinlessUpdateStepResult.createEmpty(targetArtifact);
		}
		Artifact updatedArtifact = retrieveArtifact(context, targetArtifact.toHandle());
		return new TwinlessUpdateStepResult(updatedArtifact, delta, ImmutableList.of(), Optional.empty());
	}

	/**
	 * Passes the constant-mapping target fields as the field restriction and logs the result
	 * before returning it, whatever the outcome.
	 */
	private TransitionResult performTransitions(TwinlessUpdateContext context, Artifact targetArtifact) {
		TransitionResult transitionResult = stateTransitionService.applyStateTransitions(context.getIntegration(),
				context.getTargetCollection(), context.getEffectiveMapping(), context.getSourceArtifact(),
				targetArtifact, Optional.of(getFieldsInTwinlessUpdate(context)));
		artifactEventTraceService.logTransitionResult(transitionResult);
		return transitionResult;
	}

	private List<FieldDescriptor<?>> getFieldsInTwinlessUpdate(TwinlessUpdateContext context) {
		return context.getTwinlessUpdate().getConstantMappings().stream()
				.map(ConstantValueMapping::getTarget)
				.collect(Collectors.toList());
	}

	/**
	 * Reads use the target collection id and the partition resolved when the context was built.
	 */
	private Artifact retrieveArtifact(TwinlessUpdateContext context, ArtifactHandle handle) {
		return twinlessUpdateArtifactRetriever.retrieveArtifact(context.getIntegration(), handle, context
				.getTargetCollection().getId(), Optional.of(context.getTargetPartition().getId()),
				context.getTwinlessUpdate());
	}

	private ArtifactDelta createEmptyDelta(Artifact artifact) {
		return artifact.createWorkingCopy().toDelta();
	}

}
