/*
 * Applies a set of field mappings and constant mappings from a mapping source onto a target
 * entity. applyMapping first validates the mappings, then orders them so dependencies come first.
 * For each field mapping whose sources all flow, it reads the source attributes, type-checks them,
 * transforms them and writes the target attributes; constant mappings go to the constant applier.
 * Failures are decorated with the affected fields or descriptors and, where available, a
 * participant context. After every mapping has run, the target attributes are validated, and
 * subclasses may override the transformation step.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingException;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingResultException;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypePredicates;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base mapping service for {@link Entity entities}.
 */
abstract class DefaultEntityMappingService implements EntityMappingService {

    /**
     * The constructor stores these without null checks, so a null dependency only surfaces when it
     * is first used.
     */
    private final EntityMappingContextContextProvider entityMappingContextContextProvider;
    private final HubContextService contextService;
    private final ValueTransformationContextFactory valueTransformationContextFactory;
    private final EntityAttributeAdapter attributeAdapter;
    private final ConstantValueMappingApplier constantValueMappingApplier;
    private final MappingExceptionService exceptionService;
    private final FieldDependencyOrderingService fieldDependencyOrderingService;
    private final EntityMappingsValidationService entityMappingValidationService;
    private final EntityMappingTargetValidator entityMappingTargetValidator;

    DefaultEntityMappingService(EntityMappingContextContextProvider entityMappingContextContextProvider,
            HubContextService contextService, ValueTransformationContextFactory valueTransformationContextProvider,
            EntityAttributeAdapter attributeAdapter, ConstantValueMappingApplier constantValueMappingApplier,
            MappingExceptionService exceptionService, FieldDependencyOrderingService fieldDependencyOrderingService,
            EntityMappingsValidationService entityMappingValidationService,
            EntityMappingTargetValidator entityMappingTargetValidator) {
        this.entityMappingContextContextProvider = entityMappingContextContextProvider;
        this.contextService = contextService;
        this.valueTransformationContextFactory = valueTransformationContextProvider;
        this.attributeAdapter = attributeAdapter;
        this.constantValueMappingApplier = constantValueMappingApplier;
        this.exceptionService = exceptionService;
        this.fieldDependencyOrderingService = fieldDependencyOrderingService;
        this.entityMappingValidationService = entityMappingValidationService;
        this.entityMappingTargetValidator = entityMappingTargetValidator;
    }

    /**
     * Order matters: null checks, then validation, which throws before anything is written to the
     * target, then ordering, applying each mapping, and finally validating the target.
     */
    @Override
    public void applyMapping(ArtifactAndModelMapping artifactAndModelMapping, EntityMappings entityMappings,
            EntityMappingContext entityMappingContext) throws InvalidEntityMappingException,
            InvalidEntityMappingResultException {
        checkNotNull(entityMappingContext, "Must provide entityMappingContext");
        checkEntityMappings(artifactAndModelMapping, entityMappings);

        ValidationStatus validationStatus = entityMappingValidationService.validate(entityMappingContext,
                entityMappings);
        if (validationStatus.isError()) {
            throw new InvalidEntityMappingException(validationStatus,
                    createParticipantContext(artifactAndModelMapping, entityMappingContext));
        }

        // Field and constant mappings are merged into one list ordered against the target schema,
        // so constant values and transformed values can be interleaved as their dependencies
        // require.
        List<Mapping> orderedFieldMappings = fieldDependencyOrderingService.orderFieldMappingsByDependency(
                entityMappingContext.getTargetContext().getEntity().getSchema(), entityMappings.getFieldMappings(),
                entityMappings.getConstantMappings());

        // A field mapping whose sources do not flow is skipped without error, while a constant
        // mapping is always applied. Any other Mapping type is ignored.
        orderedFieldMappings.forEach(mapping -> {
            if (mapping instanceof FieldMapping) {
                FieldMapping fieldMapping = (FieldMapping) mapping;
                if (isFlowing(fieldMapping, entityMappingContext)) {
                    applyMapping(fieldMapping, entityMappingContext, artifactAndModelMapping);
                }
            } else if (mapping instanceof ConstantValueMapping) {
                ConstantValueMapping constantMapping = (ConstantValueMapping) mapping;
                applyConstantValueMapping(artifactAndModelMapping, entityMappingContext, constantMapping);
            }
        });
        // Runs only after every mapping has been applied, so it checks the final state of the
        // target.
        entityMappingTargetValidator.validateTargetAttributes(entityMappingContext);
    }

    private void checkEntityMappings(ArtifactAndModelMapping artifactAndModelMapping, EntityMappings entityMappings) {
        checkNotNull(artifactAndModelMapping, "Must provide artifactAndModelMapping");
        checkNotNull(entityMappings, "Must provide entityMappings");
    }

    /**
     * Only an InvalidEntityMappingException is decorated, using the constant's targets resolved
     * within the target entity; any other exception passes through unchanged.
     */
    private void applyConstantValueMapping(ArtifactAndModelMapping artifactAndModelMapping,
            EntityMappingContext entityMappingContext, ConstantValueMapping constantMapping) {
        try {
            constantValueMappingApplier.apply(constantMapping, entityMappingContext);
        } catch (InvalidEntityMappingException e) {
            throw exceptionService.decorate(e, toFields(entityMappingContext.getTargetContext().getEntity(),
                    constantMapping.getTargets()), createParticipantContext(artifactAndModelMapping,
                    entityMappingContext));
        }
    }

    /**
     * Joins the context derived from the entity mapping context with the one created for the
     * artifact-and-model mapping.
     */
    private HubContext createParticipantContext(ArtifactAndModelMapping artifactAndModelMapping,
            EntityMappingContext entityMappingContext) {
        return entityMappingContextContextProvider.createContext(entityMappingContext).union(
                contextService.create(artifactAndModelMapping));
    }

    /**
     * A source that does not resolve to an entity in the source context counts as not flowing.
     * Otherwise the field flow decides for that entity's field under the context's flow type. With
     * no sources, allMatch returns true.
     */
    private boolean isFlowing(final FieldMapping fieldMapping, final EntityMappingContext mappingContext) {
        EntityContext context = mappingContext.getSource().createContext(fieldMapping);
        return fieldMapping.getSources().stream().allMatch(fd -> {
            return context.getEntityWithField(fd).map(e -> {
                return mappingContext.getFieldFlow().isFlowing(mappingContext.getEntityFlowType(), e.getSchema(),
                        fd.resolveWithin(e).get());
            }).orElse(false);
        });
    }

    /**
     * A ValidationException from the transformation is decorated with the mapping's source and
     * target descriptors. A type mismatch while reading the source is an IllegalArgumentException
     * from checkType and is not decorated.
     */
    @SuppressWarnings("unchecked")
    private <S, T> void applyMapping(final FieldMapping fieldMapping, final EntityMappingContext entityMappingContext,
            final ArtifactAndModelMapping artifactAndModelMapping) {
        ValueTransformation<S, T> transformation = (ValueTransformation<S, T>) checkNotNull(
                fieldMapping.getValueTransformation(), "Must provide a valueTransformation");
        MappingSource mappingSource = entityMappingContext.getSource();
        EntityContext sourceEntityContext = mappingSource.createContext(fieldMapping);
        MutableEntity targetEntity = entityMappingContext.getTargetContext().getEntity();
        S sourceValue = getSourceValueChecked(mappingSource, fieldMapping, transformation.getSourceType());
        ValueTransformationContext tranformationContext = createTransformationContext(entityMappingContext,
                artifactAndModelMapping, fieldMapping, sourceEntityContext);
        Object targetValue;
        try {
            targetValue = transformValue(sourceValue, transformation, tranformationContext);
        } catch (ValidationException e) {
            throw exceptionService.decorateWithFieldDescriptors(e, fieldMapping.getSources(), fieldMapping.getTargets());
        }
        List<?> targetValues = createTargetValues(transformation, targetValue);
        attributeAdapter.setAttribute(targetEntity, fieldMapping.getTargets(), targetValues);
    }

    /**
     * Overridable hook; the default passes the value and context straight to the transformation.
     */
    protected <S, T> @Nullable Object transformValue(@Nullable S sourceValue, ValueTransformation<S, T> transformation,
            ValueTransformationContext tranformationContext) {
        return transformation.transform(tranformationContext, sourceValue);
    }

    private ValueTransformationContext createTransformationContext(EntityMappingContext entityMappingContext,
            ArtifactAndModelMapping artifactAndModelMapping, FieldMapping fieldMapping,
            EntityContext sourceEntityContext) {
        // Both contexts are narrowed to just this mapping's source and target descriptors.
        EntityContext source = EntityContexts.createWithFieldDescriptors(sourceEntityContext, fieldMapping.getSources());
        EntityContext target = EntityContexts.createWithFieldDescriptors(entityMappingContext.getTargetContext(),
                fieldMapping.getTargets());
        return valueTransformationContextFactory.createContext(artifactAndModelMapping, source, target);
    }

    @SuppressWarnings("unchecked")
    private <S> @Nullable S getSourceValueChecked(MappingSource mappingSource, FieldMapping fieldMapping,
            ValueType<S> sourceType) {
        // For example, one source whose value is Open yields the string Open itself. Two sources
        // with values a and b yield the list [a, b], which is then checked against the source type
        // as a whole. No sources yield the empty list.
        List<?> sourceValues = attributeAdapter.getAttribute(mappingSource, fieldMapping.getSources());
        // a single source value is passed on unwrapped, several as the list itself
        Object sourceValue = sourceValues;
        if (sourceValues.size() == 1) {
            sourceValue = sourceValues.get(0);
        }
        return checkType(sourceType, sourceValue);
    }

    private <S, T> List<?> createTargetValues(ValueTransformation<S, T> transformation, @Nullable Object targetValue) {
        List<?> targetValues;
        // For TUPLE cardinality the transformed value must already be a List or null; Class.cast
        // throws a ClassCastException for anything else. Any other cardinality wraps the value
        // into a one-element list, so a null result becomes [null].
        if (transformation.getTargetType().getCardinality() == ValueType.Cardinality.TUPLE) {
            targetValues = (List<?>) List.class.cast(targetValue);
        } else {
            targetValues = Arrays.asList(targetValue);
        }
        return targetValues;
    }

    /**
     * Descriptors that do not resolve within the entity are dropped rather than reported.
     */
    private List<Field<?>> toFields(Entity entity, List<FieldDescriptor<?>> descriptors) {
        return descriptors
                .stream()
                .map(fd -> fd.resolveWithin(entity))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private <S> @Nullable S checkType(ValueType<S> type, @Nullable Object value) {

        // On a mismatch the message names the expected type and the value's simple class name, or
        // null for a null value. The cast below relies on this predicate alone.
        checkArgument(ValueTypePredicates.valueMatches(type).test(value), "Expected type %s but got %s",
                type.getName(), value == null ? null : value.getClass().getSimpleName());

        return (S) value;
    }
}
