/*
 * Transforms one attribute of a logical artifact into a value of a requested collection type,
 * using the configured entity mapping. The public entry reads the attribute and picks the first
 * field mapping whose sources resolve to that field. It then checks that the mapping has a
 * transformation and that the transformation targets the requested value type, applies it, and
 * wraps the result in an Optional. Configuration problems surface as ValidationException and null
 * inputs as NullPointerException.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MappingModelValueTransformationService {
    MappingModelValueTransformationService() {
    }

    public <S, T> Optional<T> transformToCollectionValue(ArtifactAndModelMapping entityMapping,
            LogicalArtifact logicalArtifact, Field<S> logicalArtifactField,
            ValueTransformationContext transformContext, ValueType<T> collectionValueType) {
        // The mapping, artifact, field and value type are null-checked up front; the attribute
        // value read next may be null and is handed to the transformation as is.
        checkNotNull(entityMapping, logicalArtifact, logicalArtifactField, collectionValueType);

        @Nullable
        S value = logicalArtifact.getAttribute(logicalArtifactField);

        return getTransformResult(entityMapping, logicalArtifact, logicalArtifactField, transformContext,
                collectionValueType, value);
    }

    private <T, S> Optional<T> getTransformResult(ArtifactAndModelMapping entityMapping,
            LogicalArtifact logicalArtifact, Field<S> logicalArtifactField, ValueTransformationContext transformContext,
            ValueType<T> collectionValueType, @Nullable S value) {
        FieldMapping fieldMapping = getFieldMappingChecked(logicalArtifact, entityMapping, logicalArtifactField);
        ValueTransformation<S, T> transform = getTransformationChecked(collectionValueType, fieldMapping);
        return transformValue(value, transform, transformContext);
    }

    private <S> FieldMapping getFieldMappingChecked(LogicalArtifact logicalArtifact,
            ArtifactAndModelMapping entityMapping, Field<S> logicalArtifactField) {
        // Mappings are scanned in list order and the first match wins; if none matches, a
        // ValidationException names the field.
        return entityMapping.getArtifactMappings().getFieldMappings().stream()
                .filter(mapsToField(logicalArtifact, logicalArtifactField)).findFirst()
                .orElseThrow(() -> validationException("No mappings configured for field \"{0}\".",
                        logicalArtifactField.logIdentity()));
    }

    private <S> Predicate<FieldMapping> mapsToField(LogicalArtifact logicalArtifact, Field<S> modelField) {
        // A source descriptor that does not resolve within this artifact yields an empty Optional,
        // which flatMap drops, so only resolved fields are compared with equals.
        return mapping -> //
        mapping.getSources().stream() //
                .map(descriptor -> descriptor.resolveWithin(logicalArtifact)) //
                .flatMap(Optional::stream) //
                .anyMatch(resolvedField -> resolvedField.equals(modelField));
    }

    private ValidationException validationException(String formatString, Object... arguments) {
        // Puts the message and its arguments into a status and turns that status into the
        // exception the callers throw.
        return ValidationStatus.builder().add(formatString, arguments).toException();
    }

    private <S, T> ValueTransformation<S, T> getTransformationChecked(ValueType<T> collectionValueType,
            FieldMapping fieldMapping) {
        ValueTransformation<?, ?> configuredTransformation = fieldMapping.getValueTransformation();
        if (configuredTransformation == null) {
            throw validationException("No transformation set between \"{0}\" and \"{1}\".",
                    labels(fieldMapping.getSources()), labels(fieldMapping.getTargets()));
        }
        // Only the target type is compared: if the mapping produces a text type while the caller
        // asked for a date type, the call fails here instead of returning a value of the wrong
        // type.
        if (!collectionValueType.equals(configuredTransformation.getTargetType())) {
            throw validationException("Transformation from \"{0}\" to \"{1}\" does not produce expected type \"{2}\".",
                    labels(fieldMapping.getSources()), labels(fieldMapping.getTargets()),
                    collectionValueType.getName());
        }
        // The transformation is read from the mapping a second time, and checkNotNull guards this
        // second read.
        return toTypedValueTransformation(checkNotNull(fieldMapping.getValueTransformation()));
    }

    @SuppressWarnings("unchecked")
    private <S, T> ValueTransformation<S, T> toTypedValueTransformation(ValueTransformation<?, ?> untypedTransform) {
        // Generics are erased, so this cast cannot fail at runtime; the target type T was checked
        // just above.
        return (ValueTransformation<S, T>) untypedTransform;
    }

    private String labels(List<FieldDescriptor<?>> descriptors) {
        return descriptors.stream().map(FieldDescriptor::logIdentity).collect(Collectors.joining(", "));
    }

    private <S, T> Optional<T> transformValue(@Nullable S sourceValue, ValueTransformation<S, T> transformation,
            ValueTransformationContext tranformationContext) {
        // A null result from the transformation becomes an empty Optional, not an error.
        return Optional.ofNullable(transformation.transform(tranformationContext, sourceValue));
    }

    /**
     * Checks all given values for <code>null</code> and returns the first one.
     */
    private static <V> V checkNotNull(@Nullable V first, Object... arguments) {
        // Every vararg is checked before first, and any null stops the call with
        // NullPointerException.
        Arrays.stream(arguments).forEach(Preconditions::checkNotNull);
        return Preconditions.checkNotNull(first);
    }
}
