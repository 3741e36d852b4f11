/*
 * Propagates attachment changes from a source artifact to a target artifact during
 * synchronization. propagateEntities first merges the target's current attachments with the latest
 * source attachments into a working copy. It passes that copy to AttachmentPropagator, then builds
 * a delta that appends the attachments the propagator returns to the target's existing list. After
 * propagation, the retry context is marked not retryable. The attachments field value for the
 * updated target is then stored through PostUpdateArtifactStorageService. The rest of the
 * propagation flow comes from EntityFieldChangePropagator, which gets the shared services through
 * the constructor.
 */
package com.selvovo.internal.hub.sync.attachments;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.sync.services.EntityFieldChangePropagator;
import com.selvovo.internal.hub.sync.services.SynchronizationArtifactDeltaEventPublisher;
import com.selvovo.internal.hub.sync.services.SynchronizationArtifactRetriever;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;
import com.selvovo.internal.hub.sync.services.SynchronizationContextService;
import com.selvovo.internal.hub.sync.storage.PostUpdateArtifactStorageService;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.executor.RetryableContextService;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AttachmentChangePropagator extends EntityFieldChangePropagator {

    private final AttachmentPropagator attachmentPropagator;
    private final PostUpdateArtifactStorageService postUpdateArtifactStorageService;
    private final AttachmentDeltaService attachmentDeltaService;

    @Inject
    AttachmentChangePropagator(
            ArtifactChangeTrackingService changeTrackingService,
            ArtifactChangeService changeService,
            ArtifactServiceLocator artifactServiceLocator,
            ArtifactStorageService artifactStorageService,
            LogicalArtifactProvider logicalArtifactProvider,
            SynchronizationArtifactDeltaEventPublisher deltaEventPublisher,
            SynchronizationContextService synchronizationContextService,
            AttachmentTransform transform,
            AttachmentPropagator attachmentPropagator,
            PostUpdateArtifactStorageService postUpdateArtifactStorageService,
            AttachmentDeltaService attachmentDeltaService,
            RepositoryCollectionService repositoryCollectionService,
            RetryableContextService retryableContextService,
            SynchronizationArtifactRetriever artifactRetriever,
            IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor) {

        // Everything except the three attachment-specific services is passed to the superclass,
        // including the AttachmentTransform and the retryableContextService used in
        // propagateEntities.
        super(changeTrackingService, changeService, artifactServiceLocator, artifactStorageService,
                logicalArtifactProvider, deltaEventPublisher, synchronizationContextService,
                repositoryCollectionService, transform, retryableContextService, artifactRetriever,
                integrationArtifactObserverExecutor);
        this.attachmentPropagator = attachmentPropagator;
        this.postUpdateArtifactStorageService = postUpdateArtifactStorageService;
        this.attachmentDeltaService = attachmentDeltaService;
    }

    @Override
    protected List<ArtifactDelta> propagateEntities(SynchronizationContext synchronizationContext,
            ArtifactDeltaEvent deltaEvent,
            Artifact targetArtifact) {
        // The copy holds the target's attachments followed by the source's latest ones; for
        // example, target [a] and source [b, c] give [a, b, c]. It is only handed to the
        // propagator and never becomes the delta.
        Artifact targetArtifactWithAttachments = createArtifactCopyWithNewAttachments(targetArtifact, deltaEvent,
                synchronizationContext);
        final List<Attachment> newAttachments = propagateAttachments(synchronizationContext,
                targetArtifactWithAttachments.toArtifact());
        // Called only after propagateAttachments returns. A failure during propagation therefore
        // leaves the context retryable, while a failure in the steps below does not.
        retryableContextService.setNotRetryable();
        // Built from the original target, not the merged copy, so the delta adds only the
        // attachments returned by the propagator to those the target already had.
        ArtifactDelta delta = createDeltaWithNewAttachments(targetArtifact, newAttachments);

        // update field values for created attachments
        postUpdateArtifactStorageService
                .retrieveAndStoreArtifactFieldValueAfterSuccessfulUpdate(synchronizationContext.getIntegration(),
                        synchronizationContext.getTargetCollection(), delta,
                        targetArtifact.getSchema().getFieldChecked(ArtifactFields.ATTACHMENTS),
                        synchronizationContext.getFieldFlow());

        // This propagator always returns exactly one delta.
        return ImmutableList.of(delta);
    }

    private ArtifactDelta createDeltaWithNewAttachments(Artifact targetArtifact,
            final List<Attachment> newAttachments) {
        // Example: existing [a] and returned [x] give ATTACHMENTS [a, x]. The existing list is
        // read with getAttributeChecked, so the target must carry the attachments field.
        return targetArtifact.createWorkingCopy()
                .setAttribute(ArtifactFields.ATTACHMENTS,
                        ImmutableList.<Attachment> builder()
                                .addAll(targetArtifact.getAttributeChecked(ArtifactFields.ATTACHMENTS))
                                .addAll(newAttachments).build())
                .toDelta();
    }

    private List<Attachment> propagateAttachments(SynchronizationContext synchronizationContext,
            Artifact targetArtifactWithAttachments) {
        return attachmentPropagator.propagateAttachments(targetArtifactWithAttachments,
                synchronizationContext);
    }

    Artifact createArtifactCopyWithNewAttachments(Artifact targetArtifact,
            ArtifactDeltaEvent deltaEvent, SynchronizationContext synchronizationContext) {
        // Replaces the attachments from the event delta with their latest versions from the
        // synchronization context, matched by attachment id, so outdated event data is not
        // propagated.
        LogicalArtifactDelta logicalDeltaWithLatestAttachments = attachmentDeltaService
                .computeDeltaWithLatestAttachments(deltaEvent.getDelta(), synchronizationContext);

        // The target's own attachments come first and the source's follow; duplicates are not
        // removed here.
        final List<Attachment> attachments = ImmutableList.<Attachment> builder()
                .addAll(targetArtifact.getAttributeChecked(ArtifactFields.ATTACHMENTS))
                .addAll(logicalDeltaWithLatestAttachments.getArtifact()
                        .getAttributeChecked(ArtifactFields.ATTACHMENTS))
                .build();

        return targetArtifact.createWorkingCopy()
                .setAttribute(ArtifactFields.ATTACHMENTS, attachments).toArtifact();
    }
}
