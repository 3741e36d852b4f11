/*
 * Checks whether a value-with-label field mapping produces a target value for every option the
 * repository collection lists for the source field. The first source descriptor is resolved
 * against the collection's joined schema and the first target descriptor against the model schema.
 * If either cannot be resolved, or the transformation is not an option mapping, the result is
 * true. Otherwise each listed option is run through the transformation, wrapped in a one-element
 * list when the transformation takes lists. An option counts as mapped if it transforms to a
 * non-null value, or to null when the target context exists and has no required field. A
 * ValidationException counts as unmapped.
 */
package com.selvovo.services.mapping;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Finds not mapped values in model to shared artifact mapping.
 *
 */
@Component
public class IncompleteOptionMappingFinder {

    @Inject
    IncompleteOptionMappingFinder() {
    }

    /**
     * Gets possible values of the field from collection and tries to apply mapping to all of them. Returns <tt>false</tt>
     * if it can't generate target value for any of source values. Does this for all source values of the field mapping
     * that are options.
     *
     */
    public boolean areAllRepositoryOptionsMapped(@NonNull FieldMapping fieldMapping, @NonNull RepositoryCollection
            collection,
            @NonNull JoinedSchema collectionSchema, @NonNull EntitySchemaModel schemaModel, @NonNull Entity entity,
            @NonNull RepositoryCollectionArtifactService.ListOptionsFunction listOptions) {
        Schema modelSchema = schemaModel.getSchema();
        EntityModelOptions modelOptions = schemaModel.getOptions();
        // Adapts the model options to OptionsProvider; the entity argument is ignored, so options
        // depend only on the field.
        OptionsProvider modelOptionsProvider = (model, field) -> modelOptions.getOptions(field);
        // Only the first descriptor on each side is considered, and only if its schema resolves
        // the field.
        Optional<Field<?>> sourceField = getMappedField(fieldMapping.getSources(), collectionSchema::getOptionalSchema);
        Optional<Field<?>> targetField =
                getMappedField(fieldMapping.getTargets(), fieldDescriptor -> Optional.of(modelSchema));

        // With no resolvable field on one side there is nothing to check, so the mapping is
        // reported as complete.
        if (!sourceField.isPresent() || !targetField.isPresent()) {
            return true;
        }
        ValueTransformation<?, ?> valueTransformation = fieldMapping.getValueTransformation();
        // A missing transformation, or one that does not map ValueWithLabel values, is also
        // treated as complete.
        if (valueTransformation == null || !isValueWithLabelTransformation(valueTransformation)) {
            return true;
        }

        ValueTransformationContext context = ValueTransformationContext.create(modelOptionsProvider, entity,
                targetField.get());
        // allMatch stops at the first unmapped option and returns true when the collection lists
        // no options.
        return listOptions.listOptions(collection, sourceField.get()).stream()
                .allMatch(collectionFieldOption -> hasMappedValue(valueTransformation, context,
                collectionFieldOption));
    }

    private boolean hasMappedValue(ValueTransformation<?, ?> valueTransformation,
            ValueTransformationContext context, ValueWithLabel sourceOption) {
        // A multi-value source type receives each option on its own, so options are tested one at
        // a time, never in combination.
        if (isListValueWithLabelType(valueTransformation.getSourceType())) {
            return hasMappedListValue(valueTransformation, context, sourceOption);
        }

        return hasMappedUnaryValue(valueTransformation, context, sourceOption);
    }

    private boolean hasMappedListValue(ValueTransformation<?, ?> valueTransformation,
            ValueTransformationContext context,
            ValueWithLabel sourceOption) {
        ValueTransformation<List<ValueWithLabel>, ?> listValueTransformation =
                (ValueTransformation<List<ValueWithLabel>, ?>) valueTransformation;
        // For example, option A is passed as the list [A].
        List<ValueWithLabel> sourceOptions = Lists.newArrayList(sourceOption);
        return canTransformValueToTargetField(listValueTransformation, context, sourceOptions);
    }

    private boolean hasMappedUnaryValue(ValueTransformation<?, ?> valueTransformation,
            ValueTransformationContext context,
            ValueWithLabel sourceOption) {
        ValueTransformation<ValueWithLabel, ?> unaryValueTransformation =
                (ValueTransformation<ValueWithLabel, ?>) valueTransformation;
        return canTransformValueToTargetField(unaryValueTransformation, context, sourceOption);
    }

    private boolean isValueWithLabelTransformation(ValueTransformation<?, ?> valueTransformation) {
        ValueType<?> sourceType = valueTransformation.getSourceType();
        // Both conditions must hold: the configuration must be a
        // ValueWithLabelMappingConfiguration, and the source type must equal exactly the single or
        // the multi-value ValueWithLabel type.
        return hasValueWithLabelMappingConfiguration(valueTransformation)
                && (isUnaryValueWithLabelType(sourceType)
                || isListValueWithLabelType(sourceType));
    }

    private boolean isUnaryValueWithLabelType(ValueType<?> valueType) {
        return valueType.equals(ValueType.create(ValueWithLabel.class));
    }

    private boolean isListValueWithLabelType(ValueType<?> valueType) {
        return valueType.equals(ValueType.createMultiValueType(ValueWithLabel.class));
    }

    private boolean hasValueWithLabelMappingConfiguration(ValueTransformation<?, ?> valueTransformation) {
        return valueTransformation.copy()
                .getConfiguration() instanceof ValueWithLabelMappingConfiguration;
    }

    private <S> boolean canTransformValueToTargetField(ValueTransformation<S, ?> transformation,
            ValueTransformationContext context,
            S sourceValue) {
        try {
            final Object value = transformation.transform(context, sourceValue);
            // A null result passes only if a target context is present and none of its fields is
            // required. With no target context, null means unmapped. For example, an option that
            // maps to null while the target has a required field gives false.
            return value != null
                    || context.getTarget().map(ec -> !hasRequiredField(ec)).orElse(false);
        } catch (ValidationException e) {
            return false;
        }
    }

    private boolean hasRequiredField(EntityContext entityContext) {
        return entityContext.getFields().stream().anyMatch(FieldPredicates.required());
    }

    /**
     * Returns empty if the list is empty, if the provider gives no schema for the first
     * descriptor, or if that schema does not resolve it.
     */
    private Optional<Field<?>> getMappedField(List<FieldDescriptor<?>> fieldDescriptors,
            Function<FieldDescriptor<?>, Optional<Schema>> schemaProvider) {
        return fieldDescriptors
                .stream()
                .findFirst()
                .flatMap(fd -> schemaProvider.apply(fd).flatMap(schema -> fd.resolveWithin(schema)))
                .flatMap(Optional::of);
    }
}
