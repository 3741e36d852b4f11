/*
 * A mutable builder for a field parameter; the label, the model field and the value transformation
 * can each be set and may be null. create() passes the builder to the parameter's constructor.
 * validate() reports problems as errors rather than throwing. A builder made from an existing
 * parameter starts with its three values, and the parameter's own validate() checks itself this
 * way. Only the label and the model field are required; the transformation is optional.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.ValueTransformation;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for a {@link StateTransitionFieldParameter}, a parameter with a model field source and optional value
 * transformation.
 */
public class StateTransitionFieldParameterBuilder {

    @Nullable
    private String parameterLabel;

    @Nullable
    private FieldDescriptor<?> modelField;

    @Nullable
    private ValueTransformation<?, ?> valueTransformation;

    StateTransitionFieldParameterBuilder() {
        parameterLabel = null;
        modelField = null;
        valueTransformation = null;
    }

    /**
     * Unlike the constant-parameter builder, this constructor doesn't accept null; a null
     * parameter throws NullPointerException at the first getter call.
     */
    StateTransitionFieldParameterBuilder(final StateTransitionFieldParameter parameter) {
        this.parameterLabel = parameter.getParameterLabel();
        this.modelField = parameter.getModelField();
        this.valueTransformation = parameter.getValueTransformation();
    }

    /**
     * Sets the parameter label of the parameter; can be any user-friendly name.
     */
    public StateTransitionFieldParameterBuilder parameterLabel(@Nullable final String parameterLabel) {
        this.parameterLabel = parameterLabel;
        return this;
    }

    @Nullable
    public String getParameterLabel() {
        return parameterLabel;
    }

    public StateTransitionFieldParameterBuilder modelField(@Nullable final FieldDescriptor<?> modelField) {
        this.modelField = modelField;
        return this;
    }

    @Nullable
    public FieldDescriptor<?> getModelField() {
        return modelField;
    }

    public StateTransitionFieldParameterBuilder valueTransformation(
            @Nullable final ValueTransformation<?, ?> valueTransformationConfiguration) {
        // Stored as given with no check; validate() never inspects the transformation.
        this.valueTransformation = valueTransformationConfiguration;
        return this;
    }

    @Nullable
    public ValueTransformation<?, ?> getValueTransformation() {
        return valueTransformation;
    }

    public StateTransitionFieldParameter create() {
        return new StateTransitionFieldParameter(this);
    }

    /**
     * Each missing part adds its own error. For example, an empty label with a null field gives
     * two errors, while label "Status" with any field and no transformation gives none.
     */
    public ValidationStatus validate() {
        final ValidationStatus status = new ValidationStatus();

        if (Strings.isNullOrEmpty(parameterLabel)) {
            status.addError("A parameter label must be specified.");
        }
        if (modelField == null) {
            status.addError("A model field must be specified.");
        }

        return status;
    }

    @Override
    public String toString() {
        // Unlike the constant builder, this prints under the builder's own class name, so its
        // output can be told apart from a built parameter's.
        return MoreObjects.toStringHelper(StateTransitionFieldParameterBuilder.class)
                .add("parameterLabel", getParameterLabel())
                .add("modelField", getModelField())
                .add("valueTransformation", getValueTransformation())
                .toString();
    }
}
