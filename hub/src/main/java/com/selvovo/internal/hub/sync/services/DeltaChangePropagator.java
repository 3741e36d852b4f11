/*
 * Routes one artifact delta event to exactly one specialised propagator, chosen by which kind of
 * fields it changes. The checks run in a fixed order: attachments, comments, state-transition
 * fields, then test steps. Only the first check that matches is applied, and anything left over
 * goes to the general artifact-delta propagator. Because each inspection requires every changed
 * field to be of one kind, a delta that mixes kinds always lands in the general path.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.internal.hub.sync.attachments.AttachmentChangePropagator;
import com.selvovo.internal.hub.sync.teststeps.TestStepChangePropagator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DeltaChangePropagator {

    private final ChangePropagator changePropagator;
    private final AttachmentChangePropagator attachmentChangePropagator;
    private final CommentChangePropagator commentChangePropagator;
    private final StateTransitionChangePropagator stateTransitionChangePropagator;
    private final TestStepChangePropagator testStepChangePropagator;

    private final DeltaEventInspectionService deltaEventInspectionService;

    @Inject
    DeltaChangePropagator(ChangePropagator changePropagator,
            AttachmentChangePropagator attachmentChangePropagator, CommentChangePropagator commentChangePropagator,
            StateTransitionChangePropagator stateTransitionChangePropagator,
            DeltaEventInspectionService deltaEventInspectionService,
            TestStepChangePropagator testStepChangePropagator) {
        this.changePropagator = changePropagator;
        this.attachmentChangePropagator = attachmentChangePropagator;
        this.commentChangePropagator = commentChangePropagator;
        this.stateTransitionChangePropagator = stateTransitionChangePropagator;
        this.deltaEventInspectionService = deltaEventInspectionService;
        this.testStepChangePropagator = testStepChangePropagator;
    }

    /**
     * All three arguments are null-checked up front. The attachment and comment propagators also
     * receive the source artifact taken from the context's synchronized artifact.
     */
    public void propagateChanges(ArtifactHandle targetHandle, ArtifactDeltaEvent deltaEvent,
            SynchronizationContext synchronizationContext) {
        Preconditions.checkNotNull(targetHandle);
        Preconditions.checkNotNull(deltaEvent);
        Preconditions.checkNotNull(synchronizationContext);
        // Precedence follows this chain. A delta whose changed fields satisfy more than one
        // inspection, such as fields that are also used by state transitions, is handled by the
        // earliest matching branch only.
        if (deltaEventInspectionService.isAttachmentsDelta(deltaEvent)) {
            attachmentChangePropagator.propagateChanges(synchronizationContext.getArtifact().getSourceArtifact(),
                    targetHandle,
                    deltaEvent, synchronizationContext);
        } else if (deltaEventInspectionService.isCommentsDelta(deltaEvent)) {
            commentChangePropagator.propagateChanges(synchronizationContext.getArtifact().getSourceArtifact(),
                    targetHandle,
                    deltaEvent, synchronizationContext);
        } else if (deltaEventInspectionService.isStateTransitionDelta(deltaEvent,
                synchronizationContext.getTargetCollection())) {
            stateTransitionChangePropagator.propagateStateTransition(targetHandle, deltaEvent, synchronizationContext);
        } else if (deltaEventInspectionService.isTestStepDelta(deltaEvent)) {
            testStepChangePropagator.propagateTestSteps(synchronizationContext, targetHandle, deltaEvent);
        } else {
            // For example, a delta that changes only a comment field goes to the comment
            // propagator. A delta that changes a comment and a plain text field fails every
            // all-fields check and ends here.
            changePropagator.propagateArtifactDelta(targetHandle, deltaEvent, synchronizationContext);
        }
    }

}
