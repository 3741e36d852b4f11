/*
 * Tests a boolean artifact attribute with IS_TRUE, IS_FALSE or IS_EMPTY; it carries no operand and
 * adds no checks beyond the base class's field resolution.
 */
package com.selvovo.hub.integration.filter;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Optional;

public class BooleanFilterPredicate extends ArtifactAttributeFilterPredicate<Boolean, Optional<Boolean>, BooleanFilterPredicate.Operator> {

    public enum Operator {
        IS_TRUE, IS_FALSE, IS_EMPTY
    }

    BooleanFilterPredicate(FieldDescriptor<Boolean> fieldDescriptor, Operator operator) {
        // Stores Optional.empty() to meet the base class's non-null value rule.
        super(fieldDescriptor, Optional.empty(), operator);
    }

    @Override
    boolean test(LogicalArtifact artifact, Field<Boolean> field) {
        Boolean value = artifact.getAttribute(field);
        switch (operator) {
            case IS_FALSE:
                // A null attribute matches neither IS_TRUE nor IS_FALSE, since equals on the
                // constant returns false for null.
                return Boolean.FALSE.equals(value);
            case IS_TRUE:
                return Boolean.TRUE.equals(value);
            case IS_EMPTY:
                // Emptiness is decided by the artifact, not by comparing the value with null.
                return artifact.isAttributeEmpty(field);
            default:
                throw new UnsupportedOperationException(operator.name());
        }
    }

    @Override
    void validate(final ValidationStatus status, final OptionsProvider optionsProvider, final ArtifactModel model, final Field<Boolean> field) {
        // Verified in base class that generic properties apply.
    }

}
