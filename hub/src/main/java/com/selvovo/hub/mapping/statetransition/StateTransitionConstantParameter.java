/*
 * An immutable graph-edge parameter that carries a label and an optional fixed string value, built
 * from StateTransitionConstantParameterBuilder. validate() copies the parameter into a builder and
 * checks it there. equals and hashCode both use the label and the value, so two parameters with
 * the same pair are interchangeable as keys in hashed collections.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class StateTransitionConstantParameter extends StateTransitionGraphEdgeParameter {

    @Nullable
    private final String value;

    StateTransitionConstantParameter(final StateTransitionConstantParameterBuilder builder) {
        // The label is handed to the superclass and read back through getParameterLabel().
        super(builder.getParameterLabel());
        this.value = builder.getValue();
    }

    public static StateTransitionConstantParameterBuilder builder() {
        return new StateTransitionConstantParameterBuilder();
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public StateTransitionConstantParameterBuilder copy() {
        return new StateTransitionConstantParameterBuilder(this);
    }

    @Override
    public ValidationStatus validate() {
        // Only the label is checked, so any value, including null, passes.
        return copy().validate();
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        // A null obj fails this test and returns false; subclasses pass the test and are compared
        // by label and value.
        if (!(obj instanceof StateTransitionConstantParameter)) {
            return false;
        }
        final StateTransitionConstantParameter other = (StateTransitionConstantParameter) obj;
        return Objects.equals(getParameterLabel(), other.getParameterLabel())
                && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal parameters always share a hash
        // code.
        return Objects.hash(getParameterLabel(), value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(StateTransitionConstantParameter.class)
                .add("parameterLabel", getParameterLabel())
                .add("value", getValue())
                .toString();
    }
}
