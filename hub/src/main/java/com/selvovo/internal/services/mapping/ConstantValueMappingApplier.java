/*
 * Writes one constant into a target entity field during mapping. The constant is chosen by the
 * context's target partition, falling back to the value that has no partition. It is passed
 * through the mapping's value transformation, and the result is set as the target attribute. A
 * ValidationException raised by the transformation is rethrown after MappingExceptionService
 * decorates it with the source value and the target field.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.services.mapping.EntityMappingContext;

import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ConstantValueMappingApplier {

    private final MappingExceptionService exceptionService;

    @Inject
    ConstantValueMappingApplier(MappingExceptionService exceptionService) {
        this.exceptionService = exceptionService;
    }

    /**
     * A value transformation is mandatory. The target descriptor is cast unchecked to the type T
     * that the transformation produces.
     */
    public <T> void apply(ConstantValueMapping constantMapping, EntityMappingContext entityMappingContext) {
        checkNotNull(constantMapping);
        checkNotNull(entityMappingContext);

        FieldDescriptor<T> targetDescriptor = (FieldDescriptor<T>) constantMapping.getTarget();
        ValueTransformation<String, T> valueTransformation = checkNotNull((ValueTransformation<String, T>) constantMapping.getValueTransformation(),
                "Must provide a valueTransformation");

        // This may be empty when no value matches the partition and no default exists; the
        // transformation then receives null.
        Optional<ConstantValue> sourceValue = getConstantValue(entityMappingContext, constantMapping);

        applyMapping(entityMappingContext, sourceValue, targetDescriptor, valueTransformation);
    }

    @SuppressWarnings({ "java:S1301" })
    private Optional<ConstantValue> getConstantValue(EntityMappingContext context,
            ConstantValueMapping constantMapping) {
        Optional<CollectionPartition> partition = context.getTargetPartition();

        // A partition-scoped value beats the default. Example: values [{P1, "a"}, {no partition,
        // "b"}] give "a" for target partition P1, and "b" for P2 or for no partition.
        Optional<ConstantValue> partitionScopedValue = getPartitionScopedValue(constantMapping, partition);

        if (partitionScopedValue.isPresent()) {
            return partitionScopedValue;
        } else {

            return getDefaultValue(constantMapping);
        }
    }

    private Optional<ConstantValue> getDefaultValue(ConstantValueMapping constantMapping) {
        // Only the first value without a partition id counts as the default.
        return constantMapping.getValues().stream().filter((v) -> !v.getCollectionPartitionId().isPresent())
                .findFirst();
    }

    private Optional<ConstantValue> getPartitionScopedValue(ConstantValueMapping constantMapping,
            Optional<CollectionPartition> partition) {
        return constantMapping.getValues().stream().filter(matchesPartition(partition)).findFirst();
    }

    private Predicate<ConstantValue> matchesPartition(Optional<CollectionPartition> partition) {
        // With no target partition in the context this matches nothing, so only the default can
        // apply.
        return (v) -> partition.isPresent() && v.getCollectionPartitionId().isPresent()
                && partition.get().getId().equals(v.getCollectionPartitionId().get());
    }

    private <S, T> void applyMapping(EntityMappingContext entityMappingContext, Optional<ConstantValue> sourceValue,
            FieldDescriptor<T> targetFieldDescriptor, ValueTransformation<S, T> valueTransformation) {

        MutableEntity targetEntity = entityMappingContext.getTargetContext().getEntity();
        // The target field must resolve within the target entity; otherwise Optional.get throws
        // NoSuchElementException.
        Field<T> targetField = targetFieldDescriptor.resolveWithin(targetEntity).get();
        // The transformation sees a target context narrowed to just the field being written.
        EntityContext targetContext = EntityContexts.createWithFields(entityMappingContext.getTargetContext(),
                ImmutableList.of(targetField));

        // Only the target context is filled; the other three context slots stay empty for constant
        // mappings.
        ValueTransformationContext valueTranformationContext = ValueTransformationContext.create(Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.of(targetContext));

        Optional<S> value = getValue(sourceValue);
        T targetAttribute = transform(value, valueTransformation, valueTranformationContext, targetField);

        targetEntity.setAttribute(targetField, targetAttribute);
    }

    /**
     * Precedence when several are set: the artifact link value first, then the multi-value form,
     * then the single value. All are cast unchecked to the transformation's source type.
     */
    private <S> Optional<S> getValue(Optional<ConstantValue> constantValue) {
        if (!constantValue.isPresent()) {
            return Optional.empty();
        }

        if (constantValue.get().getArtifactLinkValue().isPresent()) {
            return (Optional<S>) constantValue.get().getArtifactLinkValue();
        }

        if (constantValue.get().getValues().isPresent()) {
            return (Optional<S>) constantValue.get().getValues();
        }

        return (Optional<S>) constantValue.get().getValue();
    }

    @Nullable
    private <S, T> T transform(Optional<S> sourceValue, ValueTransformation<S, T> valueTransformation,
            ValueTransformationContext valueTranformationContext, Field<T> targetField) {
        try {
            return valueTransformation.transform(valueTranformationContext, sourceValue.orElse(null));
        } catch (ValidationException e) {
            // An absent source is reported as the text "null" in the decorated exception.
            throw exceptionService.decorate(e, sourceValue.isPresent() ? sourceValue.get().toString() : "null",
                    targetField);
        }
    }

}
