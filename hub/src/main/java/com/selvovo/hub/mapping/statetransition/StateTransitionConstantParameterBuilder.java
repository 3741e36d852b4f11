/*
 * A mutable builder for a constant parameter. The label and value can be set in any order, and
 * either may be null. create() hands the builder to the parameter's constructor. validate()
 * reports a null or empty label as an error rather than throwing. The value is never checked, so a
 * null or empty constant passes validation.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for a {@link StateTransitionConstantParameter}, a parameter with a constant value.
 */
public class StateTransitionConstantParameterBuilder {

    @Nullable
    private String parameterLabel;

    @Nullable
    private String value;

    StateTransitionConstantParameterBuilder() {
        parameterLabel = null;
        value = null;
    }

    /**
     * A null parameter leaves both values null, the same as the no-argument constructor; otherwise
     * the label and value are copied from the parameter.
     */
    StateTransitionConstantParameterBuilder(@Nullable final StateTransitionConstantParameter parameter) {
        this.parameterLabel = parameter == null ? null : parameter.getParameterLabel();
        this.value = parameter == null ? null : parameter.getValue();
    }

    /**
     * Sets the parameter label of the parameter; can be any user-friendly name.
     */
    public StateTransitionConstantParameterBuilder parameterLabel(@Nullable final String parameterLabel) {
        this.parameterLabel = parameterLabel;
        return this;
    }

    @Nullable
    public String getParameterLabel() {
        return parameterLabel;
    }

    @Nullable
    public StateTransitionConstantParameterBuilder value(@Nullable final String value) {
        this.value = value;
        return this;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public StateTransitionConstantParameter create() {
        return new StateTransitionConstantParameter(this);
    }

    /**
     * Example: label "" gives one error, while label "x" with a null value gives none.
     */
    public ValidationStatus validate() {
        final ValidationStatus status = new ValidationStatus();

        if (Strings.isNullOrEmpty(parameterLabel)) {
            status.addError("A parameter label must be specified.");
        }

        return status;
    }

    @Override
    public String toString() {
        // The output is tagged with StateTransitionConstantParameter's class name, so a builder
        // and the parameter it builds print the same way.
        return MoreObjects.toStringHelper(StateTransitionConstantParameter.class)
                .add("parameterLabel", getParameterLabel())
                .add("value", getValue())
                .toString();
    }
}
