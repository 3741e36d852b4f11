/*
 * Forwards synchronization trace records to ArtifactEventTraceService. For applied changes it
 * bundles the changed fields with the context's field flow, collections, artifacts and entity flow
 * type. For detected changes it derives a delta from the stored artifact snapshot.
 * Updated-artifact deltas are passed through unchanged.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.artifact.event.ChangesAppliedTraceContext;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChangePropagationTraceService {

	private final ArtifactEventTraceService traceService;
	private final MappedFieldsFinder finder;

	@Inject
	ChangePropagationTraceService(final ArtifactEventTraceService traceService, final MappedFieldsFinder finder) {
		this.traceService = traceService;
		this.finder = finder;
	}

	public void logChangesApplied(Set<Field<?>> changedSourceFields, Set<FieldDescriptor<?>> changedJointFields,
			SynchronizationContext synchronizationContext, Artifact targetArtifact) {

		// The source always comes from the synchronization context, while the target is supplied
		// by the caller, so the same context can trace either side it was applied to.
		Artifact sourceArtifact = synchronizationContext.getArtifact().getSourceArtifact();
		ChangesAppliedTraceContext context = new ChangesAppliedTraceContext(changedSourceFields, changedJointFields,
				finder, synchronizationContext.getFieldFlow(), synchronizationContext.getSourceCollection(),
				synchronizationContext.getTargetCollection(), sourceArtifact, targetArtifact,
				synchronizationContext.getEntityFlowType());
		traceService.logChangesApplied(context);
	}

	/**
	 * Logging happens only when the synchronization state holds a stored artifact; with an empty
	 * state nothing is logged and no delta is built.
	 */
	public void changesDetected(SynchronizationContext synchronizationContext) {
		synchronizationContext
				.getSynchronizationState()
				.getStoredArtifact()
				.ifPresent(
						storedArtifact -> changesDetected(storedArtifact, synchronizationContext.getArtifact()
								.getSourceArtifact()));
	}

	public void changesDetected(StoredArtifact storedArtifact, Artifact artifact) {
		// The delta is computed from the stored snapshot toward the current artifact, so it
		// describes what changed since the snapshot was stored.
		traceService.logChangesDetected(storedArtifact.createDelta(artifact));
	}

	public void updatedArtifact(ArtifactDelta delta) {
		traceService.logUpdatedArtifact(delta);
	}
}
