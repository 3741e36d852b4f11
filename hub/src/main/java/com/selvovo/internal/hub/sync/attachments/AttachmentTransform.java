/*
 * Turns the attachments field of a synchronized artifact into logical attachments, and builds the
 * per-attachment result used by the surrounding field transform. The overridden hooks plug into
 * EntityFieldTransform: the attachment delta is read from the synchronization state, and filtering
 * is delegated to AttachmentFilterService. Transformation maps each raw attachment through
 * EntityTransformer, using a value-transformation context whose source side is the synchronization
 * context's source artifact and whose target side is the logical artifact. The default result
 * strips attachments from the artifact itself and instead carries one delta per attachment, each
 * built on an empty copy of the artifact.
 */
package com.selvovo.internal.hub.sync.attachments;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.LogicalAttachment;
import com.selvovo.artifacts.types.LogicalAttachmentBuilder;
import com.selvovo.hub.artifact.EntityListDelta;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.EntityTransformer;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.sync.services.EntityFieldTransform;
import com.selvovo.internal.hub.sync.services.EntityFieldTransformValueTransformationApplier;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;
import com.selvovo.internal.hub.sync.services.SynchronizationContextService;
import com.selvovo.internal.hub.sync.services.SynchronizationState;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AttachmentTransform extends EntityFieldTransform<Attachment> {

    /**
     * Collaborators are only read after construction: the entity transformer fills logical
     * attachments, and the locator and model service supply the source and target entity contexts.
     */
    private final EntityTransformer entityTransformer;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactModelService artifactModelService;
    private final SynchronizationContextService synchronizationContextService;
    private final ValueTransformationContextFactory valueTransformationContextFactory;
    private final AttachmentFilterService attachmentFilterService;

    @Inject
    AttachmentTransform(ArtifactServiceLocator artifactServiceLocator, EntityTransformer entityTransformer,
            ArtifactModelService artifactModelService, SynchronizationContextService synchronizationContextService,
            ValueTransformationContextFactory valueTransformationContextFactory,
            EntityFieldTransformValueTransformationApplier entityFieldTransformValueTransformationApplier,
            AttachmentFilterService attachmentFilterService) {
        // Binds the base transform to the attachments field and passes on the applier it needs.
        super(ArtifactFields.ATTACHMENTS, entityFieldTransformValueTransformationApplier);
        this.entityTransformer = entityTransformer;
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactModelService = artifactModelService;
        this.synchronizationContextService = synchronizationContextService;
        this.valueTransformationContextFactory = valueTransformationContextFactory;
        this.attachmentFilterService = attachmentFilterService;
    }

    List<LogicalAttachment> getLogicalAttachments(LogicalArtifact logicalArtifact,
            SynchronizationContext synchronizationContext) {
        // Fails with a NullPointerException when the artifact carries no attachments value instead
        // of treating that as empty; an empty list simply yields an empty result.
        List<Attachment> attachments = Preconditions.checkNotNull(logicalArtifact
                .getAttribute(ArtifactFields.ATTACHMENTS));
        return transformToLogicalAttachments(synchronizationContext, logicalArtifact, attachments);
    }

    @Override
    protected EntityListDelta<Attachment> createListDelta(SynchronizationState synchronizationState) {
        return synchronizationState.getAttachmentDelta();
    }

    @Override
    protected TransformResult createDefaultResult(LogicalArtifact logicalArtifact,
            List<Attachment> newValues,
            List<Attachment> pendingEntities) {
        return createResultWithDeltasForEachAttachment(logicalArtifact, newValues, pendingEntities);
    }

    @Override
    protected List<Attachment> filterEntities(SynchronizationContext synchronizationContext, List<Attachment> attachments) {
        return attachmentFilterService.filterAttachments(synchronizationContext, attachments);
    }

    @Override
    protected List<Attachment> transformEntities(SynchronizationContext synchronizationContext,
            LogicalArtifact logicalArtifact, List<Attachment> entities) {
        // The logical attachments are copied into an immutable list so they can be returned as
        // plain attachments, in the same order as the input.
        return ImmutableList.copyOf(transformToLogicalAttachments(synchronizationContext, logicalArtifact, entities));
    }

    private List<LogicalAttachment> transformToLogicalAttachments(SynchronizationContext synchronizationContext,
            LogicalArtifact logicalArtifact, List<Attachment> entities) {
        // Each attachment gets its own context and working copy, and the resulting list keeps
        // input order.
        return entities.stream()
                .map(attachment -> toLogicalAttachment(logicalArtifact, synchronizationContext, attachment))
                .collect(Collectors.toList());
    }

    private TransformResult createResultWithDeltasForEachAttachment(LogicalArtifact logicalArtifact,
            List<Attachment> newValues,
            List<Attachment> pendingAttachments) {
        // The artifact returned in the result has its attachments cleared, so attachments travel
        // only through the deltas built below.
        LogicalArtifactWorkingCopy workingCopy = createWorkingCopyWithoutAttachments(logicalArtifact);
        LogicalArtifact emptyLogicalArtifact = createEmptyWorkingCopy(logicalArtifact).toLogicalArtifact();

        // Pending attachments come first, then new ones, and each becomes its own delta; for
        // example two pending and one new attachment give three deltas, each holding a single
        // attachment.
        List<LogicalArtifactDelta> deltas = Streams.concat(pendingAttachments.stream(), newValues.stream())
                .map(attachment -> toLogicalArtifactDelta(emptyLogicalArtifact, attachment))
                .collect(Collectors.toList());

        return new TransformResult(workingCopy.toLogicalArtifact(), deltas);
    }

    private LogicalArtifactWorkingCopy createWorkingCopyWithoutAttachments(LogicalArtifact logicalArtifact) {
        LogicalArtifactWorkingCopy workingCopy = logicalArtifact.createWorkingCopy();
        workingCopy.clearAttribute(ArtifactFields.ATTACHMENTS);
        // Converting back and reopening returns a fresh working copy whose base already lacks the
        // attachments attribute, rather than the copy that was edited.
        return workingCopy.toLogicalArtifact().createWorkingCopy();
    }

    /**
     * Builds a delta whose new side is the given artifact with exactly one attachment and whose
     * old side is that same artifact unchanged, so the delta adds just that attachment.
     */
    private LogicalArtifactDelta toLogicalArtifactDelta(LogicalArtifact logicalArtifact, Attachment attachment) {
        LogicalArtifact newValue = logicalArtifact.createWorkingCopy()
                .setAttribute(ArtifactFields.ATTACHMENTS, ImmutableList.of(attachment)).toLogicalArtifact();
        return LogicalArtifactDelta.create(newValue, logicalArtifact);
    }

    private LogicalAttachment toLogicalAttachment(LogicalArtifact logicalArtifact,
            SynchronizationContext synchronizationContext, Attachment attachment) {
        // A new context is built for every attachment from the attachments field of the artifact's
        // own schema.
        ValueTransformationContext context = createContext(logicalArtifact,
                logicalArtifact.getSchema().getFieldChecked(ArtifactFields.ATTACHMENTS), synchronizationContext);
        return transformNewAttachment(context, logicalArtifact.createWorkingCopy(), attachment);
    }

    private LogicalAttachment transformNewAttachment(ValueTransformationContext context,
            LogicalArtifactWorkingCopy workingCopy, Attachment newAttachment) {

        // Attachments that are already logical pass through as the same instance, so transforming
        // an already transformed list does not rebuild them.
        if (newAttachment instanceof LogicalAttachment) {
            return (LogicalAttachment) newAttachment;
        }

        LogicalAttachmentBuilder attachmentBuilder = workingCopy.newAttachmentBuilder();
        // The content handle is taken from the source attachment so the logical attachment points
        // at the same content; the entity transformer then fills the remaining values from the
        // source.
        attachmentBuilder.contentHandle(newAttachment.toHandle());
        entityTransformer.transform(context, attachmentBuilder, newAttachment);

        return attachmentBuilder.create();
    }

    ValueTransformationContext createContext(Entity entity, Field<?> field,
            SynchronizationContext synchronizationContext) {
        ArtifactAndModelMapping reverseArtifactEntityMappingModel = getMappingModelWithPersonScriptFromSourceRepositoryToModel(
                synchronizationContext);

        // getField may return null when the source artifact's schema has no matching field; the
        // source context then gets an empty field list instead of failing.
        Field<List<Attachment>> sourceField = synchronizationContext
                .getArtifact().getSourceArtifact().getSchema().getField(this.fieldTemplate);

        List<Field<?>> sourceFields = sourceField != null ? ImmutableList.of(sourceField) : ImmutableList.of();

        // Source values are read through the artifact service of the source artifact's repository,
        // while the target side, the given entity and field, uses the artifact model service.
        EntityContext source = EntityContexts.create(synchronizationContext.getArtifact().getSourceArtifact(),
                sourceFields, artifactServiceLocator.getArtifactService(
                        synchronizationContext.getArtifact().getSourceArtifact().getRepositoryHandle()));
        EntityContext target = EntityContexts.create(entity, ImmutableList.of(field), artifactModelService);
        return valueTransformationContextFactory.createContext(reverseArtifactEntityMappingModel, source, target);
    }

    private ArtifactAndModelMapping getMappingModelWithPersonScriptFromSourceRepositoryToModel(
            SynchronizationContext synchronizationContext) {
        return synchronizationContextService.getArtifactEntityMappingModelToSourceCollection(synchronizationContext);
    }

}
