/*
 * An immutable graph-edge parameter whose value comes from a model field, with an optional
 * ValueTransformation, built from StateTransitionFieldParameterBuilder. The field and the
 * transformation may both be null when it is built. validate() copies the parameter into a builder
 * and reports a missing label or field there. equals and hashCode use the label, the field and the
 * transformation together, so two parameters match only when all three compare equal through
 * Objects.equals.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class StateTransitionFieldParameter extends StateTransitionGraphEdgeParameter {

    @Nullable
    private final FieldDescriptor<?> modelField;

    @Nullable
    private final ValueTransformation<?, ?> valueTransformation;

    StateTransitionFieldParameter(final StateTransitionFieldParameterBuilder builder) {
        // The builder's values are read once here, so later setter calls on the builder don't
        // change this instance.
        super(builder.getParameterLabel());
        this.modelField = builder.getModelField();
        this.valueTransformation = builder.getValueTransformation();
    }

    public static StateTransitionFieldParameterBuilder builder() {
        return new StateTransitionFieldParameterBuilder();
    }

    @Nullable
    public FieldDescriptor<?> getModelField() {
        return modelField;
    }

    @Nullable
    public ValueTransformation<?, ?> getValueTransformation() {
        return valueTransformation;
    }

    public StateTransitionFieldParameterBuilder copy() {
        return new StateTransitionFieldParameterBuilder(this);
    }

    @Override
    public ValidationStatus validate() {
        // Unlike a constant parameter, this also reports an error when the model field is missing.
        return copy().validate();
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        // A StateTransitionConstantParameter with the same label never equals this, because the
        // type test fails before any field is compared.
        if (!(obj instanceof StateTransitionFieldParameter)) {
            return false;
        }
        final StateTransitionFieldParameter other = (StateTransitionFieldParameter) obj;
        return Objects.equals(getParameterLabel(), other.getParameterLabel())
                && Objects.equals(modelField, other.modelField)
                && Objects.equals(valueTransformation, other.valueTransformation);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal parameters always share a
        // hash code.
        return Objects.hash(getParameterLabel(), modelField, valueTransformation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(StateTransitionFieldParameter.class)
                .add("parameterLabel", getParameterLabel())
                .add("modelField", getModelField())
                .add("valueTransformation", getValueTransformation())
                .toString();
    }
}
