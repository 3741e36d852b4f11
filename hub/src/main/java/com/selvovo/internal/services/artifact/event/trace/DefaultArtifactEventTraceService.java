/*
 * Entry point for tracing artifact event processing, keeping one trace state per thread.
 * beginTrace opens a state for an integration and an event. The log and trace methods validate
 * their arguments and append trace events to the calling thread's state. endTrace removes that
 * state and passes it to the logger. Every recording call needs an open trace on its thread and
 * fails without one, and beginTrace fails if a trace is already open, so calls must run as begin,
 * records, then end, all on the same thread.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.artifact.StoredArtifactDelta;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.statetransition.TransitionResult;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.artifact.event.ChangesAppliedTraceContext;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactEventTraceService implements ArtifactEventTraceService {
	/**
	 * Thread-local so that event processing on different threads keeps separate traces. If an
	 * entry is not removed, it stays attached to its thread and makes the next beginTrace there
	 * fail.
	 */
	private final ThreadLocal<ArtifactEventTraceState> traceState = new ThreadLocal<>();
	private final ArtifactEventTraceLogger logger;
	private final StoredArtifactDeltaTraceEventFactory deltaTraceEventFactory;
	private final ArtifactTraceEventFactory artifactTraceEventFactory;
	private final TransitionResultTraceEvent.TransitionResultTraceEventFactory transitionTraceEventFactory;
	private final LogicalArtifactDeltaTraceEvent.LogicalArtifactDeltaTraceEventFactory modelDeltaTraceEventFactory;

	@Inject
	DefaultArtifactEventTraceService(ArtifactEventTraceLogger logger,
			StoredArtifactDeltaTraceEventFactory deltaTraceEventFactory, ArtifactTraceEventFactory artifactTraceEventFactory,
			TransitionResultTraceEvent.TransitionResultTraceEventFactory transitionTraceEventFactory,
			LogicalArtifactDeltaTraceEvent.LogicalArtifactDeltaTraceEventFactory modelDeltaTraceEventFactory) {
		this.logger = logger;
		this.deltaTraceEventFactory = deltaTraceEventFactory;
		this.artifactTraceEventFactory = artifactTraceEventFactory;
		this.transitionTraceEventFactory = transitionTraceEventFactory;
		this.modelDeltaTraceEventFactory = modelDeltaTraceEventFactory;
	}

	public void beginTrace(Integration integration, ArtifactEvent event) {
		// A nested or repeated begin on the same thread throws IllegalStateException instead of
		// discarding the open trace.
		checkState(getTraceState() == null);
		traceState.set(new ArtifactEventTraceState(integration, event));
	}

	public void endTrace() {
		ArtifactEventTraceState state = getTraceState();
		// Without an open trace, endTrace does nothing, so it can be called unconditionally.
		if (state != null) {
			// Removing the state before logging clears the thread even if logging throws.
			traceState.remove();
			logger.log(state);
		}
	}

	@Override
	public void logTraceProcessing(String message, @Nullable Object... formattingArguments) {
		checkNotNull(message, "Must provide a message");
		checkArgument(!message.isEmpty(), "message may not be empty");
		// A null varargs array is replaced by an empty one before the event is built, so the event
		// always receives an array.
		getTraceStateChecked().trace(
				new StringBasedTraceEvent(message, MoreObjects.firstNonNull(formattingArguments, new Object[0])));
	}

	@Override
	public void logUpdatedArtifact(ArtifactDelta delta) {
		checkDelta(delta);
		// Empty updates are dropped, unlike logCreatedArtifact, which records its delta even when
		// empty.
		if (delta.isEmpty()) {
			return;
		}
		// The handle is derived from the delta's own artifact, whereas logCreatedArtifact takes
		// the handle from the caller.
		getTraceStateChecked().trace(artifactTraceEventFactory.create(delta.toArtifact().toHandle(), delta));

	}

	@Override
	public void logCreatedArtifact(ArtifactHandle artifactHandle, ArtifactDelta delta) {
		checkNotNull(artifactHandle, "Must provide an artifactHandle");
		checkDelta(delta);
		getTraceStateChecked().trace(artifactTraceEventFactory.create(artifactHandle, delta));
	}

	@Override
	public void logCreatedAttachment(Artifact artifact, Attachment attachment) {
		checkArtifact(artifact);
		checkNotNull(attachment, "Must provide an attachment");
		getTraceStateChecked().trace(new AttachmentTraceEvent(artifact, attachment));
	}

	@Override
	public void trace(Artifact artifact, String message) {
		checkArtifact(artifact);
		checkNotNull(message, "Must provide a message");
		getTraceStateChecked().trace(new ArtifactMessageTraceEvent(artifact, message));
	}

	@Override
	public void logChangesDetected(StoredArtifactDelta delta) {
		checkDelta(delta);
		// Only deltas with at least one changed field become trace events, so the trace holds no
		// empty change blocks. logModelChanges applies the same rule.
		if (delta.getChangedFields().isEmpty()) {
			return;
		}
		getTraceStateChecked().trace(deltaTraceEventFactory.create(delta));
	}

	@Override
	public void logModelChanges(LogicalArtifactDelta delta) {
		checkDelta(delta);
		if (delta.getChangedFields().isEmpty()) {
			return;
		}
		getTraceStateChecked().trace(modelDeltaTraceEventFactory.create(delta));
	}

	@Override
	public void logChangesApplied(ChangesAppliedTraceContext context) {
		checkNotNull(context, "Must provide the context");
		getTraceStateChecked().trace(new ChangesAppliedTraceEvent(context));
	}

	@Override
	public void logTransitionResult(TransitionResult result) {
		checkNotNull(result, "Must provide a result");
		getTraceStateChecked().trace(transitionTraceEventFactory.create(result));
	}

	private void checkDelta(Object delta) {
		checkNotNull(delta, "Must provide a delta");
	}

	private void checkArtifact(Artifact artifact) {
		checkNotNull(artifact, "Must provide an artifact");
	}

	private ArtifactEventTraceState getTraceStateChecked() {
		// Turns a missing trace into a NullPointerException with this message. Every recording
		// method obtains its state through here.
		return checkNotNull(getTraceState(), "Tracing cannot be applied outside of event processing");
	}

	@Nullable
	ArtifactEventTraceState getTraceState() {
		return traceState.get();
	}
}
