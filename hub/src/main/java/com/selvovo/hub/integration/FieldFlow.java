/*
 * Pairs one model field descriptor with a Flow value that sets how that field is updated, forming
 * an immutable value object. Instances come only from the create factory, whose private
 * constructor rejects a null field or flow with a NullPointerException. Equality and hashing use
 * both parts, so two flows for the same field with different modes are distinct.
 */
package com.selvovo.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import org.eclipse.jdt.annotation.Nullable;

public class FieldFlow {

    /**
     * Represents the {@code FieldFlow} associated with a model field.
     */
    public enum Flow {
        ALWAYS("Update Normally"),
        NEVER("No Update"),
        CREATION_ONLY("Upon Artifact Creation"),
        ALWAYS_WITH_OVERWRITE("Always Update");

        private String name;

        Flow(String name) {
            this.name = name;
        }

        /**
         * Returns the display label rather than the constant name, so CREATION_ONLY prints "Upon
         * Artifact Creation"; code that needs the constant identifier must call name() instead.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static FieldFlow create(FieldDescriptor<?> modelField, Flow flow) {
        return new FieldFlow(modelField, flow);
    }

    public FieldDescriptor<?> getModelField() {
        return modelField;
    }

    public Flow getFlow() {
        return flow;
    }

    private final FieldDescriptor<?> modelField;
    private final Flow flow;

    @Override
    public int hashCode() {
        return Objects.hashCode(modelField, flow);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        // Comparing runtime classes means an instance of any subclass is never equal to a plain
        // FieldFlow, even with matching field and flow.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FieldFlow other = (FieldFlow) obj;
        // No null guards are needed here because the constructor has already rejected null for
        // both fields.
        return modelField.equals(other.modelField) && flow.equals(other.flow);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(FieldFlow.class).add("modelField", modelField).add("flow", flow).toString();
    }

    private FieldFlow(FieldDescriptor<?> modelField, Flow flow) {
        this.modelField = Preconditions.checkNotNull(modelField, "Must provide a modelField");
        this.flow = Preconditions.checkNotNull(flow, "Must provide flow");
    }
}
