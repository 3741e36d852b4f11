/*
 * Rewrites the link fields of a source logical artifact so that they suit the target repository.
 * transform keeps the link fields that flow for the given flow type and are mapped one-to-one,
 * without a script, onto a relationship-typed target field. Single ArtifactLink fields are
 * resolved here and written into a working copy. List fields are handed to MultiLinkTransform.
 * Links that are not resolved are recorded in Result's changesByField as ADD or REMOVE entries,
 * and the rewritten artifact comes from Result.toLogicalArtifact.
 */
package com.selvovo.internal.hub.sync.links;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.getOnlyElement;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Transforms {@link LogicalArtifact}s by transforming and manipulating their {@link ArtifactLink}s.
 * 
 */
@Component
public class LogicalArtifactLinkTransform {

    /**
     * Marks whether an outstanding, not yet resolved link value is to be added to or removed from
     * a field.
     */
    public static enum ChangeType {
        ADD,
        REMOVE
    };

    /**
     * One outstanding change: the direction, plus the resolution that did not reach RESOLVED;
     * neither part may be null.
     */
    public static class AttributeChange {
        public final ChangeType changeType;
        public final ArtifactLinkResolution resolvedValue;

        public AttributeChange(ChangeType changeType, ArtifactLinkResolution resolvedValue) {
            this.changeType = checkNotNull(changeType);
            this.resolvedValue = checkNotNull(resolvedValue);
        }
    }

    /**
     * Carries the source artifact, a working copy made from it at construction, and the
     * outstanding changes; the transform steps mutate it in place.
     */
    public static class Result {

        final LogicalArtifact original;
        final LogicalArtifactWorkingCopy copy;
        /**
         * A list multimap keeps insertion order and allows several changes, including equal ones,
         * under the same field.
         */
        public final ListMultimap<Field<?>, AttributeChange> changesByField = ArrayListMultimap.create();

        public Result(LogicalArtifact logicalArtifact) {
            original = checkNotNull(logicalArtifact);
            copy = original.createWorkingCopy();
        }

        LogicalArtifactWorkingCopy getWorkingCopy() {
            return copy;
        }

        public LogicalArtifact toLogicalArtifact() {
            return copy.toLogicalArtifact();
        }
    }

    private final ArtifactLinkResolver linkResolver;
    private final LogicalArtifactLinkTransformIgnoreFieldPredicate ignoreFieldPredicate;
    private final MultiLinkTransform multiLinkTransform;

    @Inject
    LogicalArtifactLinkTransform(ArtifactLinkResolver linkResolver,
            final LogicalArtifactLinkTransformIgnoreFieldPredicate ignoreFieldPredicate,
            final MultiLinkTransform multiLinkTransform) {
        this.linkResolver = checkNotNull(linkResolver);
        this.ignoreFieldPredicate = checkNotNull(ignoreFieldPredicate);
        this.multiLinkTransform = checkNotNull(multiLinkTransform);
    }

    /**
     * Every argument must be non-null, and absence is expressed with empty Optionals. The
     * single-value pass runs before the multi-value pass, and both write into the same Result.
     */
    public Result transform(final Integration integration, final CollectionPair pair,
            final CollectionPartition partition, final Optional<LogicalArtifact> previousLogicalArtifact,
            final Optional<LogicalArtifactDelta> additionalDeltaToApply,
            final LogicalArtifact sourceLogicalArtifact, final EntityFlowType entityFlowType,
            final ArtifactAndModelMapping effectiveMapping, final EntityFieldFlow fieldFlow,
            final ArtifactRepositoryHandle targetRepository, final Optional<Entity> targetArtifact) {

        checkNotNull(integration);
        checkNotNull(pair);
        checkNotNull(partition);
        checkNotNull(previousLogicalArtifact);
        checkNotNull(additionalDeltaToApply);
        checkNotNull(sourceLogicalArtifact);
        checkNotNull(entityFlowType);
        checkNotNull(effectiveMapping);
        checkNotNull(fieldFlow);
        checkNotNull(targetRepository);
        checkNotNull(targetArtifact);

        Result result = new Result(sourceLogicalArtifact);

        // These are the source schema's link fields that fieldFlow reports as flowing for this
        // flow type; mappings whose source is not in this set are dropped below.
        Set<Field<?>> flowingModelLinkFields = sourceLogicalArtifact
                .getSchema()
                .getFields()
                .stream()
                .filter(FieldPredicates.ofType(ArtifactLink.class))
                .filter(isFlowing(entityFlowType, sourceLogicalArtifact, fieldFlow))
                .collect(toSet());

        // The one-to-one filter must come before getOnlyElement, which throws on any size other
        // than one. The mapping's source descriptor must resolve within the source artifact, or
        // the get() call throws.
        List<FieldAndMapping> applicableFieldsWithMappings =
                effectiveMapping
                        .getArtifactMappings()
                        .getFieldMappings()
                        .stream()
                        .filter(isOneToOneMapping())
                        .filter(m -> isRelationshipType(getOnlyElement(m.getTargets())))
                        .filter(ignoreFieldPredicate)
                        .map(m -> new FieldAndMapping(getOnlyElement(m.getSources())
                                .resolveWithin(sourceLogicalArtifact).get(), m))
                        .filter(fam -> flowingModelLinkFields.contains(fam.sourceField))
                        .collect(toList());

        // Single-valued fields are rewritten first, then list-valued fields; each field is handled
        // by only one of the two passes.
        applySingleValueFieldTransform(result, applicableFieldsWithMappings, sourceLogicalArtifact, targetRepository,
                integration, pair, partition, targetArtifact);
        applyMultiValueFieldTransform(result, previousLogicalArtifact, additionalDeltaToApply,
                applicableFieldsWithMappings, sourceLogicalArtifact, targetRepository, targetArtifact, fieldFlow,
                integration, pair);

        return result;
    }

    private Predicate<? super FieldMapping> isOneToOneMapping() {
        // A mapping with one source and two targets, or with two sources, is rejected.
        return (FieldMapping m) -> m.getSources().size() == 1 && m.getTargets().size() == 1;
    }

    private boolean isRelationshipType(FieldDescriptor<?> field) {
        // Accepts target fields holding a single ArtifactLink or ContainerLink, or a list of
        // either.
        return FieldDescriptorPredicates.type(ArtifactLink.class)
                .or(FieldDescriptorPredicates.componentType(ArtifactLink.class))
                .or(FieldDescriptorPredicates.type(ContainerLink.class))
                .or(FieldDescriptorPredicates.componentType(ContainerLink.class))
                .test(field);
    }

    private void applySingleValueFieldTransform(Result result,
            List<FieldAndMapping> applicableFieldsWithMappings,
            LogicalArtifact sourceLogicalArtifact, ArtifactRepositoryHandle targetRepository, Integration integration,
            CollectionPair pair, CollectionPartition partition, Optional<Entity> targetArtifact) {
        // Only fields whose type is exactly ArtifactLink are handled here; list fields fail this
        // check and go to the multi-value pass, and the cast relies on this check.
        applicableFieldsWithMappings
                .stream()
                .filter(fam -> fam.sourceField.getType() == ArtifactLink.class)
                .forEach(
                        fam -> transform(result, sourceLogicalArtifact, (Field<ArtifactLink>) fam.sourceField,
                                targetRepository, integration, pair, partition, fam, targetArtifact));

    }

    private Predicate<Field<?>> isFlowing(EntityFlowType entityFlowType, LogicalArtifact sourceLogicalArtifact,
            EntityFieldFlow fieldFlow) {
        return (Field<?> f) -> fieldFlow.isFlowing(entityFlowType, sourceLogicalArtifact.getSchema(), f);
    }

    private void transform(final Result result, final LogicalArtifact logicalArtifact,
            final Field<ArtifactLink> field, final ArtifactRepositoryHandle targetRepository,
            final Integration integration, final CollectionPair pair, final CollectionPartition partition,
            final FieldAndMapping fieldWithMapping, final Optional<Entity> targetArtifact) {
        ArtifactLinkResolution resolution =
                resolve(logicalArtifact, field, targetRepository, integration, pair, partition);
        applyResolutionToResult(result, resolution, field, fieldWithMapping, targetArtifact);
    }

    private ArtifactLinkResolution resolve(final LogicalArtifact logicalArtifact,
            final Field<ArtifactLink> field, final ArtifactRepositoryHandle targetRepository,
            final Integration integration, final CollectionPair pair, final CollectionPartition partition) {
        // An empty source attribute is resolved through routing for the pair and partition; a
        // present link is resolved against the target repository.
        if (logicalArtifact.isAttributeEmpty(field)) {
            return linkResolver.resolveEmptyLinkViaRouting(integration, pair, partition);
        } else {
            return linkResolver.resolve(logicalArtifact.getAttributeChecked(field), targetRepository, integration,
                    pair);
        }
    }

    private void applyResolutionToResult(final Result result, final ArtifactLinkResolution resolution,
            final Field<ArtifactLink> field, final FieldAndMapping fieldWithMapping,
            final Optional<Entity> targetArtifact) {
        checkNotNull(resolution);
        // RESOLVED with a value sets the field, and RESOLVED without one clears it. Unresolved
        // with an original link clears the field, tries to restore the target's current value and
        // records an ADD change. Unresolved without an original changes nothing and records
        // nothing.
        if (resolution.getStatus() == ArtifactLinkResolution.Status.RESOLVED) {
            if (resolution.getResolved().isPresent()) {
                result.getWorkingCopy().setAttribute(field, resolution.getResolved().get());
            } else {
                result.getWorkingCopy().clearAttribute(field);
            }
        } else if (resolution.getOriginal().isPresent()) {
            // Clearing first means that if no target value can be restored, the field ends up
            // empty.
            result.getWorkingCopy().clearAttribute(field);
            restoreUnresolvedValue(result, field, fieldWithMapping, targetArtifact);
            result.changesByField.put(field, new AttributeChange(ChangeType.ADD, resolution));
        }
    }

    private void restoreUnresolvedValue(final Result result, final Field<ArtifactLink> field,
            final FieldAndMapping fieldWithMapping, final Optional<Entity> targetArtifact) {
        // Looks up the mapping's target field on the target artifact; the result is empty when
        // there is no target artifact or the field does not resolve on it.
        final Optional<Field<?>> fieldOnTarget = targetArtifact.flatMap(
                artifact -> (getOnlyElement(fieldWithMapping.mapping.getTargets()))
                        .resolveWithin(artifact))
                .map(Field.class::cast);
        fieldOnTarget.ifPresent(targetField -> {
            final Object targetLinkValue = targetArtifact.get()
                    .getAttribute(targetField);
            // An ArtifactLink is copied as is, and a ContainerLink becomes an ArtifactLink to its
            // target handle; any other value, including null, leaves the field cleared.
            if (targetLinkValue instanceof ArtifactLink) {
                result.getWorkingCopy().setAttribute(field, ((ArtifactLink) targetLinkValue));
            } else if (targetLinkValue instanceof ContainerLink) {
                final ArtifactHandle targetHandle = ((ContainerLink) targetLinkValue).getTarget();
                result.getWorkingCopy().setAttribute(field,
                        ArtifactLink.create(checkNotNull(targetHandle)));
            }
        });

    }

    private void applyMultiValueFieldTransform(final Result result,
            final Optional<LogicalArtifact> previousLogicalArtifact,
            final Optional<LogicalArtifactDelta> additionalDeltaToApply,
            final List<FieldAndMapping> applicableFieldsWithMappings,
            final LogicalArtifact sourceLogicalArtifact, final ArtifactRepositoryHandle targetRepository,
            final Optional<Entity> targetArtifact, final EntityFieldFlow fieldFlow,
            final Integration integration, final CollectionPair pair) {
        applicableFieldsWithMappings
                .stream()
                .filter(fam -> fam.sourceField.getComponentType() == ArtifactLink.class)
                .forEach(
                        fam -> {
                            transformMultiple(result, previousLogicalArtifact,
                                    additionalDeltaToApply, sourceLogicalArtifact,
                                    (Field<List<ArtifactLink>>) fam.sourceField,
                                    targetRepository, fam.mapping, targetArtifact, fieldFlow, integration,
                                    pair);
                        }
                        );
    }

    private void transformMultiple(Result result, Optional<LogicalArtifact> previousLogicalArtifact,
            Optional<LogicalArtifactDelta> additionalDeltaToApply, LogicalArtifact logicalArtifact,
            Field<List<ArtifactLink>> logicalArtifactField, ArtifactRepositoryHandle targetRepository,
            FieldMapping fieldMapping, Optional<Entity> targetArtifact, EntityFieldFlow fieldFlow,
            Integration integration, CollectionPair pair) {

        // The target field is looked up the same way as in restoreUnresolvedValue and stays empty
        // when no target artifact is given.
        Optional<Field<?>> targetField = targetArtifact.flatMap(artifact -> {
            return getOnlyElement(fieldMapping.getTargets())
                    .resolveWithin(artifact)
                    .map(field -> field);
        });
        // The overwrite flag for this source field decides whether the overwrite or the update
        // strategy produces the new list.
        MultiLinkTransformation.MultiLinkTransformResult transformResult =
                multiLinkTransform.transform(integration, pair,
                        fieldFlow.hasOverwrite(logicalArtifact.getSchema(), logicalArtifactField),
                        previousLogicalArtifact,
                        additionalDeltaToApply, logicalArtifact, logicalArtifactField, targetRepository, targetField,
                        targetArtifact);

        // Added and removed resolutions are recorded separately, and only those whose status is
        // not RESOLVED become outstanding changes.
        collectOutstandingFieldChanges(result, logicalArtifactField, ChangeType.ADD,
                transformResult.getAddedResolutionValues());
        collectOutstandingFieldChanges(result, logicalArtifactField, ChangeType.REMOVE,
                transformResult.getRemovedResolutionValues());

        // The whole list attribute is replaced with the strategy's new value.
        result.getWorkingCopy().setAttribute(logicalArtifactField, transformResult.getNewValue());
    }

    private void collectOutstandingFieldChanges(Result result,
            Field<List<ArtifactLink>> logicalArtifactField, final ChangeType changeType,
            List<ArtifactLinkResolution> resolvedValues) {

        resolvedValues
                .stream()
                .filter(resolvedPredicate().negate())
                .forEach(
                        value -> result.changesByField.put(logicalArtifactField, new AttributeChange(changeType,
                                value)));
    }

    private Predicate<ArtifactLinkResolution> resolvedPredicate() {
        return (ArtifactLinkResolution r) -> r.getStatus() == ArtifactLinkResolution.Status.RESOLVED;
    }

    /**
     * Keeps a resolved source field together with its mapping, so that the mapping's target side
     * can be resolved later against the target artifact.
     */
    static class FieldAndMapping {
        final Field<?> sourceField;
        final FieldMapping mapping;

        public FieldAndMapping(Field<?> sourceField, FieldMapping mapping) {
            this.sourceField = sourceField;
            this.mapping = mapping;
        }
    }

}
