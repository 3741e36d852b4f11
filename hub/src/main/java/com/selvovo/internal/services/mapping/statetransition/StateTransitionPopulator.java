/*
 * Fills a transition builder's attributes from a state-transition graph edge. Each constant
 * parameter and each field parameter names a transition field by label, and a value converted into
 * that field's type is set on the builder. Constant parameters are applied first and are treated
 * as String values. Field parameters then read a model field from the logical artifact, may pass
 * it through the parameter's own transformation, and finish with a conversion looked up in the
 * transformation registry. When no registry conversion exists for a type pair, population stops
 * with a validation exception naming the parameter.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.statetransition.StateTransitionConstantParameter;
import com.selvovo.hub.mapping.statetransition.StateTransitionFieldParameter;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class StateTransitionPopulator {

    /**
     * Supplies the conversion from a source value type to a transition field type; every final
     * step of both parameter kinds goes through it.
     */
    private final ValueTransformationRegistry transformationRegistry;

    /**
     * Resolves the artifact service for the builder's repository handle, which each target
     * conversion context needs.
     */
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    StateTransitionPopulator(ValueTransformationRegistry transformationRegistry,
            ArtifactServiceLocator artifactServiceLocator) {
        this.transformationRegistry = transformationRegistry;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * All three arguments must be non-null. Constant parameters are all set before any field
     * parameter is read, so values are written in edge order: constants first, then field
     * parameters.
     */
    void populateTransition(TransitionBuilder transitionBuilder, LogicalArtifact artifact,
            StateTransitionGraphEdge edge) {
        Preconditions.checkNotNull(transitionBuilder);
        Preconditions.checkNotNull(artifact);
        Preconditions.checkNotNull(edge);

        edge.getConstantParameters().forEach(parameter -> populateConstantParameter(transitionBuilder, parameter));
        edge.getFieldParameters().forEach(parameter -> populateFieldParameter(transitionBuilder, parameter, artifact));
    }

    /**
     * Runs in this order: find the transition field by label, read the model field's value from
     * the artifact, apply the parameter's optional transformation, convert to the transition
     * field's type, then set the result. The type variables are only linked by unchecked casts in
     * getValueTransformation and getModelField.
     */
    private <S, I, T> void populateFieldParameter(TransitionBuilder transitionBuilder,
            StateTransitionFieldParameter parameter, LogicalArtifact artifact) {
        String parameterLabel = Preconditions.checkNotNull(parameter.getParameterLabel());
        Field<T> transitionField = getTransitionFieldByParameterLabel(transitionBuilder, parameterLabel);
        ValueType<T> transitionFieldType = ValueType.create(transitionField);
        Field<S> modelField = getModelField(parameter, artifact);
        S modelFieldValue = artifact.getAttribute(modelField);
        Optional<ValueTransformation<S, I>> optionalTransform = getValueTransformation(parameter);
        ValueTransformationContext targetContext = createTargetTransformContext(transitionBuilder, transitionField);
        T targetValue = convertToTargetValue(parameterLabel, transitionFieldType, modelField, modelFieldValue,
                optionalTransform, targetContext);
        transitionBuilder.setAttribute(transitionField, targetValue);
    }

    /**
     * The source type for the registry lookup depends on the branch. With a parameter
     * transformation it is that transformation's target type. Without one it is the model field's
     * own type. For example, a date field with a to-String transform is looked up as String to the
     * transition field type.
     */
    @Nullable
    private <T, I, S> T convertToTargetValue(String parameterLabel, ValueType<T> transitionFieldType,
            Field<S> modelField, @Nullable S modelFieldValue, Optional<ValueTransformation<S, I>> optionalTransform,
            ValueTransformationContext targetContext) {
        if (optionalTransform.isPresent()) {
            return sourceToTargetValueWithAdditionalTransform(parameterLabel, optionalTransform.get(), modelFieldValue,
                    transitionFieldType, targetContext);
        }
        return valueToTransitionFieldValue(parameterLabel, modelFieldValue, ValueType.create(modelField),
                transitionFieldType, targetContext);
    }

    /**
     * The parameter's transformation runs in a fresh createWithCreatesNewValues context rather
     * than the target context. Only the final registry conversion sees the builder and the target
     * field.
     */
    @Nullable
    private <S, I, T> T sourceToTargetValueWithAdditionalTransform(String parameterLabel,
            ValueTransformation<S, I> intermediateTransform, @Nullable S modelFieldValue,
            ValueType<T> transitionFieldType, ValueTransformationContext targetContext) {
        I intermediateValue = intermediateTransform.transform(ValueTransformationContext.createWithCreatesNewValues(),
                modelFieldValue);
        return valueToTransitionFieldValue(parameterLabel, intermediateValue, intermediateTransform.getTargetType(),
                transitionFieldType, targetContext);
    }

    /**
     * The constant's value is always converted from String to the transition field's type, so the
     * registry must hold a String-to-that-type conversion.
     */
    private <T> void populateConstantParameter(TransitionBuilder transitionBuilder,
            StateTransitionConstantParameter parameter) {
        String parameterLabel = Preconditions.checkNotNull(parameter.getParameterLabel());
        Field<T> transitionField = getTransitionFieldByParameterLabel(transitionBuilder, parameterLabel);
        ValueType<T> transitionFieldType = ValueType.create(transitionField);
        ValueTransformationContext targetContext = createTargetTransformContext(transitionBuilder, transitionField);
        transitionBuilder.setAttribute(transitionField, valueToTransitionFieldValue(parameterLabel,
                parameter.getValue(), ValueType.create(String.class), transitionFieldType, targetContext));
    }

    /**
     * The registry lookup is keyed by the source and target value types. A new transformation is
     * created from the returned builder on every call. A null value is passed through to the
     * transformation unchanged.
     */
    @Nullable
    private <S, T> T valueToTransitionFieldValue(String parameterLabel, @Nullable S value,
            ValueType<S> sourceValueType, ValueType<T> transitionFieldType, ValueTransformationContext targetContext) {
        ValueTransformationBuilder<?, S, T> transformationBuilder = transformationRegistry
                .getTransformationBuilder(sourceValueType, transitionFieldType);

        // No conversion for this type pair means the field type cannot take parameters. The
        // message names the parameter label and the target type, so the whole transition
        // population fails.
        if (transformationBuilder == null) {
            throw ValidationStatus.builder().add(
                    "Transition cannot be performed. Parameter \"{0}\" is unsupported. Fields of type \"{1}\" are not supported as parameters.",
                    parameterLabel, transitionFieldType.getName()).toException();
        }

        ValueTransformation<S, T> transformation = transformationBuilder.create();

        return transformation.transform(targetContext, value);
    }

    private <T> Field<T> getTransitionFieldByParameterLabel(TransitionBuilder transitionBuilder,
            String parameterLabel) {
        // Searches the builder's own fields for the one carrying the parameter's label;
        // toFieldChecked reduces the filtered set to that single field.
        return FieldIterable.from(transitionBuilder).filter(FieldPredicates.label(parameterLabel)).toFieldChecked();
    }

    /**
     * Binds the conversion to the builder's repository: the artifact service comes from the
     * builder's repository handle, together with the builder and the field being written.
     */
    private ValueTransformationContext createTargetTransformContext(TransitionBuilder builder, Field<?> field) {
        return ValueTransformationContext
                .create(artifactServiceLocator.getArtifactService(builder.getRepositoryHandle()), builder, field);
    }

    private <S, I> Optional<ValueTransformation<S, I>> getValueTransformation(StateTransitionFieldParameter parameter) {
        // A null transformation on the parameter yields an empty Optional, which selects the
        // registry-only path in convertToTargetValue.
        return Optional.ofNullable((ValueTransformation<S, I>) parameter.getValueTransformation());
    }

    private <S> Field<S> getModelField(StateTransitionFieldParameter parameter, LogicalArtifact artifact) {
        // The parameter must name a model field. The descriptor is resolved against the artifact
        // being transitioned and then cast to the caller's type.
        FieldDescriptor<?> modelField = Preconditions.checkNotNull(parameter.getModelField());
        return (Field<S>) modelField.resolveWithin(artifact).get();
    }
}
